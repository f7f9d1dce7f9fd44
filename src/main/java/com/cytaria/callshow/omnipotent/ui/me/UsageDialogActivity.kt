/*
 * Shows a full-width window anchored to the bottom of the screen and plays a frame animation from
 * its image while the activity lives. The drawable field links onCreate, which starts the
 * animation, and onDestroy, which stops it.
 */
package com.cytaria.callshow.omnipotent.ui.me

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.cytaria.callshow.omnipotent.R

class UsageDialogActivity : AppCompatActivity() {

    var drawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427368)
        window.setGravity(Gravity.BOTTOM)
        val wlp = window.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wlp

        val imageView = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast throws if the image's drawable is not an AnimationDrawable or is null.
        drawable = imageView.drawable as AnimationDrawable
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // stop() is called only when the animation was obtained and is still running.
        if (drawable != null && drawable!!.isRunning) {
            drawable!!.stop()
        }
    }
}
