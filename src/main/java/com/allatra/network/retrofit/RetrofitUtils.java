/*
 * Builds the Retrofit client for DynamicApi and the OkHttp clients behind it. Calls returning
 * Observable types run on the Rx io scheduler, and calls returning Response<T> block the calling
 * thread through SyncCallAdapterFactory. The debug flag only selects which OkHttpClient is used.
 */
package com.allatra.network.retrofit;

import com.allatra.network.DynamicApi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

import timber.log.Timber;

public class RetrofitUtils {
    public static DynamicApi createDynamicApi(boolean debug) {
        // Retrofit asks the factories in the order they are added, so the Rx adapter gets the
        // first try and the sync adapter handles Response return types.
        return new Retrofit.Builder()
                .baseUrl("http://www.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addCallAdapterFactory(new SyncCallAdapterFactory())
                .client(debug ? getDebugClient() : getClient())
                .build().create(DynamicApi.class);
    }

    /** The blocking calls (getSync, getStreamSync) return the Response itself, executed on the caller's thread. */
    static class SyncCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, so the next
            // factory is tried.
            if (getRawType(returnType) != Response.class) return null;
            // Requires Response declared with a type argument: Response<Foo> gives Foo as the body
            // type, and the cast assumes a ParameterizedType.
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Response<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public Response<Object> adapt(Call<Object> call) {
                    try {
                        // execute runs the request synchronously on the caller's thread. HTTP
                        // error statuses still come back as a Response rather than an exception.
                        return call.execute();
                    } catch (IOException e) {
                        // Wrapped as unchecked because adapt cannot declare IOException; network
                        // failures reach the caller as UncheckedIOException.
                        throw new UncheckedIOException(e);
                    }
                }
            };
        }
    }

    public static OkHttpClient getDebugClient() {
        // Log lines go to Timber under the "Retrofit" tag.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Timber.tag("Retrofit").d(message));
        // HEADERS logs request and response lines and headers but not bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Connect timeout 1500 * 60 ms = 90 s and read timeout 1000 * 60 ms = 60 s, the same as
        // getClient.
        return new OkHttpClient
                .Builder()
                .connectTimeout(1500 * 60, TimeUnit.MILLISECONDS)
                .readTimeout(1000 * 60, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .cache(null)
                .build();
    }

    /**
     * Same timeouts as the debug client, without logging and without an explicit cache setting.
     */
    public static OkHttpClient getClient() {
        return new OkHttpClient
                .Builder()
                .connectTimeout(1500 * 60, TimeUnit.MILLISECONDS)
                .readTimeout(1000 * 60, TimeUnit.MILLISECONDS)
                .build();
    }

}
