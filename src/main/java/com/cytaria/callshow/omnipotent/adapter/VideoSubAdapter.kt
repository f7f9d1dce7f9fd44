/*
 * Binds each category column to a row with its icon, loaded through Glide, and its name, then
 * styles the row by its isSelected flag. Selected rows get the select_off background and blue
 * text, and all others get no background and dark gray text.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.model.VideoSubBean

class VideoSubAdapter: BaseQuickAdapter<VideoSubBean.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_dialog_bqfl) {

    override fun convert(holder: BaseViewHolder, item: VideoSubBean.DataDTO.ColsDTO) {
        if (!TextUtils.isEmpty(item.simg))
            Glide.with(context).load(item.simg).into(holder.getView<ImageView>(R.id.iv_icon))
        if (!TextUtils.isEmpty(item.name))
            holder.setText(R.id.tv_name,item.name)
        if(item.isSelected){
            holder.setBackgroundResource(R.id.ll_main,R.drawable.select_off)
            holder.setTextColor(R.id.tv_name,Color.parseColor("#53CBF4"))
        }else{
            // Resource 0 removes the background, so a recycled row that was previously selected
            // loses its highlight.
            holder.setBackgroundResource(R.id.ll_main,0)
            holder.setTextColor(R.id.tv_name,Color.parseColor("#333333"))
        }
    }
}
