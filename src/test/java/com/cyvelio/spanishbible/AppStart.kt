/*
 * Launches the app from its launcher intent while a server runs, and saves a PNG of the first
 * screen. It then lets two seconds of main-looper time pass, launches the screen that the first
 * one started, waits, and saves that screen too. Each picture is named after its activity class.
 */
package com.cyvelio.spanishbible

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import androidx.core.view.drawToBitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The app's start on the host (README): the launcher activity, then each screen it opens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = startServer()
        val app = RuntimeEnvironment.getApplication()
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity = launch(next(activity))
        // The condition never holds, so this only lets the time given by 3 pass so the second
        // screen can load before it is drawn.
        waitFor(3) { false }
        show(activity)
        server.stop(0)
    }

    private fun show(activity: Activity) {
        println(activity.javaClass.simpleName)
        val png = File("target/screenshots/${activity.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        png.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
