/*
 * Sends feedback through RemoteDataSource and exposes the result read-only through
 * feedbackResult(). On success the returned string goes to the LiveData. On error only a toast is
 * shown, so observers receive nothing.
 */
package com.cytaria.callshow.omnipotent.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytaria.callshow.omnipotent.model.FeedbackBean
import com.cytaria.callshow.omnipotent.model.ResultData
import com.cytaria.callshow.omnipotent.repository.datasource.RemoteDataSource
import com.cytaria.callshow.omnipotent.util.ToastUtils
import kotlinx.coroutines.launch

class FeedbackViewModel(private val remoteDataSource: RemoteDataSource) : ViewModel() {
    private val feedbackResult = MutableLiveData<String>()

    fun feedbackResult(): LiveData<String> = feedbackResult

    fun requestFeedback(bean: FeedbackBean) {
        // viewModelScope cancels the request when the view model is cleared.
        viewModelScope.launch {
            // The value is set directly because viewModelScope runs on the main thread.
            when (val result = remoteDataSource.feedback(bean)) {
                is ResultData.Success -> feedbackResult.value = result.data
                is ResultData.Error -> ToastUtils.showShort("提交失败")
            }
        }
    }
}
