/*
 * Retrofit calls to full URLs given at call time; getFile streams the body rather than buffering
 * it.
 */
package com.allatra.commons;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface DynamicApi {

	@GET
	Observable<ResponseBody> get(@Url String url);

	@Streaming
	@GET
	Observable<ResponseBody> getFile(@Url String url);
}
