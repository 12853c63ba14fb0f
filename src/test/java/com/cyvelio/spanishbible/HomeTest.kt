/*
 * Checks the home screen against the test server: the daily verse and its fallback to the row
 * saved for today's day of month, the greeting for each hour band, sharing the verse card as a
 * PNG, and the image and video lists. main passes through the launcher screen with two seconds of
 * looper time, and home reads the shown fragment's binding. The default time zone and locale are
 * captured when the class is built and put back after every test, and statics are reset.
 */
package com.cyvelio.spanishbible

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.network.ApiUtils
import com.cyvelio.spanishbible.server.ApiServer
import com.cyvelio.spanishbible.ui.MainActivity
import com.cyvelio.spanishbible.ui.home.HomeFragment
import com.cyvelio.spanishbible.verseImages.VerseImagesActivity
import com.cyvelio.spanishbible.videos.VideoListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @After
    fun after() {
        resetStatics()
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    private fun main(): MainActivity {
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return launch(next(splash)) as MainActivity
    }

    private fun home(m: MainActivity = main()) =
        (m.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as HomeFragment).binding

    @Test
    fun dailyVerseFromTheServerElseTheOneSavedForToday() {
        Locale.setDefault(Locale("es", "ES"))
        val server = startServer()
        var b = home()
        val saved = AppDatabase.get(app).dailyVerseDao()
            .getDailyVerse(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).apply { observeForever {} }
        // With the server up, the banner gets a fading image and both verse text views stay
        // hidden.
        assertTrue(waitFor { saved.value != null && b.bannerImage.drawable is TransitionDrawable })
        assertEquals(View.GONE, b.dailyVerseTxt.visibility)
        assertEquals(View.GONE, b.dailyVerseChapterTxt.visibility)

        server.stop(0)
        val v = saved.value!!
        // The saved verse must come from the server's data, where its verse and chapter appear as
        // adjacent tab-separated fields.
        assertTrue(File("stubs/server-data/daily_verses.tsv").readText().contains("\t${v.verse}\t${v.chapter}\t"))
        // Port 0 lets the system pick a free port, and the empty data file gives a server that
        // answers with no verses.
        val failing = ApiServer.start(0, Files.createTempDirectory("api").apply { resolve("daily_verses.tsv").toFile().writeText("") })
        // One server is already stopped and the other holds no verses, so in both cases the screen
        // must fall back to the saved row and show its text and chapter.
        listOf(server, failing).forEach {
            ApiUtils.BASE_URL = "http://127.0.0.1:${it.address.port}/"
            b = home()
            assertTrue(waitFor { b.dailyVerseTxt.text.toString() == v.verse })
            assertEquals(v.chapter, b.dailyVerseChapterTxt.text.toString())
            assertEquals(View.VISIBLE, b.dailyVerseChapterTxt.visibility)
        }
        failing.stop(0)
    }

    @Test
    fun greetingFollowsTheHour() {
        val am = "Buongiorno !"; val pm = "Buon pomeriggio !"; val eve = "Buona serata !"; val late = "Bentornato"
        // Both ends of each band are tried: 0 to 11, 12 to 15, 16 to 20 and 21 to 23.
        mapOf(0 to am, 11 to am, 12 to pm, 15 to pm, 16 to eve, 20 to eve, 21 to late, 23 to late).forEach { (h, g) ->
            val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // These are the minutes of offset that put local time at h:30, half an hour from any
            // band edge. At 14:10 UTC with h of 0, 0 + 30 - 840 - 10 = -820, so local time becomes
            // 00:30.
            val min = h * 60 + 30 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE)
            TimeZone.setDefault(SimpleTimeZone(min * 60000, "T"))
            assertEquals(g, home().greetingTxt2.text.toString())
        }
    }

    @Test
    fun shareWritesTheVerseCardAndOpensTheChooser() {
        val m = main()
        val b = home(m)
        // The card must be laid out first, because its width is compared with the width of the
        // written image.
        assertTrue(waitFor { b.dailyVerseContainer.width > 0 })
        b.dailyVerseShareBtn.performClick()
        val png = BitmapFactory.decodeFile(File(app.cacheDir, "images/image.png").path)
        assertEquals(b.dailyVerseContainer.width, png.width)
        val chooser = next(m)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(
            "content://com.example.italianbible.fileprovider/images/image.png",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()
        )
    }

    @Test
    fun verseImagesListWhatTheServerHolds() {
        val server = startServer()
        val m = main()
        m.findViewById<View>(R.id.verse_img_btn).performClick()
        val rv = (launch(next(m)) as VerseImagesActivity).binding.recyclerView
        val colors = listOf("amor", "paz", "fe").map { BitmapFactory.decodeFile("stubs/server-data/images/$it.png").getPixel(0, 0) }
        // Colors are matched in order against the first pixel of each image in the server's data
        // folder, so both order and content are checked. The as? casts give null for rows not yet
        // bound, which keeps the wait going instead of throwing.
        assertTrue(waitFor {
            rv.adapter?.itemCount == 3 && colors == (0..2).map {
                ((rv.findViewHolderForAdapterPosition(it)?.itemView as? ImageView)?.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)
            }
        })
        server.stop(0)
    }

    @Test
    fun videosListWhatTheServerHoldsAndOpenInAViewer() {
        val server = startServer()
        val m = main()
        m.findViewById<View>(R.id.video_btn).performClick()
        val videos = launch(next(m))
        val rv = (videos as VideoListActivity).binding.recyclerView
        // Waiting for position 1 makes sure both rows are bound before they are read.
        assertTrue(waitFor { rv.findViewHolderForAdapterPosition(1) != null })
        val rows = (0..1).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Juan 3:16", "Salmos 23"), rows.map { it.findViewById<TextView>(R.id.title_txt).text.toString() })
        rows[1].performClick()
        val view = next(videos)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.org/videos/2", view.dataString)
        server.stop(0)
    }
}
