/*
 * Shows a reading-style screen where font size, letter and line spacing, font style, text colour
 * and page template are previewed live, and shows ads alongside. The initial state comes from
 * pageViewModel.getSettings. Each emission sets the seekbars, the preview values in the view model
 * and the green or grey highlight backgrounds. User actions go two ways: they update the preview
 * at once, either on the views or through view-model LiveData bound to the layout, and they launch
 * package-level calls such as saveFontSize or color1Selected in lifecycleScope with this activity.
 * The binding must be set in onCreate before any listener, and the banner's pause, resume and
 * destroy follow the activity lifecycle.
 */
package com.cyvelio.spanishbible.style

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.chapters.PageViewModel
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.databinding.ActivityStyleBinding
import com.github.antonpopoff.colorwheel.gradientseekbar.setAlphaChangeListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class StyleActivity : AppCompatActivity() {
    /**
     * Starts as a default AppSettings() and is replaced on every non-null emission of getSettings
     * before any of its fields is read.
     */
    var settings = AppSettings()
    /**
     * Assigned right after super.onCreate; every listener and lifecycle override below reads it,
     * so none of them may run before onCreate sets it.
     */
    lateinit var binding: ActivityStyleBinding
    lateinit var pageViewModel: PageViewModel
    /**
     * True from the start of an interstitial load and reset only when a load fails, so each
     * activity instance loads at most one interstitial successfully.
     */
    var isAdshown = false
    /**
     * Written only by the load callback: the loaded ad on success, null on failure.
     */
    var mInterstitialAd: InterstitialAd? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_style)
        // The completion callback is empty, and loadAdView runs right after without waiting for
        // initialisation to finish.
        MobileAds.initialize(this) { }
        binding.backBtn.setOnClickListener { onBackPressed() }
        // The view model is scoped to this activity, so it survives configuration changes; the
        // same instance is handed to the layout below.
        pageViewModel = ViewModelProvider(this)[PageViewModel::class.java]
        // Without a lifecycle owner, LiveData expressions in the layout bindings would not refresh
        // when the view model's values change.
        binding.lifecycleOwner = this
        binding.viewmodel = pageViewModel

        loadAdView()

        // Runs on every emission and rebuilds the screen from it: seekbar positions, preview
        // values, highlights, banner visibility and the ad-timer check. A null emission is
        // ignored.
        pageViewModel.getSettings.observe(this, Observer {
            it?.let {
                settings = it
                // fontSize, fontSpacing and lineSpacing are read with !!, so settings must carry
                // all three or this throws. Setting a seekbar's progress also fires its change
                // listener below when the value changes, which resizes the preview text.
                binding.fontSizeSeekbar.progress = settings.fontSize!!.toInt()
                // Stored spacing is a whole number in tenths: 15 becomes 1.5f, matching the
                // division in the letter-spacing listener.
                pageViewModel.letterSpace.value = settings.fontSpacing!!.toFloat() / 10
                pageViewModel.lineSpace.value = settings.lineSpacing!!.toFloat()
                binding.letterSpacingSeekbar.progress = settings.fontSpacing!!
                binding.lineSpacingSeekbar.progress = settings.lineSpacing!!
                pageViewModel.fontStyle.value = settings.fontStyle
                pageViewModel.fontColor.value = settings.fontColor
                // Only the box for the stored style is turned green; a value outside font1 to
                // font6 changes no box.
                when (settings.fontStyle) {
                    "font1" -> {
                        binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_green)
                    }
                    "font2" -> {
                        binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_green)
                    }
                    "font3" -> {
                        binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_green)
                    }
                    "font4" -> {
                        binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_green)
                    }
                    "font5" -> {
                        binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_green)
                    }
                    "font6" -> {
                        binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_green)
                    }
                }
                // A colour equal to one of the six presets lights that circle; any other value,
                // such as one picked on the colour wheel, greys all six. Matching is by exact
                // string, so letter case must agree.
                when (settings.fontColor) {
                    "#ffffff" -> {
                        binding.color1.setBackgroundResource(R.drawable.circle_green)
                        binding.color2.setBackgroundResource(R.drawable.circle_grey)
                        binding.color3.setBackgroundResource(R.drawable.circle_grey)
                        binding.color4.setBackgroundResource(R.drawable.circle_grey)
                        binding.color5.setBackgroundResource(R.drawable.circle_grey)
                        binding.color6.setBackgroundResource(R.drawable.circle_grey)
                    }
                    "#757575" -> {
                        binding.color1.setBackgroundResource(R.drawable.circle_grey)
                        binding.color2.setBackgroundResource(R.drawable.circle_green)
                        binding.color3.setBackgroundResource(R.drawable.circle_grey)
                        binding.color4.setBackgroundResource(R.drawable.circle_grey)
                        binding.color5.setBackgroundResource(R.drawable.circle_grey)
                        binding.color6.setBackgroundResource(R.drawable.circle_grey)
                    }
                    "#242424" -> {
                        binding.color1.setBackgroundResource(R.drawable.circle_grey)
                        binding.color2.setBackgroundResource(R.drawable.circle_grey)
                        binding.color3.setBackgroundResource(R.drawable.circle_green)
                        binding.color4.setBackgroundResource(R.drawable.circle_grey)
                        binding.color5.setBackgroundResource(R.drawable.circle_grey)
                        binding.color6.setBackgroundResource(R.drawable.circle_grey)
                    }
                    "#FFBB86FC" -> {
                        binding.color1.setBackgroundResource(R.drawable.circle_grey)
                        binding.color2.setBackgroundResource(R.drawable.circle_grey)
                        binding.color3.setBackgroundResource(R.drawable.circle_grey)
                        binding.color4.setBackgroundResource(R.drawable.circle_green)
                        binding.color5.setBackgroundResource(R.drawable.circle_grey)
                        binding.color6.setBackgroundResource(R.drawable.circle_grey)
                    }
                    "#FF018786" -> {
                        binding.color1.setBackgroundResource(R.drawable.circle_grey)
                        binding.color2.setBackgroundResource(R.drawable.circle_grey)
                        binding.color3.setBackgroundResource(R.drawable.circle_grey)
                        binding.color4.setBackgroundResource(R.drawable.circle_grey)
                        binding.color5.setBackgroundResource(R.drawable.circle_green)
                        binding.color6.setBackgroundResource(R.drawable.circle_grey)
                    }
                    "#5a422a" -> {
                        binding.color1.setBackgroundResource(R.drawable.circle_grey)
                        binding.color2.setBackgroundResource(R.drawable.circle_grey)
                        binding.color3.setBackgroundResource(R.drawable.circle_grey)
                        binding.color4.setBackgroundResource(R.drawable.circle_grey)
                        binding.color5.setBackgroundResource(R.drawable.circle_grey)
                        binding.color6.setBackgroundResource(R.drawable.circle_green)
                    }
                    else -> {
                        binding.color1.setBackgroundResource(R.drawable.circle_grey)
                        binding.color2.setBackgroundResource(R.drawable.circle_grey)
                        binding.color3.setBackgroundResource(R.drawable.circle_grey)
                        binding.color4.setBackgroundResource(R.drawable.circle_grey)
                        binding.color5.setBackgroundResource(R.drawable.circle_grey)
                        binding.color6.setBackgroundResource(R.drawable.circle_grey)
                    }
                }

                // A pageStyle other than 1, 2 or 3 leaves the three template backgrounds as they
                // were.
                when (settings.pageStyle) {
                    1 -> {
                        binding.template1.setBackgroundResource(R.drawable.txt_box_green)
                        binding.template2.setBackgroundResource(R.drawable.txt_box_grey)
                        binding.template3.setBackgroundResource(R.drawable.txt_box_grey)
                    }
                    2 -> {
                        binding.template1.setBackgroundResource(R.drawable.txt_box_grey)
                        binding.template2.setBackgroundResource(R.drawable.txt_box_green)
                        binding.template3.setBackgroundResource(R.drawable.txt_box_grey)
                    }
                    3 -> {
                        binding.template1.setBackgroundResource(R.drawable.txt_box_grey)
                        binding.template2.setBackgroundResource(R.drawable.txt_box_grey)
                        binding.template3.setBackgroundResource(R.drawable.txt_box_green)
                    }
                }


                // isAdshown turns true when the load starts, so updates that arrive while it loads
                // start no other interstitial.
                if (settings.adStatus == 1) {
                    binding.adView.visibility = View.VISIBLE
                    if (isAdshown == false) {
                        isAdshown = true
                        loadInterStitialAd()
                    }
                } else {
                    // An adStatus other than 1 hides the banner and starts no interstitial.
                    binding.adView.visibility = View.GONE
                }

                val currentDate = Date()
                val time = currentDate.time
                // adDate holds epoch milliseconds as text; null or empty skips the check, and
                // non-numeric text makes toLong throw. Example: a stored time 10,800,000 ms old
                // gives toHours 3 and calls refreshAdTimer; 2 h 59 min gives 2 and does not.
                if (settings.adDate != null && settings.adDate!!.length > 0) {
                    var diff = time - settings.adDate!!.toLong()
                    if (TimeUnit.MILLISECONDS.toHours(diff) >= 3) {
                        // The coroutine is tied to the activity lifecycle and is cancelled if the
                        // activity is destroyed first.
                        lifecycleScope.launch {
                            refreshAdTimer(this@StyleActivity)
                        }
                    }
                }
            }
        })

        binding.fontSizeSeekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Fires both for drags and for progress set in code, since fromUser is ignored. The
            // verseTxt views get progress in sp and the verseEnTxt views one less: progress 18
            // gives 18 sp and 17 sp.
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                binding.verseTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress.toFloat())
                binding.verseTxt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress.toFloat())
                binding.verseEnTxt.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (progress - 1).toFloat()
                )
                binding.verseEnTxt2.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (progress - 1).toFloat()
                )
                binding.verseTxt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress.toFloat())
                binding.verseEnTxt3.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (progress - 1).toFloat()
                )
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            // Only the final position is passed on when the drag ends, not each step, and
            // saveFontSize receives the seekbar itself rather than a number.
            override fun onStopTrackingTouch(seek: SeekBar) {
                lifecycleScope.launch {
                    saveFontSize(this@StyleActivity, seek)
                }
            }
        })

        binding.letterSpacingSeekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is in tenths: 7 gives 0.7f. This changes only the preview; nothing is
                // passed on until onStopTrackingTouch.
                pageViewModel.letterSpace.value = (progress.toFloat() / 10)
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
                lifecycleScope.launch {
                    saveLetterSpacing(this@StyleActivity, seek)
                }
            }
        })

        binding.lineSpacingSeekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // Line spacing is used unscaled, unlike letter spacing.
                pageViewModel.lineSpace.value = progress.toFloat()
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
                lifecycleScope.launch {
                    saveLineSpacing(this@StyleActivity, seek)
                }
            }
        })

        // Each font-style box launches its own fontStyleNSelected call and then sets the
        // highlights at once, green for itself and grey for the other five, without waiting for
        // the launched call.
        binding.fontStyle1.setOnClickListener {
            lifecycleScope.launch {
                fontStyle1Selected(this@StyleActivity)
            }
            binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_green)
            binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
        }
        binding.fontStyle2.setOnClickListener {
            lifecycleScope.launch {
                fontStyle2Selected(this@StyleActivity)
            }
            binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_green)
            binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
        }
        binding.fontStyle3.setOnClickListener {
            lifecycleScope.launch {
                fontStyle3Selected(this@StyleActivity)
            }
            binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_green)
            binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
        }
        binding.fontStyle4.setOnClickListener {
            lifecycleScope.launch {
                fontStyle4Selected(this@StyleActivity)
            }
            binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_green)
            binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
        }
        binding.fontStyle5.setOnClickListener {
            lifecycleScope.launch {
                fontStyle5Selected(this@StyleActivity)
            }
            binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_green)
            binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
        }
        binding.fontStyle6.setOnClickListener {
            lifecycleScope.launch {
                fontStyle6Selected(this@StyleActivity)
            }
            binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
            binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_green)
        }

        // Each preset circle launches its colorNSelected call, moves the colour wheel and the
        // alpha seekbar's start colour to the preset, and highlights itself. fontColor in the view
        // model is not set directly here.
        binding.color1.setOnClickListener {
            lifecycleScope.launch {
                color1Selected(this@StyleActivity)
            }
            binding.colorWheel.setRgb(Color.parseColor("#ffffff"))
            binding.wheelSeekbar.setStartColor(Color.parseColor("#ffffff"))
            binding.color1.setBackgroundResource(R.drawable.circle_green)
            binding.color2.setBackgroundResource(R.drawable.circle_grey)
            binding.color3.setBackgroundResource(R.drawable.circle_grey)
            binding.color4.setBackgroundResource(R.drawable.circle_grey)
            binding.color5.setBackgroundResource(R.drawable.circle_grey)
            binding.color6.setBackgroundResource(R.drawable.circle_grey)
        }
        binding.color2.setOnClickListener {
            lifecycleScope.launch {
                color2Selected(this@StyleActivity)
            }
            binding.colorWheel.setRgb(Color.parseColor("#757575"))
            binding.wheelSeekbar.setStartColor(Color.parseColor("#757575"))
            binding.color1.setBackgroundResource(R.drawable.circle_grey)
            binding.color2.setBackgroundResource(R.drawable.circle_green)
            binding.color3.setBackgroundResource(R.drawable.circle_grey)
            binding.color4.setBackgroundResource(R.drawable.circle_grey)
            binding.color5.setBackgroundResource(R.drawable.circle_grey)
            binding.color6.setBackgroundResource(R.drawable.circle_grey)
        }
        binding.color3.setOnClickListener {
            lifecycleScope.launch {
                color3Selected(this@StyleActivity)
            }
            binding.colorWheel.setRgb(Color.parseColor("#242424"))
            binding.wheelSeekbar.setStartColor(Color.parseColor("#242424"))
            binding.color1.setBackgroundResource(R.drawable.circle_grey)
            binding.color2.setBackgroundResource(R.drawable.circle_grey)
            binding.color3.setBackgroundResource(R.drawable.circle_green)
            binding.color4.setBackgroundResource(R.drawable.circle_grey)
            binding.color5.setBackgroundResource(R.drawable.circle_grey)
            binding.color6.setBackgroundResource(R.drawable.circle_grey)
        }
        binding.color4.setOnClickListener {
            lifecycleScope.launch {
                color4Selected(this@StyleActivity)
            }
            binding.colorWheel.setRgb(Color.parseColor("#FFBB86FC"))
            binding.wheelSeekbar.setStartColor(Color.parseColor("#FFBB86FC"))
            binding.color1.setBackgroundResource(R.drawable.circle_grey)
            binding.color2.setBackgroundResource(R.drawable.circle_grey)
            binding.color3.setBackgroundResource(R.drawable.circle_grey)
            binding.color4.setBackgroundResource(R.drawable.circle_green)
            binding.color5.setBackgroundResource(R.drawable.circle_grey)
            binding.color6.setBackgroundResource(R.drawable.circle_grey)
        }
        binding.color5.setOnClickListener {
            lifecycleScope.launch {
                color5Selected(this@StyleActivity)
            }
            binding.colorWheel.setRgb(Color.parseColor("#FF018786"))
            binding.wheelSeekbar.setStartColor(Color.parseColor("#FF018786"))
            binding.color1.setBackgroundResource(R.drawable.circle_grey)
            binding.color2.setBackgroundResource(R.drawable.circle_grey)
            binding.color3.setBackgroundResource(R.drawable.circle_grey)
            binding.color4.setBackgroundResource(R.drawable.circle_grey)
            binding.color5.setBackgroundResource(R.drawable.circle_green)
            binding.color6.setBackgroundResource(R.drawable.circle_grey)
        }
        binding.color6.setOnClickListener {
            lifecycleScope.launch {
                color6Selected(this@StyleActivity)
            }
            binding.colorWheel.setRgb(Color.parseColor("#5a422a"))
            binding.wheelSeekbar.setStartColor(Color.parseColor("#5a422a"))
            binding.color1.setBackgroundResource(R.drawable.circle_grey)
            binding.color2.setBackgroundResource(R.drawable.circle_grey)
            binding.color3.setBackgroundResource(R.drawable.circle_grey)
            binding.color4.setBackgroundResource(R.drawable.circle_grey)
            binding.color5.setBackgroundResource(R.drawable.circle_grey)
            binding.color6.setBackgroundResource(R.drawable.circle_green)
        }

        // Receives a packed ARGB int and sends it three ways: to colorWheelChanged in a coroutine,
        // to the alpha seekbar's start colour, and to the preview. Example: 0xFFBB86FC masks to
        // 0xBB86FC and formats as "#BB86FC"; %06X pads with zeros, so 0xFF0000FF gives "#0000FF".
        binding.colorWheel.setColorChangeListener {
            lifecycleScope.launch {
                colorWheelChanged(this@StyleActivity, it)
            }
            binding.wheelSeekbar.setStartColor(it)
            // Drop the alpha channel and keep the colour as #RRGGBB
            pageViewModel.fontColor.value = String.format(
                "#%06X",
                0xFFFFFF and it
            )
        }


        // Only the preview colour changes here. Unlike the wheel listener it launches nothing, and
        // because the mask drops alpha, the chosen transparency never reaches fontColor.
        binding.wheelSeekbar.setAlphaChangeListener { _, color, _ ->
            pageViewModel.fontColor.value = String.format(
                "#%06X",
                0xFFFFFF and color
            )
        }

        // Template clicks set the highlights first and then launch templateNSelected.
        binding.template1.setOnClickListener {
            binding.template1.setBackgroundResource(R.drawable.txt_box_green)
            binding.template2.setBackgroundResource(R.drawable.txt_box_grey)
            binding.template3.setBackgroundResource(R.drawable.txt_box_grey)
            lifecycleScope.launch {
                template1Selected(this@StyleActivity)
            }
        }
        binding.template2.setOnClickListener {
            binding.template1.setBackgroundResource(R.drawable.txt_box_grey)
            binding.template2.setBackgroundResource(R.drawable.txt_box_green)
            binding.template3.setBackgroundResource(R.drawable.txt_box_grey)
            lifecycleScope.launch {
                template2Selected(this@StyleActivity)
            }
        }
        binding.template3.setOnClickListener {
            binding.template1.setBackgroundResource(R.drawable.txt_box_grey)
            binding.template2.setBackgroundResource(R.drawable.txt_box_grey)
            binding.template3.setBackgroundResource(R.drawable.txt_box_green)
            lifecycleScope.launch {
                template3Selected(this@StyleActivity)
            }
            // Only the third template also moves the wheel and the alpha seekbar to the #5a422a
            // preset.
            binding.colorWheel.setRgb(Color.parseColor("#5a422a"))
            binding.wheelSeekbar.setStartColor(Color.parseColor("#5a422a"))
        }
    }

    /**
     * Applies the testDevices string array as the process-wide request configuration and then
     * loads the banner; loadInterStitialAd repeats the same two configuration steps before its own
     * request.
     */
    fun loadAdView() {
        val testDeviceIds = listOf(*resources.getStringArray(R.array.testDevices))
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
        val adRequest = AdRequest.Builder().build()
        binding.adView.loadAd(adRequest)
        // The listener overrides nothing, so every banner event keeps AdListener's default empty
        // handling.
        binding.adView.adListener = object : AdListener() {
        }
    }

    fun loadInterStitialAd() {
        val testDeviceIds = listOf(*resources.getStringArray(R.array.testDevices))
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
        val adRequest = AdRequest.Builder().build()
        // The load is asynchronous; the callback below runs later and either shows the ad at once
        // or clears the stored ad and the guard.
        InterstitialAd.load(this, resources.getString(R.string.interstitial_ad_unit_id), adRequest,
            object : InterstitialAdLoadCallback() {
                // A failed load sets isAdshown back to false, so the next settings update with
                // adStatus 1 tries again.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.i("TAG", adError.message)
                    mInterstitialAd = null
                    isAdshown = false
                }
                // The ad is shown over this activity as soon as it loads, with no separate show
                // step.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    // isAdshown, set when the load started, stays true once the ad is shown.
                    mInterstitialAd!!.show(this@StyleActivity)
                    isAdshown = true
                }
            })
    }

    /**
     * Pauses the banner before super.onPause; any exception is caught and its text discarded, so
     * super.onPause still runs.
     */
    override fun onPause() {
        try {
            binding.adView.pause()
        } catch (e: Exception) {
            e.toString()
        }
        super.onPause()
    }

    /**
     * Resumes the banner after super.onResume, in the reverse order of onPause.
     */
    override fun onResume() {
        super.onResume()
        try {
            binding.adView.resume()
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Destroys the banner before super.onDestroy; exceptions are dropped as in onPause, so
     * super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            binding.adView.destroy()
        } catch (e: Exception) {
            e.toString()
        }
        super.onDestroy()
    }
}
