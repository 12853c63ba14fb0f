/*
 * Checks how the launcher screen hands off to the main screen, how bottom navigation switches
 * screens, and a set of platform helper calls. splash builds the launcher screen with an optional
 * url extra. It checks that the screen starts nothing within 1.9 seconds of looper time but is
 * finishing by 2.1, then returns the intent it started. Statics are reset after each test.
 */
package com.cyvelio.spanishbible

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.media.MediaCodec
import android.net.Uri
import android.os.Looper
import android.view.WindowManager
import androidx.work.impl.utils.`NetworkApi23$$ExternalSyntheticApiModelOutline0` as Api
import com.cyvelio.spanishbible.misc.Preferencemanager
import com.cyvelio.spanishbible.style.StyleActivity
import com.cyvelio.spanishbible.ui.MainActivity
import com.cyvelio.spanishbible.ui.favorites.FavoritesFragment
import com.cyvelio.spanishbible.ui.home.HomeFragment
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After
    fun tearDown() = resetStatics()

    private fun splash(url: String?): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java)
        url?.let { intent.putExtra("url", it) }
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        return next(splash)
    }

    @Test
    fun launchOpensMainAndPassesOnTheUrl() {
        val main = splash("https://example.org/news")
        // Starting up subscribes to a messaging topic and stores the first-time flag as "1".
        assertTrue("ItalianBible12" in FirebaseMessaging.getInstance().topics)
        assertEquals("1", Preferencemanager(RuntimeEnvironment.getApplication()).getFirstTime())
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Launching main with the passed-on intent must open the url in a viewer.
        val view = next(launch(main))
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.org/news"), view.data)
    }

    @Test
    fun onlyHttpUrlsArePassedOn() {
        // A url with a non-http scheme is left out of the main intent, and without any url main
        // starts nothing.
        assertFalse(splash("market://details").hasExtra("url"))
        assertNull(shadowOf(launch(splash(null))).nextStartedActivity)
    }

    @Test
    fun bottomNavigationSwitchesScreens() {
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // home fragment is shown straight away.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get() as MainActivity
        val current = { main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) }
        assertTrue(current() is HomeFragment)
        main.binding.navView.selectedItemId = R.id.navigation_favorites
        // Navigation commits fragment changes through the main looper, so the looper is run before
        // the shown fragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is FavoritesFragment)
        main.binding.navView.selectedItemId = R.id.navigation_home
        shadowOf(Looper.getMainLooper()).idle()
        (current() as HomeFragment).binding.settingsBtn.performClick()
        assertEquals(StyleActivity::class.java.name, next(main).component!!.className)
        // Opening settings leaves the home item selected.
        assertEquals(R.id.navigation_home, main.binding.navView.selectedItemId)
    }

    @Test
    fun platformHelperSetsEachField() {
        // The same options object goes through three calls before any assertion, so each assertion
        // also shows that a later call left an earlier field as it was.
        val options = BitmapFactory.Options()
        val srgb = ColorSpace.get(ColorSpace.Named.SRGB)
        Api.m(options, srgb)
        Api.m(options, Bitmap.Config.RGB_565)
        Api.`m$1`(options, srgb)
        assertEquals(srgb, options.inPreferredColorSpace)
        assertEquals(Bitmap.Config.RGB_565, options.outConfig)
        assertEquals(srgb, options.outColorSpace)
        val params = WindowManager.LayoutParams()
        Api.m(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode)
        val pattern: MediaCodec.CryptoInfo.Pattern = Api.m(1, 9)
        assertEquals(1, pattern.encryptBlocks)
        assertEquals(9, pattern.skipBlocks)
        assertEquals(ClassLoader.getSystemClassLoader(), Api.m("", ClassLoader.getSystemClassLoader()).parent)
    }
}
