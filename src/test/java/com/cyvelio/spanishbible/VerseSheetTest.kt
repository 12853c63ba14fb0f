/*
 * Exercises the verse bottom sheet under Robolectric, opened from John 3 in ChaptersActivity or
 * from verse search, and reads each button's effect back from the databases, the clipboard,
 * started intents, icon pixels and the local message server. A test launches the chapter with
 * chapter(), opens a row's sheet with sheet() or open(), clicks one button, then checks the result
 * through v(), clip(), shared() or next(). The sheet is reopened for every button, and sheet()
 * clicks only once the list matches the database, so each sheet shows the state just written.
 */
package com.cyvelio.spanishbible

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.chapters.AddNoteActivity
import com.cyvelio.spanishbible.chapters.ChaptersActivity
import com.cyvelio.spanishbible.chapters.VerseBottomSheetDialogFragment
import com.cyvelio.spanishbible.chapters.ui.main.ChapterFragment
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.database.AppDatabase2
import com.cyvelio.spanishbible.search.VerseSearchActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Native graphics let px() read real pixel colours from the icons' bitmaps.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VerseSheetTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: ChaptersActivity
    /**
     * Footer that ends every copied and shared text; its leading newline puts it straight after
     * the last reference line.
     */
    private val end = "\n Shared Via *Santa Biblia App*\nGet the app from your app store"

    @After fun done() = resetStatics()

    private fun chapter() {
        a = launch(Intent(app, ChaptersActivity::class.java).putExtra("bookId", "43").putExtra("bookName", "Juan")
            .putExtra("bookNameEn", "John").putExtra("chapterNum", "3").putExtra("chapterCount", "3")) as ChaptersActivity
    }

    /**
     * Waits for any earlier sheet tagged TAG to go, for ready() and for the row to be laid out,
     * then clicks the row and waits until the new sheet is resumed so that its binding exists.
     */
    private fun open(rv: RecyclerView, fm: FragmentManager, row: Int, ready: () -> Boolean = { true }) = run {
        waitFor { fm.findFragmentByTag("TAG") == null && ready() && rv.findViewHolderForAdapterPosition(row) != null }
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        waitFor { fm.findFragmentByTag("TAG")?.isResumed == true }
        (fm.findFragmentByTag("TAG") as VerseBottomSheetDialogFragment).binding
    }

    /**
     * FragmentPagerAdapter gives the page at position 2 this tag.
     */
    private fun sheet(row: Int = 0) = (a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:2") as ChapterFragment).run {
        open(binding.recyclerView, childFragmentManager, row) {
            // Matches when the first row shows the database state: SQLite printf prints NULL as
            // empty and the Kotlin side drops "null", so favorite 1, highlight 1 and no comment
            // give "1 1 " on both sides.
            adapter.currentList.getOrNull(0)?.run { "$favorite $highlight $comment".replace("null", "") } == v("printf('%s %s %s',favorite,highlight,comment)")
        }
    }

    private fun db(en: Boolean = false) = (if (en) AppDatabase2.get(app) else AppDatabase.get(app)).openHelper.writableDatabase

    /**
     * Reads one SQL expression for John 3:1 from the first database as text, and gives null when
     * the expression is NULL.
     */
    private fun v(c: String) = db().query("SELECT $c FROM verses WHERE id='43' AND chapterNum='3' AND verseNum='1'").use { it.moveToFirst(); it.getString(0) }

    /**
     * For each icon, the hex ARGB of the pixel at mid-width, a fifth of the way down, or an empty
     * slot for a drawable that is not a bitmap.
     */
    private fun px(vararg v: ImageView) = v.joinToString(" ") { (it.drawable as? BitmapDrawable)?.bitmap?.run { "%x".format(getPixel(width / 2, height / 5)) } ?: "" }

    /**
     * Fills name, email, place and message in that order, empties the fields past the given
     * strings, submits, and returns the dialog so its errors can be read.
     */
    private fun form(vararg t: String) = ShadowDialog.getLatestDialog().apply {
        listOf(R.id.report_user_name, R.id.report_user_email, R.id.report_user_place, R.id.report_txt).forEachIndexed { i, id -> findViewById<EditText>(id).setText(t.getOrNull(i)) }
        findViewById<View>(R.id.submit_btn).performClick()
    }

    /**
     * The text sits in the chooser's wrapped intent; next() removes the intent it returns, so each
     * share is read once.
     */
    private fun shared() = next(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

    @Test fun favourite() {
        chapter()
        // Dates are stored in milliseconds, so t bounds them to this test.
        val t = System.currentTimeMillis()
        with(sheet()) {
            assertEquals(View.INVISIBLE, linearLayout5.visibility)
            favoriteBtn.performClick()
        }
        sheet().highlightBtn.performClick()
        with(sheet()) {
            assertEquals("1 1", v("favorite||' '||highlight"))
            assertTrue(v("min(favoriteDate,highlightDate)").toLong() >= t)
            assertTrue(waitFor { px(favoriteBtn, highlightBtn) == "ffe53935 ffffb300" })
            favoriteBtn.performClick()
        }
        sheet().highlightBtn.performClick()
        with(sheet()) {
            // Unmarking stores empty dates rather than NULL; a NULL date would make the
            // concatenation NULL and v() would return null.
            assertEquals("0 0  ", v("favorite||' '||highlight||' '||favoriteDate||' '||highlightDate"))
            assertEquals("ff9e9e9e ff9e9e9e", px(favoriteBtn, highlightBtn))
        }
    }

    private val copied = "Y había un hombre de los Fariseos que se llamaba Nicodemo, príncipe de los Judíos.\n( Juan 3 : 1 )\n" +
        "There was a man of the Pharisees, named Nicodemus, a ruler of the Jews:\n( John 3 : 1 )$end"

    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text

    @Test fun copy() {
        chapter()
        sheet().copyBtn.performClick()
        assertEquals(copied, clip())
        assertEquals(copied, shared())
    }

    @Test fun shareRules() {
        // Edited before chapter() so the list loads the new text. The shares expect tags,
        // bracketed markers and outer spaces removed, and verse 2, whose English text is empty,
        // loses the English text and reference.
        db().execSQL("UPDATE verses SET verse=' <i>Dios</i> es [a]amor '")
        db(true).execSQL("UPDATE verses SET verse=CASE verseNum WHEN '1' THEN '<b>God</b> is love[1]' ELSE '' END")
        chapter()
        sheet().shareBtn.performClick()
        assertEquals("Dios es amor\n( Juan 3 : 1 )\nGod is love\n( John 3 : 1 )$end", shared())
        sheet(1).shareBtn.performClick()
        assertEquals("Dios es amor\n( Juan 3 : 2 )\n$end", shared())
    }

    @Test fun openChapter() {
        chapter()
        a.binding.searchBtn.performClick()
        val f = launch(next(a)) as VerseSearchActivity
        f.binding.searchEdttxt.setText("Nicodemo")
        f.binding.searchBtn.performClick()
        open(f.binding.recyclerView, f.supportFragmentManager, 0).copyBtn.performClick()
        assertEquals(copied, clip())
        // Discards the chooser that the copy started, so the later next(f) gets the open-chapter
        // intent.
        next(f)
        val s = open(f.binding.recyclerView, f.supportFragmentManager, 0)
        // linearLayout5 is visible in search results and, as favourite() checks, invisible in a
        // chapter.
        assertEquals(View.VISIBLE, s.linearLayout5.visibility)
        s.openChapterBtn.performClick()
        waitFor { f.supportFragmentManager.fragments.isEmpty() }
        val i = next(f)
        assertEquals("43 Juan John 3 3", listOf("bookId", "bookName", "bookNameEn", "chapterNum", "chapterCount").joinToString(" ") { i.getStringExtra(it)!! })
        assertEquals("John", (launch(i) as ChaptersActivity).binding.title2.text)
    }

    @Test fun report() {
        val server = startServer()
        chapter()
        val b = sheet()
        b.reportErrorBtn.performClick()
        form("Ana", "a@b.es", "Lima", "Mal")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Message Submitted Successfully" })
        // The columns run language, name, place, email, message, type, verse reference.
        assertEquals("spanish\tAna\tLima\ta@b.es\tMal\terror\tJuan 3 : 1", File("target/messages.tsv").readLines().last())
        val n = File("target/messages.tsv").readLines().size
        b.reportErrorBtn.performClick()
        form("Ana", "a@b.es", "Lima", "Otra")
        val progress = ShadowDialog.getLatestDialog()
        // Closes the sheet while the second request is still pending; the message must still be
        // stored.
        FragmentManager.findFragment<VerseBottomSheetDialogFragment>(b.root).run { dismiss(); parentFragmentManager.executePendingTransactions() }
        assertTrue(waitFor { !progress.isShowing }) // the answer comes after the sheet has closed
        assertEquals(n + 1, File("target/messages.tsv").readLines().size)
        server.stop(0)
    }

    @Test fun reportChecks() {
        chapter()
        sheet().reportErrorBtn.performClick()
        // Round i fills the first i fields with "ab" and resubmits the same dialog; the expected
        // error is on field i, with i+1 errors shown in all.
        assertEquals(listOf("1 Please enter your name", "2 Please enter a valid email", "3 Please enter a valid place", "4 Please enter a your request"), (0..3).map { i ->
            val d = form(*Array(i) { "ab" })
            val h = listOf(R.id.report_user_name_hint, R.id.report_user_email_hint, R.id.report_user_place_hint, R.id.message_hint)
                .map { d.findViewById<TextInputLayout>(it).error }
            "${h.count { it != null }} ${h[i]}"
        })
    }

    @Test fun note() {
        chapter()
        sheet().addNoteBtn.performClick()
        val n = launch(next(a)) as AddNoteActivity
        assertEquals("Juan 3 : 1", n.binding.titleTxt.text.toString())
        n.binding.noteEdttxt.setText("Nota")
        n.binding.saveBtn.performClick()
        // The note must be written before the comment column is read.
        waitFor { n.isFinishing }
        assertEquals("Nota", v("comment"))
        val s = sheet()
        assertTrue(waitFor { px(s.addNoteBtn) == "ff1e88e5" })
    }
}
