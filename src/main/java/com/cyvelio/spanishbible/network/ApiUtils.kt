/*
 * Hands out one shared APIService. It is built on first use and rebuilt whenever BASE_URL has
 * changed since the last build, with Gson parsing and callbacks posted to the main thread.
 */
package com.cyvelio.spanishbible.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiUtils {
    // The local stand-in server (stubs/com/cyvelio/spanishbible/server/ApiServer.java).
    var BASE_URL = "http://localhost:8080/"
    /**
     * The URL the cached service was built for; a mismatch with BASE_URL means BASE_URL was
     * reassigned.
     */
    private var url: String? = null
    private var service: APIService? = null

    @Synchronized
    fun getAPIService(): APIService {
        if (service == null || url != BASE_URL) {
            url = BASE_URL
            service = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Answers reach the screens on the main thread, as on a device.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(APIService::class.java)
        }
        return service!!
    }
}
