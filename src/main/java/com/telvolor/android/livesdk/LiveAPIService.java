/*
 * Declares the live-session HTTP API for Retrofit, which generates the implementation. Each method
 * returns a Call that sends the request only when executed or enqueued, and the response is
 * wrapped in LiveAPIResponse. Paths resolve against the base URL of the Retrofit instance. The
 * endpoints cover partner authorization, availability, creating, fetching and cancelling session
 * requests, session config and lesson, learner join, feedback, and a test session config.
 */
package com.telvolor.android.livesdk;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface LiveAPIService {

    @POST("v1/auth/partnerUser")
    Call<LiveAPIResponse<LiveAPIAuthResponseBody>> authorize(@Body LiveAPIAuthPartnerRequestBody requestBody);

    /**
     * Retrofit omits a null sessionLength from the query string.
     */
    @GET("v1/availabilities")
    Call<LiveAPIResponse<ArrayList<Date>>> getAvailabilities(@Query("sessionLength") Integer sessionLength);

    @POST("v1/sessionRequests")
    Call<LiveAPIResponse<SessionRequest>> createSessionRequest(@Body LiveAPISessionRequestRequestBody requestBody);

    @GET("v1/sessionRequests/{id}")
    Call<LiveAPIResponse<SessionRequest>> getSessionRequest(@Path("id") String id);

    @GET("v1/sessionRequests/{id}/sessionConfig")
    Call<LiveAPIResponse<LiveAPISessionConfigResponseBody>> getSessionConfig(@Path("id") String id);

    /**
     * The fixed q=findBySession stays in the URL, and the id is appended as a second query
     * parameter.
     */
    @GET("v1/lessons?q=findBySession")
    Call<LiveAPIResponse<Lesson>> getSessionLesson(@Query("id") String id);

    @POST("v1/sessionRequests/{id}/learnerJoined")
    Call<LiveAPIResponse<SessionRequest>> learnerJoinedSession(@Path("id") String id);

    /**
     * The fixed a=feedback stays in the path. Null Integer ratings are left out of the query,
     * while the primitive boolean is always sent.
     */
    @PATCH("v1/sessionRequests/{id}?a=feedback")
    Call<LiveAPIResponse<SessionRequest>> sendSessionFeedback(@Path("id") String id, @Query("callQuality") Integer callQuality, @Query("teacherWasUnderstandable") boolean teacherWasUnderstandable, @Query("teacherHelpfulness") Integer teacherHelpfulness);

    @PATCH("v1/sessionRequests/{id}?a=cancel")
    Call<LiveAPIResponse<SessionRequest>> cancelSessionRequest(@Path("id") String id);

    @GET("v1/sessionRequests/testSessionConfig")
    Call<LiveAPIResponse<LiveAPITestSessionConfigResponseBody>> getTestSessionConfig(@Query("name") String name);
}
