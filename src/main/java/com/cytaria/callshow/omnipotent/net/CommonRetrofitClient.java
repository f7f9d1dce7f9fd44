package com.cytaria.callshow.omnipotent.net;

import com.cytaria.callshow.omnipotent.R;
import com.cytaria.callshow.omnipotent.app.WNApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Type 1 talks to the app's own server (feedback, update, web pages), type 2 to the content server.
 * Both base URLs are settings in res/values/config.xml.
 */
public class CommonRetrofitClient {
    private final CommonApi service;

    public CommonRetrofitClient(int type) {
        // Each instance builds its own OkHttpClient with 15 s connect and read timeouts; no
        // connection pool is shared between instances.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        service = new Retrofit.Builder()
                .baseUrl(baseUrl(type))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CommonApi.class);
    }

    public static String baseUrl(int type) {
        // Any type other than 1 selects the content server.
        return WNApplication.Companion.getCONTEXT().getString(type == 1 ? R.string.app_server_url : R.string.content_server_url);
    }

    public CommonApi getService() {
        return service;
    }
}
