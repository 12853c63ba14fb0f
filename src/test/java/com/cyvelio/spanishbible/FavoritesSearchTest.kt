/*
 * Checks three things on the favorites and search screens: marks made through the app's own taps
 * land under the right favorites tabs, rows written straight to the database list in order, and
 * search finds verses by a word. rows waits until a list counts and has bound n rows, sheet opens
 * a row's dialog, and tabs returns a function that pages to one tab and hands back its list.
 * Statics are reset after each test.
 */
package com.cyvelio.spanishbible

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.chapters.ChaptersActivity
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.ui.MainActivity
import com.cyvelio.spanishbible.ui.favorites.FavoritesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class FavoritesSearchTest {
    private val app = RuntimeEnvironment.getApplication()

    private val dialog get() = ShadowDialog.getLatestDialog()

    @After fun reset() = resetStatics()

    private fun start(): MainActivity {
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return launch(next(splash)) as MainActivity
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun rows(rv: RecyclerView, n: Int): List<View> {
        // Waiting also for the holder at the last position makes sure every row is bound, not just
        // counted. With n of 0 only the count is checked, which is how the searches below assert
        // an empty result.
        waitFor { rv.adapter?.itemCount == n && (n == 0 || rv.findViewHolderForAdapterPosition(n - 1) != null) }
        assertEquals(n, rv.adapter?.itemCount)
        return (0 until n).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun titles(rv: RecyclerView, n: Int) = rows(rv, n).map { it.text(R.id.title_txt) }

    private fun sheet(row: View): View {
        // The dialog shown before the click is kept so the wait can tell when a new one has
        // replaced it.
        val old = dialog
        row.performClick()
        waitFor { dialog != old }
        return dialog.window!!.decorView
    }

    private fun tabs(main: MainActivity): (Int) -> RecyclerView {
        main.binding.navView.selectedItemId = R.id.navigation_favorites
        waitFor { true }
        val pager = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as FavoritesFragment).binding.viewpager
        return { i ->
            pager.setCurrentItem(i, false)
            // FragmentStateAdapter tags its page fragments "f" plus the item id, which by default
            // is the position. The page's view may only exist once the pager has settled.
            waitFor { main.supportFragmentManager.findFragmentByTag("f$i")?.view != null }
            main.supportFragmentManager.findFragmentByTag("f$i")!!.view as RecyclerView
        }
    }

    @Test
    fun markedVersesShowUnderTheirTabs() {
        val main = start()
        main.click(R.id.books_btn)
        val books = launch(next(main))
        rows(books.findViewById(R.id.old_list), 39)[0].performClick()
        val numbers = launch(next(books))
        rows(numbers.findViewById(R.id.recycler_view), 2)[1].performClick()
        val chapters = launch(next(numbers)) as ChaptersActivity
        // Only the chapter pager's shown page has userVisibleHint set, so this picks the list of
        // the open chapter, Génesis 2.
        val verses = chapters.supportFragmentManager.fragments.first { it.userVisibleHint }.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows 0, 1 and 2 get a favorite, a highlight and a note, so verses 1 to 3 are each marked
        // once. The wait lets each sheet close before the next row is tapped.
        for ((i, b) in listOf(R.id.favorite_btn, R.id.highlight_btn, R.id.add_note_btn).withIndex()) {
            sheet(rows(verses, 4)[i]).findViewById<View>(b).performClick()
            waitFor { !dialog.isShowing }
        }
        // The note button started the note screen, so that screen's intent is read from the
        // chapter screen.
        val note = launch(next(chapters))
        note.findViewById<EditText>(R.id.note_edttxt).setText("nota")
        note.click(R.id.save_btn)
        chapters.click(R.id.bookmark_btn)
        dialog.findViewById<EditText>(R.id.bookmark_edttxt).setText("marca")
        dialog.findViewById<View>(R.id.add_bkmrk_btn).performClick()
        waitFor { chapters.bookmarked && note.isFinishing }

        val tab = tabs(main)
        // Tabs 0 to 3 hold favorites, bookmarks, highlights and notes. The bookmark names only the
        // chapter, while the others name the verse.
        assertEquals(listOf("Génesis 2 : 1", "Génesis 2", "Génesis 2 : 2", "Génesis 2 : 3"), (0..3).map { titles(tab(it), 1)[0] })
        val noted = rows(tab(3), 1)[0]
        assertEquals("nota", noted.text(R.id.note_txt))
        assertEquals(View.VISIBLE, sheet(noted).findViewById<View>(R.id.linearLayout5).visibility)
        val marked = rows(tab(1), 1)[0]
        assertEquals("marca", marked.text(R.id.note_txt))
        marked.performClick()
        val opened = launch(next(main)) as ChaptersActivity
        // Tapping the bookmark row opens the chapter screen on page index 1, the second chapter,
        // with its bookmark shown.
        assertEquals(true, waitFor { opened.bookmarked })
        assertEquals(1, opened.binding.viewPager.currentItem)
    }

    @Test
    fun listsHoldTheirMarkedVerses() {
        // For verseKey below 6, odd keys become favorites and even keys highlights, each dated by
        // its key; key 3 gets note 'n' and key 4 an empty note. The expected titles list favorites
        // newest first (keys 5, 3, 1, where key 5 is Génesis 2 : 1) and highlights as 4 then 2.
        // Only key 3 is listed under notes, so an empty note is not shown.
        AppDatabase.get(app).openHelper.writableDatabase.execSQL(
            "UPDATE verses SET favorite = verseKey % 2, highlight = 1 - verseKey % 2, favoriteDate = verseKey, highlightDate = verseKey, comment = CASE verseKey WHEN 3 THEN 'n' WHEN 4 THEN '' END WHERE verseKey < 6"
        )
        val tab = tabs(start())
        assertEquals(listOf("Génesis 2 : 1", "Génesis 1 : 3", "Génesis 1 : 1"), titles(tab(0), 3))
        assertEquals(listOf("Génesis 1 : 4", "Génesis 1 : 2"), titles(tab(2), 2))
        assertEquals(listOf("Génesis 1 : 3"), titles(tab(3), 1))
    }

    @Test
    fun searchListsVersesWithTheWord() {
        val main = start()
        main.click(R.id.search_btn)
        val search = launch(next(main))
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        val field = search.findViewById<EditText>(R.id.search_edttxt)
        field.setText("luz")
        search.click(R.id.search_btn)
        assertEquals(listOf("Génesis 1 : 3", "Génesis 1 : 4", "Juan 1 : 4"), titles(list, 3))
        val s = sheet(rows(list, 3)[2])
        assertEquals("Juan 1 : 4", s.text(R.id.title_txt))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.linearLayout5).visibility)
        // An unknown word and a word with a quote both end in an empty list, this time submitted
        // through the keyboard search action.
        for (w in listOf("xyzzy", "luz'")) {
            field.setText(w)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            rows(list, 0)
        }
    }
}
