/*
 * Step 0 shows the first account-deletion warning and any other step shows the final one; onSure
 * ignores step and calls onClickAgree the same way for both, if a listener is set.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;

public class LogoutDialog extends ConfirmDialog {

    public int step;
    public OnClickListen onClickListen;

    public LogoutDialog(Activity context, int step) {
        super(context);
        this.step = step;
    }

    @Override
    protected String message() {
        return step == 0 ? "确定要注销账号吗？注销后账号下的所有数据将被删除" : "再次确认：注销后账号数据将被永久删除且无法恢复，确定注销吗？";
    }

    @Override
    protected void onSure() {
        if (onClickListen != null) {
            onClickListen.onClickAgree();
        }
    }

    public void setSurekListen(OnClickListen onClickListen) {
        this.onClickListen = onClickListen;
    }

    public interface OnClickListen {
        void onClickAgree();
    }
}
