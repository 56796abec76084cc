/*
 * Holds one lazily built Retrofit client for the donation endpoints declared in DonateApi, with
 * the base URL from R.string.donate_base_url. Each call returns an RxJava Observable wrapping the
 * server reply in BaseWrapper.
 */
package me.zhouzhuo810.accountbook.data.api;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.api.entity.BaseWrapper;
import me.zhouzhuo810.accountbook.data.api.entity.DonationStatus;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.ApiUtil;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 打赏服务接口，服务地址见 R.string.donate_base_url
 */
public class ApiManager {

    private static DonateApi service;

    public static DonateApi getService() {
        // Built on first use with a 20-second timeout; later calls return the same instance.
        if (service == null) {
            service = ApiUtil.createApi(DonateApi.class, AppUtil.getContext().getString(R.string.donate_base_url), 20, TimeUnit.SECONDS, false, true);
        }
        return service;
    }

    public interface DonateApi {

        @GET("boss/key")
        Observable<BaseWrapper<String>> bossGetKey(@Query("key") String key);

        @GET("donation/status")
        Observable<BaseWrapper<DonationStatus>> fetchDonationStatus(@Query("deviceId") String deviceId, @Query("appName") String appName);

        /**
         * Sent as a form-encoded POST, with every field, money included, passed as a string.
         */
        @FormUrlEncoded
        @POST("donation/submit")
        Observable<BaseWrapper<String>> submitDonation(@Field("deviceId") String deviceId, @Field("email") String email, @Field("payType") String payType, @Field("money") String money, @Field("tradeNo") String tradeNo);
    }
}
