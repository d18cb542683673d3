/*
 * Declares Retrofit requests whose target comes from the @Url argument at each call. Most of them
 * also take per-call headers.
 */
package com.allatra.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DynamicApi {

    @GET
    suspend fun get(@Url endpoint: String, @HeaderMap headers: Map<String, String>): Response<ResponseBody>

    @GET
    fun getSync(@Url endpoint: String): Response<ResponseBody>

    @POST
    suspend fun post(@Url endpoint: String,
                     @HeaderMap headers: Map<String, String>,
                     @Body postBody: RequestBody): Response<ResponseBody>

    @POST
    suspend fun post(@Url endpoint: String,
                     @HeaderMap headers: Map<String, String>): Response<String>

    @GET
    @Streaming
    suspend fun getStream(@Url endpoint: String, @HeaderMap headers: Map<String, String>): Response<ResponseBody>

    @GET
    @Streaming
    fun getStreamSync(@Url endpoint: String, @HeaderMap headers: Map<String, String>): Response<ResponseBody>

    /**
     * Sends the file as one part of a multipart request. Unlike most methods here, it takes no
     * headers.
     */
    @Multipart
    @POST
    suspend fun postFile(@Url endpoint: String, @Part file: MultipartBody.Part): Response<ResponseBody>
}
