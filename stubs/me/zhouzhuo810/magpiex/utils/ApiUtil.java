// Stand-in for the helper library's network helper: a Retrofit service with Gson and RxJava2 over OkHttp.
package me.zhouzhuo810.magpiex.utils;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtil {

    public static <T> T createApi(Class<T> api, String baseUrl, int timeout, TimeUnit unit,
                                  boolean enableLog, boolean noCache) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, unit)
                .readTimeout(timeout, unit)
                .writeTimeout(timeout, unit);
        if (noCache) {
            builder.addInterceptor(chain -> {
                Request request = chain.request().newBuilder()
                        .header("Cache-Control", "no-cache")
                        .build();
                return chain.proceed(request);
            });
        }
        if (enableLog) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                Log.d("ApiUtil", request.method() + " " + request.url());
                okhttp3.Response response = chain.proceed(request);
                Log.d("ApiUtil", response.code() + " " + request.url());
                return response;
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }
}
