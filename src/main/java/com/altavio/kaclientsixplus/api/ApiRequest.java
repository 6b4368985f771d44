/*
 * Builds one Retrofit client for the Api interface, with Gson for bodies and RxJava call adapters.
 * getApiInstance creates it on the first call and caches it. kaclient.server must therefore be set
 * before that call, because later changes to the property are ignored.
 */
package com.altavio.kaclientsixplus.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口。服务器地址默认为 URLConfig.BASE_IP，系统属性 kaclient.server 可改指别处。
 */
public class ApiRequest {

    private static Api api;

    public static String baseUrl() {
        // Retrofit rejects a base URL whose path does not end in a slash, so either value must end
        // with one.
        return System.getProperty("kaclient.server", URLConfig.BASE_IP);
    }

    public static synchronized Api getApiInstance() {
        // synchronized keeps two threads from building two clients on the first call.
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
