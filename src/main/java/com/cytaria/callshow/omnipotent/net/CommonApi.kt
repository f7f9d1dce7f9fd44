/*
 * Retrofit turns each suspend function into an HTTP call against the base URL of the
 * CommonRetrofitClient that creates it. The two POSTs send a JSON body and return an ApiResponse
 * wrapper, while the GETs turn the map's entries into query parameters and return the bean itself.
 */
package com.cytaria.callshow.omnipotent.net

import com.cytaria.callshow.omnipotent.model.ApiResponse
import com.cytaria.callshow.omnipotent.model.ColumnListBean
import com.cytaria.callshow.omnipotent.model.ColumnSutBean
import com.cytaria.callshow.omnipotent.model.FeedbackBean
import com.cytaria.callshow.omnipotent.model.RmSearchBean
import com.cytaria.callshow.omnipotent.model.UpdateBean
import com.cytaria.callshow.omnipotent.model.UpdateRequest
import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.cytaria.callshow.omnipotent.model.VideoSubBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The calls of both servers: feedback and update go to the app's own server (client type 1), the
 * rest to the content server (client type 2).
 */
interface CommonApi {
    @POST("feedback")
    suspend fun getFeedResult(@Body bean: FeedbackBean): ApiResponse<String>

    @POST("config")
    suspend fun getUpdate(@Body request: UpdateRequest): ApiResponse<UpdateBean>

    @GET("video/cols")
    suspend fun getVideoSub(@QueryMap map: HashMap<String, Any>): VideoSubBean

    /**
     * VideoListActivity sends a, id, px, ps and tc; a non-2xx reply or a network failure throws
     * from the call.
     */
    @GET("video/list")
    suspend fun getVideoList(@QueryMap map: HashMap<String, Any>): VideoListBean

    @GET("ring/cols")
    suspend fun getColumnSub(@QueryMap map: HashMap<String, Any>): ColumnSutBean

    @GET("ring/list")
    suspend fun getColumnList(@QueryMap map: HashMap<String, Any>): ColumnListBean

    @GET("ring/search")
    suspend fun getSearchList(@QueryMap map: HashMap<String, Any>): ColumnListBean

    @GET("ring/hot")
    suspend fun getRmSearchList(@QueryMap map: HashMap<String, Any>): RmSearchBean
}
