/*
 * Confirms clearing the cache; sure calls linsten, set through setSuListen or the public field,
 * and with none set, sure only closes the dialog.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;

public class ClearCacheDialog extends ConfirmDialog {

    public Linsten linsten;

    public ClearCacheDialog(Activity context) {
        super(context);
    }

    @Override
    protected String message() {
        return "确定要清除缓存吗？";
    }

    @Override
    protected void onSure() {
        if (linsten != null) {
            linsten.onClick();
        }
    }

    public void setSuListen(Linsten linsten) {
        this.linsten = linsten;
    }

    public interface Linsten {
        void onClick();
    }
}
