/*
 * Gives views a singleClick name that forwards the block to doubleClick.
 */
package com.common.view.view.click

import android.view.View
import com.common.library.base.ext.doubleClick

fun View.singleClick(block: () -> Unit) = doubleClick(block)
