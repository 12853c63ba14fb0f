/*
 * Robolectric tests of the ad-free hours and of ads with consent. adFreeHours grants the ad-free
 * period through the dialog. On Home, Favorites and the style screen it then backdates the
 * period's start and expects ads back at 180 minutes but not at 179. adsAndConsent checks the
 * consent request, a single interstitial after style saves and the banner hiding in the ad-free
 * state.
 */
package com.cyvelio.spanishbible

import android.os.Looper.getMainLooper
import android.view.View
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.style.StyleActivity
import com.cyvelio.spanishbible.ui.MainActivity
import com.cyvelio.spanishbible.ui.home.HomeFragment
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val dao get() = AppDatabase.get(getApplication()).settingsDao()
    /**
     * observeForever keeps the LiveData loading without a lifecycle owner. The lazy block waits
     * for the first row, so later s.value!! reads assume a settings row exists.
     */
    private val s by lazy { dao.getSettings().apply { observeForever {}; waitFor { value != null } } }

    @After fun after() = resetStatics()
    /**
     * Edits the observed row in place and saves it, blocking until the DAO update returns.
     */
    private fun save(a: Int, d: String) = runBlocking { dao.update(s.value!!.apply { adStatus = a; adDate = d }) }

    private fun yes(m: MainActivity, t: String) {
        // Cleared first so the wait cannot match a toast from an earlier tap.
        ShadowToast.reset()
        m.findViewById<View>(R.id.disable_ad_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == t })
    }

    /**
     * With the screen stopped, saves a start 179 minutes ago, then 180, and resumes each time. For
     * 179, it > 179 is false, so ads must stay off. For 180 it is true, so adStatus 1 with a blank
     * adDate must appear.
     */
    private fun back(x: ActivityController<*>) = listOf(179L, 180L).forEach {
        x.pause().stop()
        save(0, "${System.currentTimeMillis() - it * 60000}")
        x.resume()
        assertEquals(it > 179, waitFor(2) { s.value!!.run { adStatus == 1 && adDate == "" } })
    }

    @Test
    fun adFreeHours() {
        val c = buildActivity(MainActivity::class.java).setup()
        val m = c.get()
        val h = m.supportFragmentManager.fragments[0] as HomeFragment
        assertTrue(waitFor { runCatching { h.settings }.isSuccess }) // a tap before Home has its settings row is lost
        yes(m, "Ads Disabled for 3 Hours")
        // adDate holds epoch milliseconds, so it must exceed 1e12.
        assertTrue(waitFor { s.value!!.run { adStatus == 0 && adDate!!.toLong() > 1e12 } })
        yes(m, "Ads Disabled for 3 Hours") // each rewarded ad shows once, so a later tap needs a new one
        // With no rewarded ad loaded, the tap must end in the failure toast.
        h.mRewardedAd = null
        yes(m, "video failed to load ")
        back(c)
        m.binding.navView.selectedItemId = R.id.navigation_favorites
        back(c)
        m.binding.navView.selectedItemId = R.id.navigation_settings
        c.pause().stop()
        back(buildActivity(StyleActivity::class.java, next(m)).setup())
    }

    @Test
    fun adsAndConsent() {
        val ci = UserMessagingPlatform.getConsentInformation(getApplication())
        val n = ci.requestCount
        val m = buildActivity(MainActivity::class.java).setup().get()
        // Launching MainActivity must make exactly one consent request.
        assertEquals(n + 1, ci.requestCount)
        m.binding.navView.selectedItemId = R.id.navigation_settings
        val st = launch(next(m)) as StyleActivity
        val shown = InterstitialAd.showCount
        for ((id, c) in listOf(R.id.color1 to "#ffffff", R.id.color3 to "#242424")) {
            st.findViewById<View>(id).performClick()
            waitFor { st.settings.fontColor == c }
        }
        // Runs main-thread tasks due within two seconds before the ad checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(st.binding.adView.visibility == View.VISIBLE && st.mInterstitialAd?.shown == true)
        assertEquals(shown + 1, InterstitialAd.showCount) // saves made while the first ad loads start no other
        // adStatus 0 must hide the banner even with an empty adDate.
        save(0, "")
        assertTrue(waitFor { st.binding.adView.visibility == View.GONE })
    }
}
