/*
 * Type 1 shows the permission-failure notice, and any other type, including the 0 that the
 * one-argument constructor passes, asks to confirm setting the call show; sure calls sureListener
 * when one is set.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;

public class SettingCallshowDialog extends ConfirmDialog {

    public int type;
    public Linstener sureListener;

    public SettingCallshowDialog(Activity context) {
        this(context, 0);
    }

    public SettingCallshowDialog(Activity context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected String message() {
        return type == 1 ? "未获得权限（默认电话应用 / 修改系统设置），设置失败，请授予权限后重试" : "确定将所选视频/铃声设置为来电秀/来电铃声吗？设置成功后来电即可生效";
    }

    @Override
    protected void onSure() {
        if (sureListener != null) {
            sureListener.onClick();
        }
    }

    public void setSureListener(Linstener sureListener) {
        this.sureListener = sureListener;
    }

    public interface Linstener {
        void onClick();
    }
}
