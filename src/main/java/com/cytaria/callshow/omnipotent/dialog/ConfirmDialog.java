/*
 * Subclasses give the text and the sure action; onCreate fills dialog_confirm with the message and
 * wires its two buttons.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.cytaria.callshow.omnipotent.R;

/** The message with cancel and sure that the clear-cache, clear-history, revoke, log-out and set-call-show dialogs share. */
public abstract class ConfirmDialog extends Dialog {

    protected ConfirmDialog(Activity context) {
        super(context, R.style.NoBackGroundDialog);
    }

    protected abstract String message();

    protected abstract void onSure();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText(message());
        // onSure runs before dismiss, so its listener acts while the dialog is still up; the
        // dialog closes even when no listener is set.
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            onSure();
            dismiss();
        });
        // Cancel closes the dialog without calling onSure.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
