/*
 * Binds a list of VideoListBean.DataDTO items to item_history rows for a RecyclerView. Each row
 * shows the item's name and a rounded thumbnail read from the item's local video path. A marker
 * appears when that path equals the string stored under "CallPhoneVideo". A checkbox is hidden
 * while canEdit is true and shown when it is false. A checkbox click writes its state back into
 * the item and reports the item's id to an optional listener, so selection survives row recycling.
 */
package com.cytaria.callshow.omnipotent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.callshow.omnipotent.model.VideoListBean;
import com.cytaria.callshow.omnipotent.util.MmkvUtil;
import com.cytaria.callshow.omnipotent.R;

import java.util.List;

import com.cytaria.callshow.omnipotent.util.CallShowExtKt;
import com.cytaria.callshow.omnipotent.util.RoundTransform;
import u7ac8u7229.u9f98u9c45u7c72u7cf4u8c9cu9c45.u8836u9c45u9f15.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72.BitmapUtils;

public class HistoryAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The caller's list is stored by reference, not copied, so the caller's later changes appear
     * only after the adapter is notified.
     */
    public List<VideoListBean.DataDTO> mHistoryList;

    /**
     * A true value hides every row's checkbox and a false value shows it, which is the reverse of
     * what the name suggests.
     */
    public boolean canEdit = true;

    public OnItemClickListener mOnItemClickListener;
    public OnCheckBoxClickListener mOnCheckBoxClickListener;


    public void setOnCheckBoxClickListener(OnCheckBoxClickListener onCheckBoxClickListener) {
        mOnCheckBoxClickListener = onCheckBoxClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public HistoryAdapter(Context context, List<VideoListBean.DataDTO> historyLists) {
        super();
        this.context = context;
        this.mHistoryList = historyLists;
    }


    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistorHolder historHolder = (HistorHolder) holder;
        VideoListBean.DataDTO historyBean = mHistoryList.get(position);

        // The click handler is attached only if a listener was set before this row was bound, and
        // it reports the position captured at bind time.
        if (mOnItemClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        if (canEdit) {
            historHolder.cb_gouxuan_goods.setVisibility(View.GONE);
        } else {
            historHolder.cb_gouxuan_goods.setVisibility(View.VISIBLE);
        }

        // Without the call-show permission, the stored path is cleared, so no row can match it and
        // every marker stays hidden.
        if (!CallShowExtKt.isCallShowPermissionGranted(context)) {
            MmkvUtil.set("CallPhoneVideo", "");
        }
        String localVideoPath = CallShowExtKt.getLocalVideoPath(historyBean.getUrl());
        // equals is called on localVideoPath, so getLocalVideoPath must not return null here.
        if (localVideoPath.equals(MmkvUtil.getString("CallPhoneVideo"))) {
            historHolder.iv_current_call.setVisibility(View.VISIBLE);
        } else {
            historHolder.iv_current_call.setVisibility(View.GONE);
        }
        historHolder.tv_name.setText(historyBean.getNm());
        // If decoding fails or yields null, iv_image is left unchanged and keeps whatever image
        // the reused view already held.
        try {
            Bitmap bitmap = BitmapUtils.getBitmap(localVideoPath);
            if (bitmap != null) {
                historHolder.iv_image.setImageBitmap(new RoundTransform(5).transform(bitmap));

            }

        } catch (Exception e) {
            Log.e("HistoryAdapter", "file exception " + e.getMessage());
        }
        // The checked state is restored from the item on every bind, so a reused row shows its own
        // item's selection and not the previous one's.
        historHolder.cb_gouxuan_goods.setChecked(historyBean.isSelected());
        historHolder.cb_gouxuan_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the checkbox has already toggled, so isChecked gives
                // the new state to store in the item.
                historyBean.setSelected(historHolder.cb_gouxuan_goods.isChecked());
                if (mOnCheckBoxClickListener != null)
                    mOnCheckBoxClickListener.onItemClick(historyBean.getId(), historHolder.cb_gouxuan_goods);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new HistorHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }


    public class HistorHolder extends RecyclerView.ViewHolder {
        public CheckBox cb_gouxuan_goods;
        public ImageView iv_image;
        public ImageView iv_current_call;
        public TextView tv_name;


        public HistorHolder(@NonNull View itemView) {
            super(itemView);
            cb_gouxuan_goods = itemView.findViewById(R.id.cb_gouxuan_goods);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_current_call = itemView.findViewById(R.id.iv_current_call);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnCheckBoxClickListener {
        /**
         * Reports the item's id rather than its position, together with the checkbox that was
         * clicked.
         */
        void onItemClick(String id, CheckBox cb_contenct_select);

    }

    /**
     * This only stores the flag, so the caller must notify the adapter for visible rows to show or
     * hide their checkboxes.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }
}
