/*
 * Builds the DynamicApi Retrofit service with Gson conversion and RxJava calls, choosing either a
 * logging OkHttp client or a plain one.
 */
package com.allatra.commons.retrofit;

import com.allatra.commons.DynamicApi;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

import timber.log.Timber;

public class RetrofitUtils {
    public static DynamicApi createDynamicApi(boolean debugLogVerbose) {
        // createWithScheduler makes each call subscribe on Schedulers.io(), so callers need not
        // choose a thread for the request.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://www.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(debugLogVerbose ? getDebugClient() : getClient())
                .build();
        return retrofit.create(DynamicApi.class);
    }

    public static OkHttpClient getDebugClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each log line goes to Timber under the Retrofit tag; the HEADERS level logs request and
        // response lines and headers, but not bodies.
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.tag("Retrofit").d(message));
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.addInterceptor(logging);
        builder.cache(null);
        return builder.build();
    }

    public static OkHttpClient getClient() {
        // A default client with no logging interceptor and OkHttp's default timeouts.
        return new OkHttpClient.Builder().build();
    }
}
