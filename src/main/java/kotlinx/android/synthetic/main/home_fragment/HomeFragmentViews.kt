package kotlinx.android.synthetic.main.home_fragment

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.callshow.omnipotent.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

// The views of home_fragment, looked up in the fragment's view (what the Kotlin Android
// Extensions plugin generated; this build has no such plugin).
val Fragment.rl_home_top: RelativeLayout get() = requireView().findViewById(R.id.rl_home_top)
/**
 * Each non-null getter calls requireView, so reading it before onCreateView or after onDestroyView
 * throws.
 */
val Fragment.rcv_sub: RecyclerView get() = requireView().findViewById(R.id.rcv_sub)
val Fragment.rcv_video: RecyclerView get() = requireView().findViewById(R.id.rcv_video)
val Fragment.tv_try_again: TextView get() = requireView().findViewById(R.id.tv_try_again)
/**
 * Unlike the others, this one returns null instead of throwing when the fragment has no view.
 */
val Fragment.refreshLayout: SmartRefreshLayout? get() = view?.findViewById(R.id.refreshLayout)
val Fragment.ll_no_network: LinearLayout get() = requireView().findViewById(R.id.ll_no_network)
