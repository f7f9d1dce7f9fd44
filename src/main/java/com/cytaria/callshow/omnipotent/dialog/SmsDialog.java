/*
 * Shows a bottom-anchored dialog listing four preset reply messages for the phone number given to
 * the constructor. Tapping a message sends it through SmsManager, shows a toast and closes the
 * dialog. The close view closes it without sending.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.callshow.omnipotent.adapter.SmsAdapter;
import com.cytaria.callshow.omnipotent.R;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class SmsDialog extends Dialog implements View.OnClickListener{

    public Activity activity;
    public String mPhone;
    public List<String> data=new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiya_dialog_sms);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        // Clearing first keeps the list at exactly the four presets even if initView runs again.
        data.clear();
        data.add("稍后给您回电话");
        data.add("抱歉，现在不方便接电话");
        data.add("正在开会，稍后联系。");
        data.add("稍等，马上到");
        RecyclerView recyclerView=findViewById(R.id.rv_sms_top);
        findViewById(R.id.tv_close).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SmsAdapter smsAdapter=new SmsAdapter();
        recyclerView.setAdapter(smsAdapter);
        // The adapter receives this same list, so data.get(position) in the click handler reads
        // the tapped message.
        smsAdapter.setNewInstance(data);
        smsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                SmsManager smsManager = SmsManager.getDefault();
                //手机号码，信息内容，

                ArrayList<String> parts = smsManager.divideMessage(data.get(position));
                for (int i = 0; i < parts.size(); i++) {
                    //短信发送服务，发送状态
                    smsManager.sendTextMessage(mPhone, null, data.get(position), null, null);
                }
                // The sent and delivery intents are null, so the toast appears as soon as the send
                // calls return, with no delivery check.
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }

    /**
     * The phone number is stored as given and used later as the destination for every send.
     */
    public SmsDialog(Activity context,String phone) {
        super(context, R.style.NoBackGroundDialog);
        this.activity=context;
        mPhone=phone;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
