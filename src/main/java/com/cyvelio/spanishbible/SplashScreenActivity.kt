/*
 * Shows the splash layout drawn behind a transparent status bar, subscribes to a Firebase
 * Messaging topic picked by API level, records a first-launch flag, then after a delay opens
 * MainActivity and finishes. The launching intent is stored in notificationIntent during onCreate
 * and read later by the timer's onFinish, so it must be assigned before mainActivity starts the
 * timer.
 */
package com.cyvelio.spanishbible

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.cyvelio.spanishbible.databinding.ActivitySplashScreenBinding
import com.cyvelio.spanishbible.misc.Preferencemanager
import com.cyvelio.spanishbible.ui.MainActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

class SplashScreenActivity : AppCompatActivity() {

    lateinit var binding: ActivitySplashScreenBinding
    lateinit var preferencemanager: Preferencemanager
    lateinit var notificationIntent: Intent
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any exception from these window calls is swallowed, so the content view below is still
        // set even if one of them throws.
        try {
            val w: Window = window
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            w.statusBarColor = Color.TRANSPARENT
        }catch (e:Exception){}

        binding = DataBindingUtil.setContentView(this,
            R.layout.activity_splash_screen
        )

        FirebaseApp.initializeApp(this)
        // Devices above API 30 (R) subscribe to one topic and all others to the second, so each
        // device joins exactly one of the two on every launch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                FirebaseMessaging.getInstance().subscribeToTopic("ItalianBible12")
        }else {
            FirebaseMessaging.getInstance().subscribeToTopic("ItalianBible")
        }
        preferencemanager=Preferencemanager(this)
        notificationIntent = intent

        // Both branches open MainActivity; the first run only differs by storing "1", so later
        // launches read a non-null value.
        if(preferencemanager.getFirstTime() == null) {
            preferencemanager.setFirstTime("1")
            mainActivity()
        }else
        mainActivity()
    }

    //to start next activity
    fun mainActivity(){
        // Fires once after 2000 ms. The 1000 ms ticks do nothing. A splash left or destroyed by then
        // opens nothing.
        object : CountDownTimer(2000, 1000) {
            override fun onFinish() {
                if (isFinishing || isDestroyed) return
                val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
                // The url extra is forwarded only when it starts with "http"; a value beginning
                // "https" passes, while any other scheme is dropped and MainActivity opens without
                // it.
                if(notificationIntent.hasExtra("url")) {
                    var str = notificationIntent.getStringExtra("url")!!
                    if(str.startsWith("http"))
                    intent.putExtra("url",notificationIntent.getStringExtra("url"))
                }
                startActivity(intent)
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }
}
