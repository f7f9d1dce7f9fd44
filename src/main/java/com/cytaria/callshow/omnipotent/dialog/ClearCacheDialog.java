package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.R;

public class ClearCacheDialog extends Dialog {

    public Linsten linsten;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText("确定要清除缓存吗？");
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linsten != null) {
                    linsten.onClick();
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

    public ClearCacheDialog(Activity context) {
        super(context, R.style.NoBackGroundDialog);
    }

    public void setSuListen(Linsten linsten) {
        this.linsten = linsten;
    }

    public interface Linsten {
        void onClick();
    }
}
