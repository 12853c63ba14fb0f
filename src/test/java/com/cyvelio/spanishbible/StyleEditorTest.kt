/*
 * Checks the style screen and the image editor reached from a chapter. chapter passes through the
 * launcher screen and opens the first chapter of the first old-testament book. row waits for a
 * list to lay out a child and returns the first one, and touch sends a single ACTION_DOWN at one
 * point. Style changes must show both in the preview and in the chapter's verse row, each image
 * tool must change the drawn image, and sheet values are parsed from strings. Statics are reset
 * after each test.
 */
package com.cyvelio.spanishbible

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.drawToBitmap
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.imageEditor.ImageEditBottomSheetDialogFragment as Sheet
import com.cyvelio.spanishbible.imageEditor.ImageEditorActivity
import com.cyvelio.spanishbible.style.StyleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StyleEditorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun touch(v: View, x: Float, y: Float = 0f) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x, y, 0))
    private fun row(v: ViewGroup) = waitFor { v.childCount > 0 }.let { v.getChildAt(0) }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @After
    fun tearDown() = resetStatics()

    private fun chapter(): Activity {
        val s = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val m = launch(next(s))
        m.click(R.id.books_btn)
        val b = launch(next(m))
        row(b.findViewById(R.id.old_list)).performClick()
        val n = launch(next(b))
        row(n.findViewById(R.id.recycler_view)).performClick()
        return launch(next(n))
    }

    @Test
    fun styleSavedPreviewedAndRead() {
        val c = chapter()
        val r = row(c.findViewById(R.id.recycler_view))
        c.click(R.id.style_btn)
        val b = (launch(next(c)) as StyleActivity).binding
        val v = b.verseTxt
        // Progress 18 shows that the stored settings have been loaded into the screen before
        // anything is changed.
        waitFor { b.fontSizeSeekbar.progress == 18 }
        // An x of 1e4 lies past the right edge of any view on this 720-pixel-wide screen, at the
        // wheel's vertical middle, and the test expects pure red there.
        touch(b.colorWheel, 1e4f, b.colorWheel.height / 2f)
        assertTrue(waitFor { v.currentTextColor == Color.RED })
        for (sb in listOf(b.fontSizeSeekbar, b.letterSpacingSeekbar)) {
            sb.progress = 24
            // Setting progress in code does not call onStopTrackingTouch, so it is called by hand
            // for the change to take effect.
            shadowOf(sb).onSeekBarChangeListener.onStopTrackingTouch(sb)
        }
        b.fontStyle2.performClick()
        b.color3.performClick()
        b.template2.performClick()
        val dark = Color.parseColor("#242424")
        assertTrue(waitFor { v.currentTextColor == dark && v.letterSpacing == 1f && v.typeface == Typeface.MONOSPACE })
        // Size 24 at this xhdpi density of 2 gives 48 pixels.
        assertEquals(48f, v.textSize)
        val t = r.findViewById<TextView>(R.id.verse_txt)
        // The chapter's verse row, still alive behind the style screen, must take on the new size
        // and color.
        assertTrue(waitFor { t.textSize == 48f && t.currentTextColor == dark })
        assertEquals(Color.parseColor("#F5E9D0"), (r.background as ColorDrawable).color)
        touch(b.wheelSeekbar, 1e4f)
        assertTrue(waitFor { v.currentTextColor == Color.BLACK })
    }

    /**
     * Idling after the click lets the sheet fragment be added before it is looked up by its tag.
     */
    private fun sheet(a: ImageEditorActivity, btn: View, type: String) =
        btn.performClick().let { idle(); (a.supportFragmentManager.findFragmentByTag(type) as Sheet).binding }

    @Test
    fun imageToolsAndShare() {
        val c = chapter()
        row(c.findViewById(R.id.recycler_view)).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.create_img_btn).performClick()
        val a = launch(next(c)) as ImageEditorActivity
        val e = a.binding
        // Draws the image, runs f and idles the looper, then draws again, failing if the two
        // bitmaps match.
        val changes = { f: () -> Unit ->
            val p = e.imageContainer.drawToBitmap()
            f(); idle()
            assertFalse(p.sameAs(e.imageContainer.drawToBitmap()))
        }
        val s = sheet(a, e.fontSizeBtn, "fontSize")
        assertEquals(20, s.seekbar.progress)
        assertEquals(16, s.seekbar2.progress)
        changes { s.seekbar.progress = 30 }
        changes { s.seekbar2.progress = 30 }
        changes { sheet(a, e.brightnessBtn, "brightness").brightnessSeekbar.progress = 80 }
        changes { sheet(a, e.fontStyleBtn, "fontStyle").fontStyle2.performClick() }
        val k = sheet(a, e.colorBtn, "color")
        changes { k.color3.performClick() }
        changes { touch(k.colorWheel, 1e4f) }
        changes { touch(k.wheelSeekbar, 1e4f) }
        changes { sheet(a, e.frameBtn, "frame").frame3.performClick() }
        e.shareBtn.performClick()
        // A PNG file begins with one byte followed by the letters PNG, so bytes 1 to 3 show that
        // the shared image was written as PNG.
        assertEquals("PNG", String(File(a.cacheDir, "images/image.png").readBytes(), 1, 3))
        val send = next(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
    }

    @Test
    fun sheetValueFormats() {
        val i = Intent(app, ImageEditorActivity::class.java).putExtra("verses", Verses())
        val a = launch(i) as ImageEditorActivity
        val show = { v: String, t: String -> Sheet.newInstance(v, t).also { it.show(a.supportFragmentManager, v); idle() }.binding }
        // The value "7#45" is split at # into the two seekbars; with no second part the sheet
        // throws IndexOutOfBoundsException.
        val s = show("7#45", "fontSize")
        assertEquals(7, s.seekbar.progress)
        assertEquals(45, s.seekbar2.progress)
        assertThrows(IndexOutOfBoundsException::class.java) { show("7", "fontSize") }
        val bg = { v: View -> shadowOf(v.background).createdFromResId }
        assertEquals(R.drawable.circle_green, bg(show("#242424", "color").color3))
        assertEquals(R.drawable.circle_grey, bg(show("#FFFFFF", "color").color1))
    }
}
