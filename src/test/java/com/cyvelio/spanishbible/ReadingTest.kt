/*
 * Walks the reading path from the book lists to a chapter and its verses. It checks the settings
 * that shape how verses show, bookmarks kept per book and chapter page, and resuming the last
 * chapter. Tests open screens either through the app's taps or with a ChaptersActivity intent, and
 * read the app database back directly through q. read opens chapter n of the fourth new-testament
 * book, Juan, and verse waits for the first verse row of the shown page. Statics are reset after
 * each test.
 */
package com.cyvelio.spanishbible

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.cyvelio.spanishbible.chapters.ChaptersActivity
import com.cyvelio.spanishbible.chapters.VersesListAdapter
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.databinding.VersesListItemBinding
import com.cyvelio.spanishbible.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReadingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.get(app).openHelper.writableDatabase

    @After
    fun after() = resetStatics()

    /**
     * Each result row becomes one string of its columns joined by spaces, so checking a row is a
     * single string compare.
     */
    private fun q(sql: String) = db.query(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(" ") { c.getString(it) } else null }.toList()
    }

    private fun row(a: Activity, list: Int, pos: Int): RecyclerView.ViewHolder {
        val rv = a.findViewById<RecyclerView>(list)
        waitFor { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!
    }

    private fun tap(a: Activity, list: Int, pos: Int): Intent {
        row(a, list, pos).itemView.performClick()
        return next(a)
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun home() = launch(Intent(app, MainActivity::class.java))

    private fun books(home: Activity): Activity {
        click(home, R.id.books_btn)
        return launch(next(home))
    }

    private fun read(home: Activity, n: Int) =
        launch(tap(launch(tap(books(home), R.id.new_list, 3)), R.id.recycler_view, n - 1)) as ChaptersActivity

    /**
     * chapterCount is fixed at 3 whatever book is opened.
     */
    private fun open(id: String, n: String) = launch(
        Intent(app, ChaptersActivity::class.java).putExtra("bookId", id).putExtra("chapterNum", n).putExtra("chapterCount", "3")
    ) as ChaptersActivity

    private fun verse(a: ChaptersActivity): VersesListItemBinding {
        var h: VersesListAdapter.ViewHolder? = null
        waitFor {
            // FragmentPagerAdapter tags each page fragment with this switcher prefix, the pager's
            // id and the page's item id, so this finds the list of the shown page.
            h = a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:${a.binding.viewPager.currentItem}")
                ?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) as VersesListAdapter.ViewHolder?
            h != null
        }
        return h!!.binding
    }

    private fun icon(a: ChaptersActivity) = shadowOf(a.binding.bookmarkBtn.drawable).createdFromResId

    /**
     * The condition never holds, so this only lets the time given by 1 pass for the pager and
     * database work to finish.
     */
    private fun settle() = waitFor(1) { false }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    fun books() {
        // Touch mode is set before the books screen opens, as it is when a finger is in use, and
        // the screen must then open scrolled to the top.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val b = books(home())
        fun names(list: Int, pos: Int) = row(b, list, pos).itemView.run {
            findViewById<TextView>(R.id.book_name_txt).text.toString() + "/" + findViewById<TextView>(R.id.book_name_en_txt).text
        }
        assertEquals(39, b.findViewById<RecyclerView>(R.id.old_list).adapter!!.itemCount)
        assertEquals(27, b.findViewById<RecyclerView>(R.id.new_list).adapter!!.itemCount)
        assertEquals("Génesis/Genesis", names(R.id.old_list, 0))
        assertEquals("Apocalipsis/Revelation", names(R.id.new_list, 26))
        assertEquals(0, (b.findViewById<View>(R.id.back_btn).parent.parent as View).scrollY)
        val i = tap(b, R.id.new_list, 3)
        // Tapping the fourth new-testament book passes its id and its Spanish and English names to
        // the chapter numbers screen.
        assertEquals("ChapterNumbersActivity 43 Juan John", listOf(i.component!!.shortClassName.substringAfterLast('.'),
            i.getStringExtra("bookId"), i.getStringExtra("bookName"), i.getStringExtra("bookNameEn")).joinToString(" "))
    }

    @Test
    fun chapterNumbers() {
        val c = launch(tap(books(home()), R.id.new_list, 3))
        val a = launch(tap(c, R.id.recycler_view, 1)) as ChaptersActivity
        assertEquals(3, c.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // Tapping the second chapter passes chapterNum "2" and the book's count "3", and the pager
        // opens on page index 1 of 3 tabs.
        assertEquals("2 3 1 3", listOf(a.intent.getStringExtra("chapterNum"), a.intent.getStringExtra("chapterCount"),
            a.binding.viewPager.currentItem, a.binding.tabs.tabCount).joinToString(" "))
    }

    @Test
    fun read() {
        val v = verse(read(home(), 2))
        assertEquals("1", v.verseNumTxt.text)
        assertEquals("Y al tercer día hiciéronse unas bodas en Caná de Galilea; y estaba allí la madre de Jesús.", v.verseTxt.text)
        assertEquals("And the third day there was a marriage in Cana of Galilee; and the mother of Jesus was there:", v.verseEnTxt.text)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(v.verseTxt.visibility, v.verseEnTxt.visibility))
    }

    @Test
    fun languageAndStyle() {
        // parallelReading 0 leaves only the Spanish text. font2 maps to monospace, and size 24 is
        // in sp, so the expected pixels scale by scaledDensity.
        db.execSQL("UPDATE settings SET parallelReading = 0, fontStyle = 'font2', fontSize = '24', fontColor = '#FF0000', pageStyle = 3")
        val v = verse(open("1", "1"))
        assertEquals("En el principio crió Dios los cielos y la tierra.", v.verseTxt.text)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(v.verseTxt.visibility, v.verseEnTxt.visibility))
        assertEquals(Typeface.MONOSPACE, v.verseTxt.typeface)
        assertEquals(24f * app.resources.displayMetrics.scaledDensity, v.verseTxt.textSize)
        assertEquals(0xFFFF0000.toInt(), v.verseTxt.currentTextColor)
        assertEquals(0xFF303030.toInt(), (v.container.background as ColorDrawable).color)
    }

    @Test
    fun bookmark() {
        val a = read(home(), 1)
        // Paging forward and back before bookmarking checks that the bookmark follows the page
        // shown last, index 1, which is chapter 2.
        for (p in listOf(1, 2, 0, 2, 1)) { a.binding.viewPager.currentItem = p; settle() }
        click(a, R.id.bookmark_btn)
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.bookmark_edttxt).setText("boda")
        d.findViewById<Button>(R.id.add_bkmrk_btn).performClick()
        settle()
        // The stored chapterNum is the page index, so bookmarking chapter 2 stores "1". q joins
        // the four columns as book id, that index, book name and note.
        assertEquals(listOf("43 1 Juan boda"), q("SELECT chapterId, chapterNum, chapterName, note FROM bookmarks"))
        assertEquals(R.drawable.ic_bookmarked, icon(a))
        a.binding.viewPager.currentItem = 2; settle()
        assertEquals(R.drawable.ic_bookmark, icon(a))
        a.binding.viewPager.currentItem = 1; settle()
        assertEquals(R.drawable.ic_bookmarked, icon(a))
        // A second tap on a bookmarked page deletes the row and reports it in a toast.
        click(a, R.id.bookmark_btn); settle()
        assertEquals(listOf<String>(), q("SELECT * FROM bookmarks"))
        assertEquals(R.drawable.ic_bookmark, icon(a))
        assertEquals("Bookmark Removed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bookmarkPerBookAndChapter() {
        // A bookmark on book 43, page 1, lights the icon only for chapterNum "2" of that book;
        // other books and other chapters show the plain icon.
        db.execSQL("INSERT INTO bookmarks (chapterId, chapterNum) VALUES ('43', '1')")
        for ((id, n, r) in listOf(Triple("43", "2", R.drawable.ic_bookmarked), Triple("62", "2", R.drawable.ic_bookmark),
            Triple("43", "1", R.drawable.ic_bookmark))) {
            val a = open(id, n); settle()
            assertEquals(r, icon(a))
        }
    }

    @Test
    fun parallelReading() {
        val a = read(home(), 2)
        settle()
        click(a, R.id.parallel_reading_btn)
        // Picking English stores parallelReading 2 and hides the Spanish text.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.en_rdo).performClick()
        settle()
        assertEquals(listOf("2"), q("SELECT parallelReading FROM settings"))
        val v = verse(a)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(v.verseTxt.visibility, v.verseEnTxt.visibility))
    }

    @Test
    fun resume() {
        val h = home()
        click(h, R.id.resume_btn)
        // Before any chapter has been read there is nothing to resume.
        assertEquals("Not Available", ShadowToast.getTextOfLatestToast())
        read(h, 2)
        click(h, R.id.resume_btn)
        val a = launch(next(h)) as ChaptersActivity
        // After reading Juan 2, resume reopens the same book at page index 1 with its first verse.
        assertEquals("43 Juan 1", "${a.bookId} ${a.binding.title.text} ${a.binding.viewPager.currentItem}")
        assertEquals("Y al tercer día hiciéronse unas bodas en Caná de Galilea; y estaba allí la madre de Jesús.", verse(a).verseTxt.text)
    }
}
