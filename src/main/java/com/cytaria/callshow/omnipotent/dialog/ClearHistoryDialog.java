package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.R;

public class ClearHistoryDialog extends Dialog {

    public OnSelectButtonListener onSelectButtonListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText("确定要删除选中的来电秀记录吗？");
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectButtonListener != null) {
                    onSelectButtonListener.sure();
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

    public ClearHistoryDialog(Activity context) {
        super(context, R.style.NoBackGroundDialog);
    }

    public void setOnSelectButtonListener(OnSelectButtonListener onSelectButtonListener) {
        this.onSelectButtonListener = onSelectButtonListener;
    }

    public interface OnSelectButtonListener {
        void sure();
    }
}
