/*
 * Retrofit interface for the local server's backup route, plus a streamed download from any URL
 * given at call time.
 */
package me.zhouzhuo810.accountbook.data.api;

import io.reactivex.Observable;

import me.zhouzhuo810.accountbook.data.api.entity.BackupEntity;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AccountApi {

    @GET("/AccountBook/v1/changeMac")
    Observable<BackupEntity> getBackupInfo();

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
