/*
 * Data-binding setters that apply the saved reading style to a TextView's color, typeface and line
 * spacing, with typefaceFor mapping the stored style names.
 */
package com.cyvelio.spanishbible.style

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import androidx.databinding.BindingAdapter

/** The typeface of a stored font style: "font1"–"font6", anything else the default. */
fun typefaceFor(style: String?): Typeface = when (style) {
    "font1" -> Typeface.SERIF
    "font2" -> Typeface.MONOSPACE
    "font3" -> Typeface.SANS_SERIF
    "font4" -> Typeface.create("sans-serif-condensed", Typeface.NORMAL)
    "font5" -> Typeface.create("cursive", Typeface.NORMAL)
    "font6" -> Typeface.create("casual", Typeface.NORMAL)
    else -> Typeface.DEFAULT
}

@BindingAdapter("fontColor")
fun setFontColor(view: TextView, color: String?) {
    // Null or empty keeps the current color. Any other string must parse with Color.parseColor,
    // such as "#RRGGBB", or the call throws.
    if (!color.isNullOrEmpty()) view.setTextColor(Color.parseColor(color))
}

@BindingAdapter("fontStyle")
fun setFontStyle(view: TextView, style: String?) {
    view.typeface = typefaceFor(style)
}

@BindingAdapter("lineSpace")
fun setLineSpace(view: TextView, space: Float?) {
    // Adds space pixels between lines with multiplier 1, so null means no extra spacing.
    view.setLineSpacing(space ?: 0f, 1f)
}
