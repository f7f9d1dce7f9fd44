/*
 * Collects a feedback text, an 11-character contact number and a category, packs them into a
 * FeedbackBean and passes it to FeedbackViewModel for sending. initView wires every listener: the
 * radio group writes the shared feedbackType field, and the submit button reads it together with
 * both text fields. startObserve shows whatever result the view model emits and then closes the
 * screen. A contact dialog is created on first use and reused afterwards, offering a
 * copy-to-clipboard action.
 */
package com.cytaria.callshow.omnipotent.ui.me

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.model.FeedbackBean
import com.cytaria.callshow.omnipotent.ui.base.BaseVMActivity
import com.cytaria.callshow.omnipotent.util.AppUtils
import com.cytaria.callshow.omnipotent.util.DeviceUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil
import com.cytaria.callshow.omnipotent.util.StringUtils
import com.cytaria.callshow.omnipotent.util.ToastUtils
import com.cytaria.callshow.omnipotent.vm.FeedbackViewModel

import u9f15u7229u7c3e.u8836u9c45u9f15.u8836u9c45u9f15.u7ac8u7229_2

class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {

    /**
     * Created by showContact on first use and kept for the activity's lifetime, so later taps show
     * the same Dialog instead of building a new one.
     */
    var mDialog : Dialog? = null
    /**
     * Starts at 1, so a submission made without touching the radio group is sent as type 1.
     */
    var feedbackType = 1//反馈类型 1：建议;2:投诉;3:故障;99:其他
    private fun showContact() {
        if (mDialog == null) {
            mDialog = Dialog(this, R.style.customDialog)
        }
        // The layout is set again on every call, which creates fresh views, so the click listeners
        // below must be re-attached each time rather than only when the dialog is first built.
        mDialog!!.setContentView(R.layout.layout_contact_dialog)
        mDialog!!.findViewById<View>(R.id.iv_cancel).setOnClickListener {
            mDialog!!.dismiss()
        }
        mDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Places a fixed literal on the clipboard; the label is only descriptive metadata for
            // the clip.
            val mClipData = ClipData.newPlainText("Label", "1234567890")
            cm.setPrimaryClip(mClipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#333436"))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val etIdea = findViewById<EditText>(R.id.et_idea)
                // Checks the field's current text instead of the s argument; both hold the same
                // content here. A toast appears on every change while the length is 200 or more,
                // so each keystroke at the limit shows it again.
                if(etIdea.text.length >= 200){
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {
                
            }

        })

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
               
            }

        })
        // Highlight the checked option's text, reset the others
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                // Each branch stores the category code matching the checked button, then calls the
                // same helper on all four buttons, passing tab_text for the checked one and white
                // for the others.
                R.id.rb_gz ->{
                    feedbackType = 3
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(R.color.tab_text))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(R.color.white))
                }
                R.id.rb_jy ->{
                    feedbackType = 1
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(R.color.tab_text))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(R.color.white))
                }
                R.id.rb_qt ->{
                    feedbackType = 99
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(R.color.tab_text))
                }
                R.id.rb_ts ->{
                    feedbackType = 2
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(R.color.tab_text))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(R.color.white))
                    u7ac8u7229_2.蠶鱅鼕(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(R.color.white))
                }

            }
        }

        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.icon_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // Counts the raw, untrimmed text, so "13800000000 " with a trailing space is 12
            // characters long and is rejected here.
            if(findViewById<EditText>(R.id.et_phone).text.toString().length != 11){
                ToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // Trimming with it <= ' ' removes spaces and control characters from both ends. A
            // message made only of blanks therefore becomes empty and is refused. The phone checks
            // repeat the 11-character rule above, so on this path only the empty-content case can
            // still fail.
            if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
                ||StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
                ||findViewById<EditText>(R.id.et_phone).text.toString().length != 11){
                ToastUtils.showShort("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }

            // Content and contact are saved in trimmed form. feedbackType holds the value written
            // by the most recent radio change, or 1 if there was none.
            val feedbackBean = FeedbackBean()
            feedbackBean.appSource = "wnldx"
            feedbackBean.appVersion = AppUtils.getAppVersionName()
            feedbackBean.deviceId = DeviceUtils.getUniqueDeviceId()
            feedbackBean.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
            feedbackBean.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
            feedbackBean.feedbackType = feedbackType
            mViewModel.requestFeedback(feedbackBean)
        }

        // Opens the reusable contact dialog described in showContact.
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContact()
        }

    }

    override fun startObserve() {
        // Every value the LiveData emits is shown as a toast and then closes the activity,
        // whatever the message says. The observer is tied to this activity's lifecycle, so it
        // stops once the activity is destroyed.
        mViewModel.feedbackResult().observe(this,{

            ToastUtils.showShort(it)
            finish()

        })

    }

    /**
     * Supplies the view model that mViewModel refers to in initView and startObserve.
     */
    override fun initVM(): FeedbackViewModel {
       return obtainViewModel(FeedbackViewModel::class)
    }

    override fun initData() {

    }

    /**
     * Gives the base class the layout that holds every view ID looked up in initView.
     */
    override fun setLayoutId(): Int = R.layout.activity_feedback

}
