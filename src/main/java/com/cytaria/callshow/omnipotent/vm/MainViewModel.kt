/*
 * Checks for an app update through the remote data source and hands the result to the UI.
 * requestUpdate launches a coroutine in viewModelScope and awaits getUpdateStatu; a Success result
 * is published through the read-only LiveData that updateResult() exposes.
 */
package com.cytaria.callshow.omnipotent.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytaria.callshow.omnipotent.model.ResultData
import com.cytaria.callshow.omnipotent.model.UpdateBean
import com.cytaria.callshow.omnipotent.model.UpdateRequest
import com.cytaria.callshow.omnipotent.repository.datasource.RemoteDataSource
import com.cytaria.callshow.omnipotent.util.ToastUtils
import kotlinx.coroutines.launch

class MainViewModel(private val remoteDataSource: RemoteDataSource) : ViewModel() {
    private val updateResult = MutableLiveData<UpdateBean>()

    fun updateResult(): LiveData<UpdateBean> = updateResult

    fun requestUpdate(request: UpdateRequest) {
        viewModelScope.launch {
            // The value is set directly because viewModelScope runs on the main thread. An Error
            // shows a toast and leaves any earlier value untouched, so observers see only
            // successful results.
            when (val result = remoteDataSource.getUpdateStatu(request)) {
                is ResultData.Success -> updateResult.value = result.data
                is ResultData.Error -> ToastUtils.showShort("检查更新失败")
            }
        }
    }
}
