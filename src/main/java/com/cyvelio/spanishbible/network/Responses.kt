/*
 * Gson targets for the server's JSON replies. Every reply has a status string, and all but
 * PrayerRequestsResponse carry a nullable data payload that callers check first.
 */
package com.cyvelio.spanishbible.network

data class DailyVerseResponse(val status: String?, val data: DailyVerseData?)

data class DailyVerseData(val verse: String?, val chapter: String?, val image: String?)

data class PrayerRequestsResponse(val status: String?)

data class VerseImagesResponse(val status: String?, val data: List<VerseImage>?)

data class VerseImage(val id: Int, val image: String?)

data class VideosResponse(val status: String?, val data: List<Video>?)

data class Video(val title: String?, val url: String?)
