/*
 * Callbacks through which the edit sheet reports each new value to the image editor: two text
 * sizes, brightness, typeface name, colour string and frame name.
 */
package com.cyvelio.spanishbible.imageEditor

interface ImageEditListener {
    fun onVerseFontSizeChangedListener(value: Int)
    fun onChapterFontSizeChangedListener(value: Int)
    fun onBrightnessChangedListener(value: Int)
    fun onFontStyleChangedListener(value: String)
    fun onFontColorListener(value: String)
    fun onFrameListener(value: String)
}
