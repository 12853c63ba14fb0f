/*
 * Stores a few strings in the private SharedPreferences file "spanishbible": a first-launch marker
 * and the book and chapter of the last reading place. Each getter reads its key afresh and gives
 * null until a value is stored. Each setter writes one key with apply, which updates memory at
 * once and writes to disk in the background.
 */
package com.cyvelio.spanishbible.misc

import android.content.Context

/** The app's small stored values: first launch and the last chapter read. */
class Preferencemanager(context: Context) {
    private val prefs = context.getSharedPreferences("spanishbible", Context.MODE_PRIVATE)

    fun getFirstTime(): String? = prefs.getString("firstTime", null)
    fun setFirstTime(value: String) = prefs.edit().putString("firstTime", value).apply()

    val chapterId: String? get() = prefs.getString("chapterId", null)
    val chapter: String? get() = prefs.getString("chapter", null)
    val chapterCount: String? get() = prefs.getString("chapterCount", null)
    val chapterName: String? get() = prefs.getString("chapterName", null)
    val chapterNameEn: String? get() = prefs.getString("chapterNameEn", null)

    /**
     * Passing null removes the key, so the matching getter returns null again.
     */
    fun setChapterId(value: String?) = prefs.edit().putString("chapterId", value).apply()
    fun setChapter(value: String?) = prefs.edit().putString("chapter", value).apply()
    fun setChapterCount(value: String?) = prefs.edit().putString("chapterCount", value).apply()
    fun setChapterName(value: String?) = prefs.edit().putString("chapterName", value).apply()
    fun setChapterNameEn(value: String?) = prefs.edit().putString("chapterNameEn", value).apply()
}
