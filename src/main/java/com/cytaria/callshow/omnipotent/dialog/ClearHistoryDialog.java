/*
 * Confirms deleting the selected call show records; sure calls onSelectButtonListener.sure when
 * one is set through the field or the setter, and the dialog closes either way.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;

public class ClearHistoryDialog extends ConfirmDialog {

    public OnSelectButtonListener onSelectButtonListener;

    public ClearHistoryDialog(Activity context) {
        super(context);
    }

    @Override
    protected String message() {
        return "确定要删除选中的来电秀记录吗？";
    }

    @Override
    protected void onSure() {
        if (onSelectButtonListener != null) {
            onSelectButtonListener.sure();
        }
    }

    public void setOnSelectButtonListener(OnSelectButtonListener onSelectButtonListener) {
        this.onSelectButtonListener = onSelectButtonListener;
    }

    public interface OnSelectButtonListener {
        void sure();
    }
}
