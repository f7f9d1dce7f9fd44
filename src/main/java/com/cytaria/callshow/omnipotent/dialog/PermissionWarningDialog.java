/*
 * Shows a centered, dismissable dialog telling the user to enable the app's permissions, with the
 * app's name inserted into the message. Tapping the settings view opens this package's system
 * app-details screen and then closes the dialog.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cytaria.callshow.omnipotent.util.SpanUtils;
import com.cytaria.callshow.omnipotent.R;

public class PermissionWarningDialog extends Dialog implements View.OnClickListener{

    public Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiya_dialog_call_ps);
        // Touching outside or pressing back both close the dialog.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        // Only tv_setting is registered, so onClick below handles that view alone.
        findViewById(R.id.tv_setting).setOnClickListener(this);
        TextView tvContent = findViewById(R.id.tv_dialog_info);
        // The three pieces are joined into one styled text in order, and nothing appears until
        // create is called.
        SpanUtils.with(tvContent).append("请前往设置->应用->")
                .append(activity.getString(R.string.app_name))
                .append("->权限中打开相关权限，否则功能无法正常运行！")
                .create();
    }

    public PermissionWarningDialog(Activity context) {
        super(context, R.style.NoBackGroundDialog);
        activity = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI from this app's own package name, which the app-details settings
        // action uses to pick the app to show.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
        dismiss();
    }


}
