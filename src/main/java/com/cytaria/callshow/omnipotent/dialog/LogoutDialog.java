package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.R;

public class LogoutDialog extends Dialog {

    public int step;
    public OnClickListen onClickListen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tvMessage = findViewById(R.id.tv_message);
        if (step == 0) {
            tvMessage.setText("确定要注销账号吗？注销后账号下的所有数据将被删除");
        } else {
            tvMessage.setText("再次确认：注销后账号数据将被永久删除且无法恢复，确定注销吗？");
        }
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListen != null) {
                    onClickListen.onClickAgree();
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

    public LogoutDialog(Activity context, int step) {
        super(context, R.style.NoBackGroundDialog);
        this.step = step;
    }

    public void setSurekListen(OnClickListen onClickListen) {
        this.onClickListen = onClickListen;
    }

    public interface OnClickListen {
        void onClickAgree();
    }
}
