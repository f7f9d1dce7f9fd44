/*
 * Shows the warning for revoking the privacy agreement; sure calls onClickSure on the listener set
 * by setSureListen or the field, and the dialog closes whether or not one is set.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;

public class ClearInfroDialog extends ConfirmDialog {

    public OnClickListen onClickListen;

    public ClearInfroDialog(Activity context) {
        super(context);
    }

    @Override
    protected String message() {
        return "撤销隐私协议将清除本地所有数据并退出应用，确定要撤销吗？";
    }

    @Override
    protected void onSure() {
        if (onClickListen != null) {
            onClickListen.onClickSure();
        }
    }

    public void setSureListen(OnClickListen onClickListen) {
        this.onClickListen = onClickListen;
    }

    public interface OnClickListen {
        void onClickSure();
    }
}
