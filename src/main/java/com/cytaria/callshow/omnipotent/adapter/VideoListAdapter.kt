/*
 * Binds each remote video entry to a list row: it loads the preview image with rounded corners
 * through Picasso, shows the name, and marks the row whose video matches the stored CallPhoneVideo
 * value. The call-show permission check runs on every bind, so once the permission is missing the
 * stored value is cleared and no row shows as in use.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.RoundTransform
import com.cytaria.callshow.omnipotent.util.getLocalVideoPath
import com.cytaria.callshow.omnipotent.util.isCallShowPermissionGranted
import com.squareup.picasso.Picasso

class VideoListAdapter: BaseQuickAdapter<VideoListBean.DataDTO, BaseViewHolder>(R.layout.item_main_home3) {

    override fun convert(holder: BaseViewHolder, item: VideoListBean.DataDTO) {
        val iv = holder.getView<ImageView>(R.id.iv_image)
        if (!TextUtils.isEmpty(item.pvurl)) {
            Picasso.get().load(item.pvurl).transform(
                RoundTransform(5)
            ).into(iv)
        }
        if (!TextUtils.isEmpty(item.nm)){
            holder.setText(R.id.tv_val,item.nm)
        }
        // 无权限时清除已设置的来电视频
        if(!context.isCallShowPermissionGranted()){
            MmkvUtil.set("CallPhoneVideo","")
        }
        // Compares the local path derived from the item's url with the stored value; visibility is
        // set in both branches because recycled rows would otherwise keep the previous row's
        // marker.
        if (getLocalVideoPath(item.url) == MmkvUtil.getString("CallPhoneVideo")){
            holder.setVisible(R.id.tv_use,true)
        }else{
            holder.setVisible(R.id.tv_use,false)
        }

    }
}
