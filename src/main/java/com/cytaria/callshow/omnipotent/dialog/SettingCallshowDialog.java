package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.R;

public class SettingCallshowDialog extends Dialog {

    public Activity activity;
    public int type;
    public Linstener sureListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    private void initView() {
        TextView tvMessage = findViewById(R.id.tv_message);
        if (type == 1) {
            tvMessage.setText("未获得权限（默认电话应用 / 修改系统设置），设置失败，请授予权限后重试");
        } else {
            tvMessage.setText("确定将所选视频/铃声设置为来电秀/来电铃声吗？设置成功后来电即可生效");
        }
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public SettingCallshowDialog(Activity context) {
        this(context, 0);
    }

    public SettingCallshowDialog(Activity context, int type) {
        super(context, R.style.NoBackGroundDialog);
        this.activity = context;
        this.type = type;
    }

    public void setSureListener(Linstener sureListener) {
        this.sureListener = sureListener;
    }

    public interface Linstener {
        void onClick();
    }
}
