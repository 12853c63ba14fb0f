/*
 * Shows one book's chapters as swipeable tabs, one page per chapter. It keeps the bookmark button,
 * the saved reading position and the parallel-reading setting in step with the page on screen.
 * onCreate reads the book id, chapter count and optional starting chapter from the launching
 * intent and builds the pager. It then observes the settings and the current page's bookmark
 * status through PageViewModel. Each page change registers a new bookmark observer, and every
 * observer compares its page with pagePosition so that only the page on screen drives the icon.
 * Bookmark and setting writes run as coroutines in lifecycleScope.
 */
package com.cyvelio.spanishbible.chapters

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.books.BooksActivity
import com.cyvelio.spanishbible.chapters.ui.main.SectionsPagerAdapter
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.database.Bookmarks
import com.cyvelio.spanishbible.databinding.ActivityChaptersBinding
import com.cyvelio.spanishbible.misc.Preferencemanager
import com.cyvelio.spanishbible.search.VerseSearchActivity
import com.cyvelio.spanishbible.style.StyleActivity
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.launch

class ChaptersActivity : AppCompatActivity() {

    /**
     * Generated binding for activity_chapters; it must be assigned before any listener in onCreate
     * touches the views.
     */
    lateinit var binding: ActivityChaptersBinding
    /**
     * Assigned only by the getSettings observer, so the parallel-reading dialog relies on that
     * observer having emitted at least once before it opens.
     */
    lateinit var appSettings: AppSettings
    private lateinit var pageViewModel: PageViewModel
    lateinit var preferencemanager: Preferencemanager
    /**
     * Zero-based index of the chapter page on screen; the bookmark observers, the bookmark button
     * and the saved chapter all read it.
     */
    var pagePosition: Int = 0
    /**
     * Mirrors the icon last set by a bookmark observer and decides whether a tap on the button
     * removes a bookmark or asks for a note.
     */
    var bookmarked: Boolean = false
    var chapterCount  = 0
    var bookId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this@ChaptersActivity,
            R.layout.activity_chapters
        )
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java)
        preferencemanager = Preferencemanager(this)

        // The bookId extra is required; the !! throws if the launching intent omits it.
        bookId = intent.getStringExtra("bookId")!!

        binding.backBtn.setOnClickListener {
            onBackPressed()
        }

        // The count arrives as a string, so a missing or non-numeric extra throws here before the
        // pager is built.
        chapterCount = intent.getStringExtra("chapterCount")!!.toInt()

        val sectionsPagerAdapter =
            SectionsPagerAdapter(
                this,
                supportFragmentManager,
                chapterCount,
                bookId
            )
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)

        // Without chapterNum the pager opens on page 0 and preferences stay unchanged until a page
        // is selected; with "3" the pager opens at index 2.
        if (intent.hasExtra("chapterNum")) {
            val chapterNum = intent.getStringExtra("chapterNum")
            viewPager.currentItem = (chapterNum!!.toInt() - 1)
            pagePosition = (chapterNum.toInt() - 1)
            // The stored chapter stays one-based as received, so it has the same form as the value
            // written on page selection.
            preferencemanager.setChapterId(intent.getStringExtra("bookId")!!)
            preferencemanager.setChapter(chapterNum)
            preferencemanager.setChapterCount(chapterCount.toString())
            preferencemanager.setChapterName(intent.getStringExtra("bookName"))
            preferencemanager.setChapterNameEn(intent.getStringExtra("bookNameEn"))
        }

        pageViewModel.getSettings.observe(this@ChaptersActivity, Observer {
            appSettings = it
        })

        // Captured so this first observer updates the icon only while the pager is still on its
        // starting page.
        val firstPage = pagePosition
        pageViewModel.getBookmarkStatus(
            bookId,
            pagePosition.toString()
        ).observe(this, Observer {
            // Observers of pages no longer shown stay registered and re-emit on every bookmark change.
            if (firstPage != pagePosition) return@Observer
            if (it) {
                binding.bookmarkBtn.setImageResource(R.drawable.ic_bookmarked)
                bookmarked = true
            } else {
                binding.bookmarkBtn.setImageResource(R.drawable.ic_bookmark)
                bookmarked = false
            }
        })

        // The listener extends ViewPager2's callback class only to reuse its empty default
        // methods, and it implements ViewPager's interface so that it can be registered on this
        // ViewPager.
        @Suppress("OVERRIDE_DEPRECATION")
        (binding.viewPager.addOnPageChangeListener(object :
            ViewPager2.OnPageChangeCallback(),
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // pagePosition is updated before the new observer is registered, so observers left
                // from earlier pages see a mismatch and return.
                pagePosition = position
                pageViewModel.getBookmarkStatus(
                    bookId,
                    position.toString()
                ).observe(this@ChaptersActivity, Observer
                {
                    if (position != pagePosition) return@Observer
                    if (it) {
                        binding.bookmarkBtn.setImageResource(R.drawable.ic_bookmarked)
                        bookmarked = true
                    } else {
                        binding.bookmarkBtn.setImageResource(R.drawable.ic_bookmark)
                        bookmarked = false
                    }
                    // Preferences are written inside the observer, so the reading position is
                    // saved only once the status for the current page arrives. The chapter is
                    // stored one-based: position 4 becomes "5".
                    preferencemanager.setChapterId(intent.getStringExtra("bookId")!!)
                    preferencemanager.setChapter((pagePosition + 1).toString())
                    preferencemanager.setChapterCount(chapterCount.toString())
                    preferencemanager.setChapterName(intent.getStringExtra("bookName"))
                    preferencemanager.setChapterNameEn(intent.getStringExtra("bookNameEn"))
                })
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

        }))


        binding.title.text = intent.getStringExtra("bookName")
        binding.title2.text = intent.getStringExtra("bookNameEn")

        binding.bookmarkBtn.setOnClickListener {
            if (bookmarked) {
                // The delete is keyed by the book id and the zero-based page index, the same key
                // the status query uses, so the observer then sees false.
                lifecycleScope.launch {
                    pageViewModel.deleteBookmark(
                        intent.getStringExtra("bookId")!!,
                        pagePosition.toString()
                    )
                    Toast.makeText(this@ChaptersActivity, "Bookmark Removed", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                // The dialog is shown before its views are looked up because AlertDialog installs
                // its content view when first shown.
                val builder = AlertDialog.Builder(this).create()
                val view = layoutInflater.inflate(R.layout.dialog_bookmark_note, null)
                builder.setView(view)
                builder.show()
                builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val bookMarkEdtText = builder.findViewById<EditText>(R.id.bookmark_edttxt)
                val addBookMarkBtn = builder.findViewById<Button>(R.id.add_bkmrk_btn)!!
                val bookMarkCloseBtn = builder.findViewById<Button>(R.id.bkmrk_close_btn)!!
                addBookMarkBtn.setOnClickListener {
                    val bookmark = Bookmarks()
                    bookmark.chapterId = intent.getStringExtra("bookId")!!
                    // Stored zero-based, unlike the one-based chapter kept in preferences, so that
                    // getBookmarkStatus and deleteBookmark match it.
                    bookmark.chapterNum = pagePosition.toString()
                    bookmark.chapterName = intent.getStringExtra("bookName")
                    bookmark.chapterNameEn = intent.getStringExtra("bookNameEn")
                    bookmark.chapterCount = chapterCount.toString()
                    bookmark.note = bookMarkEdtText!!.text.toString()

                    lifecycleScope.launch {
                        pageViewModel.insertBookmark(bookmark)
                        Toast.makeText(
                            this@ChaptersActivity,
                            "Bookmarked",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // The dialog closes at once and does not wait for the insert coroutine; the
                    // toast appears after the insert returns.
                    builder.dismiss()
                }
                bookMarkCloseBtn.setOnClickListener {
                    builder.dismiss()
                }
            }
        }

        binding.styleBtn.setOnClickListener {
            startActivity(Intent(this@ChaptersActivity, StyleActivity::class.java))

        }

        binding.parallelReadingBtn.setOnClickListener {
            parallelReadingDialog()
        }
        // CLEAR_TOP removes activities above an existing BooksActivity, and finish() also closes
        // this screen, so Back does not return here.
        binding.booknameConatainer.setOnClickListener {
            startActivity(
                Intent(this@ChaptersActivity, BooksActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            finish()
        }

        binding.searchBtn.setOnClickListener {
            startActivity(Intent(this@ChaptersActivity, VerseSearchActivity::class.java))
        }
    }

    /**
     * Opens a radio-button dialog preset from appSettings.parallelReading; picking an option saves
     * the new value and closes the dialog.
     */
    fun parallelReadingDialog() {
        val parallelReadingDialog = AlertDialog.Builder(this).create()
        val inflater: LayoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val parallelReadingView =
            inflater.inflate(R.layout.dialog_parallel_reading, null)
        parallelReadingDialog.setView(parallelReadingView)
        parallelReadingDialog.show()
        parallelReadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val parallelReadingRdoGrp = parallelReadingView.findViewById<RadioGroup>(R.id.lang_rdo_grp)
        val spanishRdo = parallelReadingView.findViewById<RadioButton>(R.id.main_lang_rdo)
        val englishRdo = parallelReadingView.findViewById<RadioButton>(R.id.en_rdo)
        val bothRdo = parallelReadingView.findViewById<RadioButton>(R.id.both_rdo)

        appSettings.apply {
            // Values map as 0 to Spanish, 1 to both and 2 to English; any other value leaves no
            // button checked.
            when (appSettings.parallelReading) {
                0 -> { //spanish
                    spanishRdo.isChecked = true
                }
                1 -> { //both
                    bothRdo.isChecked = true
                }
                2 -> { //eng
                    englishRdo.isChecked = true
                }
            }

        }

        // The listener is attached after the preset check, so that preset does not trigger a save.
        // Each choice changes the shared appSettings object and passes it to updateSettings, which
        // lets the settings observer deliver the stored value back.
        parallelReadingRdoGrp.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.main_lang_rdo -> {
                    if (appSettings != null) {
                        lifecycleScope.launch {
                            appSettings.parallelReading = 0
                            pageViewModel.updateSettings(appSettings)
                        }
                    }
                    parallelReadingDialog.dismiss()
                }
                R.id.en_rdo -> {
                    lifecycleScope.launch {
                        appSettings.parallelReading = 2
                        pageViewModel.updateSettings(appSettings)
                    }
                    parallelReadingDialog.dismiss()
                }
                R.id.both_rdo -> {
                    lifecycleScope.launch {
                        appSettings.parallelReading = 1
                        pageViewModel.updateSettings(appSettings)
                    }
                    parallelReadingDialog.dismiss()
                }
            }
        }

    }

}
