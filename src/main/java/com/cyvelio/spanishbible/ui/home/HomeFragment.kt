/*
 * Runs the home screen: a greeting chosen by the hour, a daily verse, buttons that open other
 * screens, and a rewarded video that turns ads off for three hours. onViewCreated sets the date
 * fields first, then fetches the daily verse from the network, falling back to the verse stored
 * for the current day of the month. It also loads a rewarded ad, runs the consent check and
 * watches the stored settings. Watching the video leads through disableAdDialog and showVideoAd to
 * settings saved with ads off and the current time. The settings observer later reads that time
 * and turns ads back on.
 */
package com.cyvelio.spanishbible.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.books.BooksActivity
import com.cyvelio.spanishbible.chapters.ChaptersActivity
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.databinding.FragmentHomeBinding
import com.cyvelio.spanishbible.misc.Preferencemanager
import com.cyvelio.spanishbible.network.APIService
import com.cyvelio.spanishbible.network.ApiUtils
import com.cyvelio.spanishbible.network.DailyVerseResponse
import com.cyvelio.spanishbible.search.VerseSearchActivity
import com.cyvelio.spanishbible.ui.MainActivity
import com.cyvelio.spanishbible.verseImages.VerseImagesActivity
import com.cyvelio.spanishbible.videos.VideoListActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {
    private lateinit var homeViewModel: HomeViewModel
    lateinit var binding: FragmentHomeBinding
    lateinit var preferencemanager: Preferencemanager
    lateinit var mAPIService: APIService
    /**
     * Taken once per view creation, so the API date string and the day-of-month key both describe
     * the same moment.
     */
    lateinit var c: Date
    lateinit var df: SimpleDateFormat
    lateinit var day: SimpleDateFormat
    /**
     * Sent to the API as the verse date. For 5 March in an English locale, df gives "05 Mar".
     */
    lateinit var date: String
    /**
     * Null until a load succeeds, and set back to null after a failed load or a dismissed ad;
     * showVideoAd checks it before showing.
     */
    var mRewardedAd: RewardedAd? = null
    lateinit var consentInformation: ConsentInformation
    lateinit var consentForm: ConsentForm
    /**
     * Set only by the settings observer in onViewCreated. showVideoAd writes the ads-off state
     * into this same object before saving it.
     */
    lateinit var settings: AppSettings

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the settings and verse LiveData it returns live as long as
        // the fragment.
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
        // Lets LiveData bound in the layout update on this owner's lifecycle.
        binding.lifecycleOwner = this

        // Created before onViewCreated runs, because the resume button listener reads the saved
        // chapter from it.
        preferencemanager = Preferencemanager(requireActivity())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAPIService = ApiUtils.getAPIService()
        c = Calendar.getInstance().time
        df = SimpleDateFormat("dd MMM")
        // day gives only the day of the month. For 5 March, day.format(c).toInt() is 5, the key
        // used to store and read the local verse.
        day = SimpleDateFormat("dd")
        date = df.format(c)
        // Must come after mAPIService and date are set above, since the request uses both.
        getDailyVerse()
        initializeAds()

        binding.booksBtn.setOnClickListener {
            startActivity(Intent(requireActivity(), BooksActivity::class.java))
        }

        // Using the following line to get a Calendar instance
        // then using the get(Calendar.HOUR_OF_DAY) method on this instance
        val timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

        // Hours 0–11, 12–15 and 16–20 get their own greetings, and 21–23 fall to else. For
        // example, hour 14 matches 12..15 and shows the afternoon greeting.
        when(timeOfDay)
        {
            in 0..11 -> {
                binding.greetingTxt2.text = ("Buongiorno !")
            }
            in 12..15 -> {
                binding.greetingTxt2.text = ("Buon pomeriggio !")
            }
            in 16..20 -> {
                binding.greetingTxt2.text = ("Buona serata !")
            }
            else -> {
                binding.greetingTxt2.text = ("Bentornato") }
        }


        binding.resumeBtn.setOnClickListener {
            // Resuming needs a saved book id. A null or empty id counts as nothing saved and only
            // shows a toast.
            if (preferencemanager.chapterId != null && preferencemanager.chapterId!!.isNotEmpty()) {
                val intent = Intent(requireActivity(), ChaptersActivity::class.java)
                // Passes the saved book id, chapter number, chapter count and both book names as
                // extras under these keys.
                intent.putExtra("bookId", preferencemanager.chapterId)
                intent.putExtra("chapterNum", preferencemanager.chapter)
                intent.putExtra("chapterCount", preferencemanager.chapterCount)
                intent.putExtra("bookName", preferencemanager.chapterName)
                intent.putExtra("bookNameEn", preferencemanager.chapterNameEn)
                startActivity(intent)
            }
            else{
                Toast.makeText(requireActivity(), "Not Available", Toast.LENGTH_SHORT).show()
            }
        }
        binding.searchBtn.setOnClickListener {
            startActivity(Intent(requireActivity(), VerseSearchActivity::class.java))
        }
        binding.searchTopBtn.setOnClickListener {
            startActivity(Intent(requireActivity(), VerseSearchActivity::class.java))
        }
        binding.verseImgBtn.setOnClickListener {
            startActivity(Intent(requireActivity(), VerseImagesActivity::class.java))
        }
        binding.videoBtn.setOnClickListener {
            startActivity(Intent(requireActivity(), VideoListActivity::class.java))
        }
        binding.disableAdBtn.setOnClickListener {
            disableAdDialog()
        }

        // Runs on every settings emission. It only acts when adDate holds a time, which
        // showVideoAd writes as epoch milliseconds when ads are switched off.
        homeViewModel.getSettings.observe(viewLifecycleOwner, Observer { appSettings ->
            appSettings?.let {
                settings = it
                val date = Date()
                if (!settings.adDate.isNullOrEmpty() && settings.adDate != null) {
                    // diff is now minus the stored time. 10,800,000 ms converts to 3 hours and
                    // turns ads back on, while 10,799,999 ms converts to 2 and leaves them off.
                    val diff = date.time - settings.adDate!!.toLong()

                    // Re-enable ads once three hours have passed since they were disabled
                    if (TimeUnit.MILLISECONDS.toHours(diff) >= 3) {
                        lifecycleScope.launch {
                            // Clearing adDate along with setting adStatus to 1 makes the check
                            // above skip on later emissions of this record.
                            settings.adStatus = 1
                            settings.adDate = ""
                            homeViewModel.updateSettings(settings)
                        }
                    }
                }
            }
        })


        // Switches the bottom navigation to the settings tab, which assumes the host activity is
        // MainActivity.
        binding.settingsBtn.setOnClickListener {
            (activity as MainActivity).binding.navView.selectedItemId = R.id.navigation_settings
        }

        binding.dailyVerseShareBtn.setOnClickListener {
            try {
                // drawToBitmap throws if the container hasn't been laid out yet; that exception is
                // caught and printed here.
                shareImg(binding.dailyVerseContainer.drawToBitmap())
            }
            catch (e:Exception)
            {
                e.printStackTrace()
            }

        }
    }

    /**
     * Asks the API for the verse of date in the app's language string. Every unsuccessful outcome
     * (HTTP error, a status other than "success", an exception while showing, or a network
     * failure) ends in dailyVerseFrmDb.
     */
    private fun getDailyVerse() {
        mAPIService.getDailyVerse(date, resources.getString(R.string.language))
            .enqueue(object : Callback<DailyVerseResponse> {
                override fun onResponse(
                    call: Call<DailyVerseResponse>,
                    response: Response<DailyVerseResponse>
                ) {

                    if (response.isSuccessful) {
                        if (response.body()!!.status == "success") {
                            try {
                                // On success the verse comes as an image in the banner, so the two
                                // text views are hidden.
                                Glide.with(requireActivity())
                                    .load(response.body()!!.data!!.image)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .placeholder(R.drawable.banner_demo)
                                    .error(R.drawable.banner_demo)
                                    .into(binding.bannerImage)
                                binding.dailyVerseTxt.visibility = View.GONE
                                binding.dailyVerseChapterTxt.visibility = View.GONE
                                // Saves the verse and chapter under today's day of the month, the
                                // same key dailyVerseFrmDb reads, so a later offline visit can
                                // show them.
                                lifecycleScope.launch {
                                    homeViewModel.updateDailyVerse(
                                        response.body()!!.data!!.verse,
                                        response.body()!!.data!!.chapter,
                                        day.format(c).toInt()
                                    )
                                }
                            }
                            catch (e:Exception){
                                // Reached if the body or its data is null, or requireActivity
                                // fails because the fragment is detached.
                                dailyVerseFrmDb()
                            }
                        } else {
                            dailyVerseFrmDb()
                        }
                    } else {
                        dailyVerseFrmDb()
                    }
                }

                override fun onFailure(call: Call<DailyVerseResponse>, t: Throwable) {
                    dailyVerseFrmDb()
                    Log.e("TAG", "Unable to submit post to API.")
                }
            })
    }

    private fun dailyVerseFrmDb() {
        try {
            // Looks up the stored verse by day of the month. If nothing is stored (a null result),
            // the banner and text are left as they were.
            homeViewModel.getDailyVerse(day.format(c).toInt())
                .observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        // The offline path shows the default banner and puts the verse text
                        // beneath it.
                        Glide.with(requireContext())
                            .load(R.drawable.banner_demo)
                            .into(binding.bannerImage)
                        binding.dailyVerseTxt.text = it.verse
                        binding.dailyVerseChapterTxt.text = it.chapter
                        binding.dailyVerseTxt.visibility = View.VISIBLE
                        // The chapter line shows only when a non-empty chapter is stored.
                        if(it.chapter !=null && it.chapter!!.isNotEmpty()) {
                            binding.dailyVerseChapterTxt.visibility = View.VISIBLE
                        }
                        else{
                            binding.dailyVerseChapterTxt.visibility = View.GONE
                        }
                    }
                })
        }
        catch (e:Exception){
            // Also catches failures while starting the observation, such as asking for
            // viewLifecycleOwner when there is no view.
            e.printStackTrace()
        }
    }

    /**
     * Asks before playing the rewarded video. Only the ok button goes on to showVideoAd; cancel or
     * a back press just closes the dialog.
     */
    fun disableAdDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_video_ad, null)
        builder.setView(dialogView)

        val dialog = builder.create()
        // A transparent window background, so only the inflated layout's own shapes are visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        dialog.setCancelable(true)

        val yesBtn: CardView = dialogView.findViewById(R.id.ok_btn)
        val noBtn: CardView = dialogView.findViewById(R.id.cancel_button)

        noBtn.setOnClickListener {
            dialog.dismiss()
        }
        yesBtn.setOnClickListener {
            // The dialog is closed before the full-screen ad opens.
            dialog.dismiss()
            showVideoAd()
        }
    }

    /**
     * Registers test device ids, starts loading a rewarded ad in the background, then asks for
     * consent status. It runs on view creation and again after each dismissed ad.
     */
    fun initializeAds() {

        val testDeviceIds = resources.getStringArray(R.array.testDevices).toList()
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(configuration)

        val adRequest = AdRequest.Builder().build()
        // The load result arrives later in these callbacks and only updates mRewardedAd; nothing
        // waits for it.
        RewardedAd.load(requireActivity(),
            resources.getString(R.string.video_ad_unit_id),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("TAG", adError.message)
                    mRewardedAd = null
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    mRewardedAd = rewardedAd
                    Log.d("TAG", "onAdLoaded")
                }
            })


        val debugSettings = ConsentDebugSettings.Builder(requireActivity())
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId("19D5984F0FD519C45B109C0739D2A265")
            .build()
        val params: ConsentRequestParameters = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(requireActivity())
        // A consent form is loaded only when one is available. The error callback is empty, so a
        // failed update is dropped silently.
        consentInformation.requestConsentInfoUpdate(requireActivity(), params, {
            if (consentInformation.isConsentFormAvailable) {
                try {
                    loadForm()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, {
        })
    }

    /**
     * Loads the consent form and shows it only while consent is REQUIRED. On dismissal it reloads,
     * so the form comes back until the status changes.
     */
    fun loadForm() {
        UserMessagingPlatform.loadConsentForm(requireActivity(),
            { consentForm ->
                this.consentForm = consentForm
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(
                        requireActivity()
                    ) { // Handle dismissal by reloading form.
                        loadForm()
                    }
                }
            },
            {
            })

    }

    /**
     * Plays the loaded rewarded ad. Ads are switched off only in the reward callback, not on show
     * or dismissal.
     */
    fun showVideoAd() {
        if (mRewardedAd != null) {
            mRewardedAd!!.show(requireActivity()) { _ ->
                Log.d("TAG", "The user earned the reward.")
                // Stored as epoch milliseconds with adStatus 0. The settings observer compares
                // this time with the clock and restores ads after three hours.
                val date = Date()
               lifecycleScope.launch {
                   if(settings!=null){
                       settings.adStatus = 0
                       settings.adDate = date.time.toString()
                       homeViewModel.updateSettings(settings)
                       Toast.makeText(requireActivity(), "Ads Disabled for 3 Hours", Toast.LENGTH_LONG).show()
                   }
                }
            }
            mRewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    Log.d("TAG", "Ad was shown.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d("TAG", "Ad failed to show.")
                }

                override fun onAdDismissedFullScreenContent() {
                    Log.d("TAG", "Ad was dismissed.")
                    // A rewarded ad shows only once, so the next one is loaded for a later tap.
                    mRewardedAd = null
                    // Besides loading a new ad, this repeats the test device setup and the consent
                    // request.
                    initializeAds()
                }
            }
        } else {
            // Reached when no load has finished yet, the last load failed, or the previous ad was
            // used and not yet replaced.
            Log.d("TAG", "The rewarded ad wasn't ready yet.")
            Toast.makeText(requireActivity(), "video failed to load ", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the bitmap as a PNG into the app cache and shares it through a content URI with a
     * line of promo text.
     */
    fun shareImg(bitmap: Bitmap) {
        try{
            val mFile = File(binding.root.context.cacheDir, "images")
            mFile.mkdirs()
            // The file name is fixed, so each share overwrites the previous image.
            val fOut = FileOutputStream("$mFile/image.png")
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.close()
            val folder = File(binding.root.context.cacheDir, "images")
            val filePath = File(folder, "image.png")
            var bmpUri: android.net.Uri? = null
            filePath.let {
                // Turns the cache file into a content URI under this authority, so other apps can
                // read it through FileProvider instead of by path.
                bmpUri = FileProvider.getUriForFile(
                    binding.root.context,
                    "com.example.italianbible.fileprovider",
                    it
                )
            }
            if (bmpUri != null) {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // Grants the receiving app read access to the URI for the shared image.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    setDataAndType(bmpUri, binding.root.context.contentResolver.getType(bmpUri!!))
                    putExtra(Intent.EXTRA_STREAM, bmpUri)
                    // The caption joins the app name with the short share link from resources.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "Shared Via *" + resources.getString(R.string.app_name) + " App* : " + resources.getString(
                            R.string.shortShareUrl
                        )
                    )
                }
                binding.root.context.startActivity(Intent.createChooser(intent, "Choose an app"))
            }
        }catch (e: IOException) {
            // Only IOException is caught here, so failures while writing or closing the PNG file
            // are printed and no share sheet is shown.
            e.printStackTrace()
        }
    }
}
