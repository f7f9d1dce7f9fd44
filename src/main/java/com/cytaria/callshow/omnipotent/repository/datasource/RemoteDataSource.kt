/*
 * Sends feedback and update-check requests through a Retrofit service and turns each reply into a
 * ResultData. Code 200 gives Success, and any other code gives an Error that wraps an IOException
 * holding the server message. The feedback and getUpdateStatu functions run the raw request
 * functions inside safeApiCall.
 */
package com.cytaria.callshow.omnipotent.repository.datasource

import com.cytaria.callshow.omnipotent.model.FeedbackBean
import com.cytaria.callshow.omnipotent.model.ResultData
import com.cytaria.callshow.omnipotent.model.UpdateBean
import com.cytaria.callshow.omnipotent.model.UpdateRequest
import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient
import com.cytaria.callshow.omnipotent.util.safeApiCall

import java.io.IOException

class RemoteDataSource {

    suspend fun requestFeedback(bean: FeedbackBean): ResultData<String> {
        // A new client is built on every call, so nothing is shared between requests.
        val apiResponse = CommonRetrofitClient(1).service.getFeedResult(bean)
        // Only exactly 200 counts as success, so a 201 reply also goes to the Error branch.
        return if (apiResponse.code == 200) {
            ResultData.Success(apiResponse.data)
        } else {
            // The server message is added with no separator, so "x" becomes "Failed to get
            // feedbackx".
            ResultData.Error(IOException("Failed to get feedback${apiResponse.message}"))
        }
    }


    suspend fun feedback(
        bean: FeedbackBean
    ):ResultData<String>{
        return safeApiCall { requestFeedback(bean) }
    }


    suspend fun updateStatu(request: UpdateRequest): ResultData<UpdateBean> {
        val apiResponse = CommonRetrofitClient(1).service.getUpdate(request)
        return if (apiResponse.code == 200) {
            ResultData.Success(apiResponse.data)
        } else {
            ResultData.Error(IOException("Failed to ${apiResponse.message}"))
        }
    }


    suspend fun getUpdateStatu(request: UpdateRequest): ResultData<UpdateBean> {
        return safeApiCall { updateStatu(request) }
    }
}
