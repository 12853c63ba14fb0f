/*
 * Declares the app's four server calls for Retrofit, and ApiUtils turns them into a working
 * service. Each method returns an unstarted Call that the caller runs, and Gson maps the JSON
 * reply to the matching response class.
 */
package com.cyvelio.spanishbible.network

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface APIService {
    @GET("daily_verse")
    fun getDailyVerse(
        @Query("date") date: String,
        @Query("language") language: String
    ): Call<DailyVerseResponse>

    /**
     * Sent as a form body. Kotlin's non-null parameter types mean every field needs a value.
     */
    @FormUrlEncoded
    @POST("submit_message")
    fun submitMessage(
        @Field("language") language: String,
        @Field("name") name: String,
        @Field("place") place: String,
        @Field("email") email: String,
        @Field("message") message: String,
        @Field("type") type: String,
        @Field("verseId") verseId: String
    ): Call<PrayerRequestsResponse>

    @GET("verse_images")
    fun getVerseImages(@Query("language") language: String): Call<VerseImagesResponse>

    @GET("videos")
    fun getVideos(@Query("language") language: String): Call<VideosResponse>
}
