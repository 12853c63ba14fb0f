package com.cyvelio.spanishbible

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.database.AppDatabase2
import com.cyvelio.spanishbible.network.ApiUtils
import com.cyvelio.spanishbible.server.ApiServer
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** Runs the main looper until the condition holds (Room and Retrofit answer on their own threads). */
fun waitFor(seconds: Int = 5, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return condition()
}

/** Each test gets the databases and cache folder of its own application, which static caches keep from the first test. */
fun resetStatics() {
    AppDatabase.INSTANCE?.close(); AppDatabase.INSTANCE = null
    AppDatabase2.INSTANCE?.close(); AppDatabase2.INSTANCE = null
    AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** The web API stand-in on a free port, with the app pointed at it. */
fun startServer(): HttpServer = ApiServer.start(0, Paths.get("stubs/server-data")).also {
    ApiUtils.BASE_URL = "http://127.0.0.1:${it.address.port}/"
}

/** Starts the activity an intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** The activity that an activity started last. */
fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity
