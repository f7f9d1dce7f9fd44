/*
 * Subclasses supply the layout, the width as a share of the screen, setup code, and optional enter
 * and exit AnimatorSets. onCreate inflates the layout and sizes the window, show plays the enter
 * set on the content view, and dismiss lets the exit set finish before the dialog really closes.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cytaria.callshow.omnipotent.R;

public abstract class BaseDialog extends Dialog {

    private View mContentView;

    public BaseDialog(Context context) {
        super(context, R.style.NoBackGroundDialog);
    }

    public abstract int getContentViewId();

    public abstract void init();

    public abstract float setWidthScale();

    public abstract AnimatorSet setEnterAnim();

    public abstract AnimatorSet setExitAnim();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, then the window width is set by hand: a scale of 0.8 on a
        // 1080-pixel-wide screen gives 864 pixels.
        mContentView = LayoutInflater.from(getContext()).inflate(getContentViewId(), null);
        setContentView(mContentView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * setWidthScale());
        window.setAttributes(lp);
        // init runs after setContentView, so subclasses can look up their views there.
        init();
    }

    @Override
    public void show() {
        super.show();
        AnimatorSet enterAnim = setEnterAnim();
        if (enterAnim != null) {
            enterAnim.setTarget(mContentView);
            enterAnim.start();
        }
    }

    @Override
    public void dismiss() {
        AnimatorSet exitAnim = setExitAnim();
        if (exitAnim == null) {
            super.dismiss();
            return;
        }
        exitAnim.setTarget(mContentView);
        exitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls Dialog.dismiss directly; calling this.dismiss would start the exit
                // animation again.
                BaseDialog.super.dismiss();
            }
        });
        exitAnim.start();
    }
}
