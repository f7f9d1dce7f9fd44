package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.R;

public class ClearInfroDialog extends Dialog {

    public OnClickListen onClickListen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText("撤销隐私协议将清除本地所有数据并退出应用，确定要撤销吗？");
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListen != null) {
                    onClickListen.onClickSure();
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

    public ClearInfroDialog(Activity context) {
        super(context, R.style.NoBackGroundDialog);
    }

    public void setSureListen(OnClickListen onClickListen) {
        this.onClickListen = onClickListen;
    }

    public interface OnClickListen {
        void onClickSure();
    }
}
