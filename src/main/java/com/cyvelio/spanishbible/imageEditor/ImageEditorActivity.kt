/*
 * Builds a shareable picture of one verse. The text and reference from the "verses" extra are laid
 * over a background. Each style value is kept in a field and applied by its listener method. The
 * buttons open an edit sheet seeded with the current value, and the sheet calls the listener back.
 * Sharing draws imageContainer to a bitmap, saves it as a PNG in the cache, and sends it through a
 * FileProvider URI.
 */
package com.cyvelio.spanishbible.imageEditor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import androidx.databinding.DataBindingUtil
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.ActivityImageEditorBinding
import com.cyvelio.spanishbible.style.typefaceFor
import java.io.File
import java.io.FileOutputStream

class ImageEditorActivity : AppCompatActivity(), ImageEditListener {
    lateinit var binding: ActivityImageEditorBinding
    /**
     * These starting values are the ones applied in onCreate and passed to the sheet on first
     * open.
     */
    var verseSize = 20
    var chapterSize = 16
    var brightness = 50
    var fontStyle = "font1"
    var fontColor = "#ffffff"
    var frame = "frame1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_image_editor)
        val verse = intent.getSerializableExtra("verses") as Verses
        binding.verseTxt.text = verse.verse
        binding.chapterTxt.text = "${verse.chapterName} ${verse.chapterNum} : ${verse.verseNum}"
        // Each listener is called once with its field's value, so the views match the fields
        // before any sheet is shown.
        onVerseFontSizeChangedListener(verseSize)
        onChapterFontSizeChangedListener(chapterSize)
        onBrightnessChangedListener(brightness)
        onFontStyleChangedListener(fontStyle)
        onFontColorListener(fontColor)
        onFrameListener(frame)

        binding.backBtn.setOnClickListener { finish() }
        // Both sizes go in one string, verse first: the defaults give "20#16".
        binding.fontSizeBtn.setOnClickListener { openSheet("$verseSize#$chapterSize", "fontSize") }
        binding.brightnessBtn.setOnClickListener { openSheet(brightness.toString(), "brightness") }
        binding.fontStyleBtn.setOnClickListener { openSheet(fontStyle, "fontStyle") }
        binding.colorBtn.setOnClickListener { openSheet(fontColor, "color") }
        binding.frameBtn.setOnClickListener { openSheet(frame, "frame") }
        binding.shareBtn.setOnClickListener {
            try {
                // drawToBitmap throws if the container has not been laid out yet. The exception is
                // only printed, so nothing is shared.
                shareImg(binding.imageContainer.drawToBitmap())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openSheet(value: String, type: String) {
        ImageEditBottomSheetDialogFragment.newInstance(value, type).show(supportFragmentManager, type)
    }

    fun shareImg(bitmap: Bitmap) {
        val folder = File(cacheDir, "images")
        folder.mkdirs()
        val file = File(folder, "image.png")
        // Each share writes over the same file in the cache.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws IllegalArgumentException unless the authority matches a
        // FileProvider declared in the manifest whose paths cover cache/images.
        val uri = FileProvider.getUriForFile(this, "com.example.italianbible.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            // Lets the chosen app read the content URI without storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(uri, "image/png")
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        startActivity(Intent.createChooser(intent, "Choose an app"))
    }

    override fun onVerseFontSizeChangedListener(value: Int) {
        verseSize = value
        binding.verseTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, value.toFloat())
    }

    override fun onChapterFontSizeChangedListener(value: Int) {
        chapterSize = value
        binding.chapterTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, value.toFloat())
    }

    // 50 leaves the picture as it is; 0 is black and 100 twice as bright.
    override fun onBrightnessChangedListener(value: Int) {
        brightness = value
        // The value scales red, green and blue alike and leaves alpha at 1: 25 gives 0.5, which
        // halves each channel.
        val scale = value / 50f
        binding.backgroundImg.colorFilter =
            ColorMatrixColorFilter(ColorMatrix().apply { setScale(scale, scale, scale, 1f) })
    }

    override fun onFontStyleChangedListener(value: String) {
        fontStyle = value
        binding.verseTxt.typeface = typefaceFor(value)
        binding.chapterTxt.typeface = typefaceFor(value)
    }

    override fun onFontColorListener(value: String) {
        fontColor = value
        // Color.parseColor throws IllegalArgumentException on text it cannot read, such as a
        // missing '#'.
        binding.verseTxt.setTextColor(Color.parseColor(value))
        binding.chapterTxt.setTextColor(Color.parseColor(value))
    }

    // Each frame is a border of its own width and colour around the picture.
    override fun onFrameListener(value: String) {
        frame = value
        // Any name other than frame2, frame3 or frame4 means no border and a transparent
        // background.
        val (width, color) = when (value) {
            "frame2" -> 8 to Color.WHITE
            "frame3" -> 16 to Color.BLACK
            "frame4" -> 24 to Color.parseColor("#5a422a")
            else -> 0 to Color.TRANSPARENT
        }
        // Widths are in dp: 8 dp at a density of 2 gives 16 px of padding on each side, which
        // shows the background colour as the border.
        val px = (width * resources.displayMetrics.density).toInt()
        binding.imageContainer.setPadding(px, px, px, px)
        binding.imageContainer.setBackgroundColor(color)
    }
}
