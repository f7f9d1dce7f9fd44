/*
 * Open RecyclerView holder that adds nothing beyond the wrapped item view.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseRecViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
