/*
 * Builds an AccountApi for a base URL through ApiUtil, passing 20 seconds and two flags.
 */
package me.zhouzhuo810.accountbook.data.api;

import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.utils.ApiUtil;

public class ApiClient {

    public static AccountApi create(String baseUrl){
       return ApiUtil.createApi(AccountApi.class, baseUrl, 20, TimeUnit.SECONDS, false, true);
    }

}
