/*
 * Binds each video found on the device to a list row: it draws a MediaStore mini thumbnail with
 * rounded corners through Glide, shows a seconds label taken from the duration, and marks the row
 * whose content Uri string equals the stored CallPhoneVideo value. As in the remote list, a
 * missing call-show permission clears that stored value while binding.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.provider.MediaStore
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.model.VideoInfo
import com.cytaria.callshow.omnipotent.util.GlideRoundTransform
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.isCallShowPermissionGranted

class VideoLocalListAdapter: BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_main_home3) {

    override fun convert(holder: BaseViewHolder, item: VideoInfo) {
        // 存在内容 Uri 时才加载缩略图
        if (item.contentUri != null) {
            // 创建缩略图对象
            val thumbnailBitmap = MediaStore.Video.Thumbnails.getThumbnail(
                context.contentResolver,
                item.id,
                MediaStore.Video.Thumbnails.MINI_KIND,
                null
            )
            // 设置缩略图到ImageView上

            if(thumbnailBitmap!=null){
                Glide.with(context).load(thumbnailBitmap).transform(GlideRoundTransform(5)).into(holder.getView<ImageView>(R.id.iv_image))
            }

        }
        // Converts the duration to whole seconds and keeps only the remainder within a minute, so
        // 75500 gives 75 % 60 = 15 and the label 00:15, while minutes never appear.
        val timer = item.duration / 1000 % 60
        // Single-digit seconds get a leading zero, e.g. 7 becomes 00:07.
        if (timer < 10) {
            holder.setText(R.id.tv_val,"00:0"+timer)
        }else{
            holder.setText(R.id.tv_val,"00:"+timer)
        }
        // 无权限时清除已设置的来电视频
        if(!context.isCallShowPermissionGranted()){
            MmkvUtil.set("CallPhoneVideo","")
        }
        // Local items are matched by their content Uri string rather than a file path; a null
        // contentUri turns into the string "null" here.
        if (item.contentUri.toString() == MmkvUtil.getString("CallPhoneVideo")){
            holder.setVisible(R.id.tv_use,true)
        }else{
            holder.setVisible(R.id.tv_use,false)
        }

    }
}
