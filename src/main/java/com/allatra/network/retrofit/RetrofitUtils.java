package com.allatra.network.retrofit;

import com.allatra.network.DynamicApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

import timber.log.Timber;

public class RetrofitUtils {
    public static DynamicApi createDynamicApi(boolean debug) {
        return new Retrofit.Builder()
                .baseUrl("http://www.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(debug ? getDebugClient() : getClient())
                .build().create(DynamicApi.class);
    }

    public static OkHttpClient getDebugClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Timber.tag("Retrofit").d(message));
        // HEADERS logs request and response lines with headers, but no bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        return new OkHttpClient
                .Builder()
                .connectTimeout(1500 * 60, TimeUnit.MILLISECONDS)
                .readTimeout(1000 * 60, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .cache(null)
                .build();
    }

    public static OkHttpClient getClient() {
        return new OkHttpClient
                .Builder()
                .connectTimeout(1500 * 60, TimeUnit.MILLISECONDS)
                .readTimeout(1000 * 60, TimeUnit.MILLISECONDS)
                .build();
    }

}
