/*
 * Configures a BaseDialog with the wall_pager layout, a width scale of 0.8 and no enter or exit
 * animations. Both the cancel icon and the top text only dismiss the dialog. A click listener can
 * be stored through its setter, but init never calls it.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaria.callshow.omnipotent.R;

public class WallPagerDialog extends BaseDialog {

    public OnBZClickLisenter onBZClickLisenter;


    public WallPagerDialog(Context context) {
        super(context);
    }

    @Override
    public int getContentViewId() {
        return R.layout.xiya_dialog_wall_pager;
    }

    /**
     * Looks up the cancel icon and the top text in the layout given by getContentViewId and makes
     * both close the dialog.
     */
    @Override
    public void init() {
        ImageView imageView=findViewById(R.id.iv_cancle);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView textView=findViewById(R.id.tv_top);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public float setWidthScale() {
        return 0.8f;
    }

    public interface OnBZClickLisenter{
        void onBzClick();
    }

    public void setOnBZClickLisenter(OnBZClickLisenter onBZClickLisenter) {
        this.onBZClickLisenter = onBZClickLisenter;
    }

    @Override
    public AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    public AnimatorSet setExitAnim() {
        return null;
    }
}
