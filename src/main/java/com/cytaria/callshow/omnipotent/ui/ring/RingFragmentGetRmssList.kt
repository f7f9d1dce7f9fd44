/*
 * Fetches a list of labels from the remote service and rebuilds the FlowLayout with one inflated
 * text view per entry. Each entry is clickable through RingFragmentRmssListClick, which gets the
 * full result and its index. Any failure, including a null data list, goes to toException.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient
import java.util.HashMap
import java.util.UUID

suspend fun RingFragment.getRmssListBlock() {

    try {
        val map = HashMap<String, Any>()
        map["a"] = "YOUR_APP_ID"
        // A fresh random UUID without dashes, giving 32 hex characters on each call.
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val result = CommonRetrofitClient(2).getService().getRmSearchList(map)
        // Cleared before adding so repeated calls do not stack duplicate labels.
        requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
        val list = result.data!!
        for (i in 0 until list.size) {
            val view: View = LayoutInflater.from(requireActivity())
                .inflate(R.layout.layout_flow_txt, null, false)
            val textView: TextView = view.findViewById(R.id.tvlablel_flowlayout)
            textView.text = list[i]
            requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(view)
            textView.setOnClickListener { RingFragmentRmssListClick(this, result, i).invoke(textView) }


        }

    } catch (e: Exception) {
        toException(e)
    }

}
