/*
 * Two more names for View clicks, both forwarding the block unchanged to doubleClick.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.view.View
import com.common.library.base.ext.doubleClick

fun View.setOnClick(block: () -> Unit) = doubleClick(block)

fun View.throttleClick(block: () -> Unit) = doubleClick(block)
