/*
 * Holds the style screen's actions as suspend functions, one per control, all routed through save.
 * Each edits activity.settings in place and then hands that same object to
 * PageViewModel.updateSettings. Callers must therefore run them in a coroutine, and the activity's
 * copy already holds the change before the write finishes.
 */
package com.cyvelio.spanishbible.style

import android.widget.SeekBar
import com.cyvelio.spanishbible.database.AppSettings

/** Each helper changes the style screen's settings and saves them; the settings observer updates the preview. */
private suspend fun save(activity: StyleActivity, change: AppSettings.() -> Unit) {
    // Because the edit is in place, successive helpers build on each other's changes even before
    // the saved row is observed back.
    activity.settings.change()
    activity.pageViewModel.updateSettings(activity.settings)
}

/**
 * fontSize is stored as text: progress 18 becomes "18". The two spacing helpers keep the Int.
 */
suspend fun saveFontSize(activity: StyleActivity, seek: SeekBar) = save(activity) { fontSize = seek.progress.toString() }
suspend fun saveLetterSpacing(activity: StyleActivity, seek: SeekBar) = save(activity) { fontSpacing = seek.progress }
suspend fun saveLineSpacing(activity: StyleActivity, seek: SeekBar) = save(activity) { lineSpacing = seek.progress }

suspend fun fontStyle1Selected(activity: StyleActivity) = save(activity) { fontStyle = "font1" }
suspend fun fontStyle2Selected(activity: StyleActivity) = save(activity) { fontStyle = "font2" }
suspend fun fontStyle3Selected(activity: StyleActivity) = save(activity) { fontStyle = "font3" }
suspend fun fontStyle4Selected(activity: StyleActivity) = save(activity) { fontStyle = "font4" }
suspend fun fontStyle5Selected(activity: StyleActivity) = save(activity) { fontStyle = "font5" }
suspend fun fontStyle6Selected(activity: StyleActivity) = save(activity) { fontStyle = "font6" }

suspend fun color1Selected(activity: StyleActivity) = save(activity) { fontColor = "#ffffff" }
suspend fun color2Selected(activity: StyleActivity) = save(activity) { fontColor = "#757575" }
suspend fun color3Selected(activity: StyleActivity) = save(activity) { fontColor = "#242424" }
suspend fun color4Selected(activity: StyleActivity) = save(activity) { fontColor = "#FFBB86FC" }
suspend fun color5Selected(activity: StyleActivity) = save(activity) { fontColor = "#FF018786" }
suspend fun color6Selected(activity: StyleActivity) = save(activity) { fontColor = "#5a422a" }

/**
 * The mask drops the alpha byte, leaving six hex digits: 0xFF336699 gives "#336699", and a
 * negative Int still formats as exactly six digits.
 */
suspend fun colorWheelChanged(activity: StyleActivity, color: Int) =
    save(activity) { fontColor = String.format("#%06X", 0xFFFFFF and color) }

suspend fun template1Selected(activity: StyleActivity) = save(activity) { pageStyle = 1 }
suspend fun template2Selected(activity: StyleActivity) = save(activity) { pageStyle = 2 }
suspend fun template3Selected(activity: StyleActivity) = save(activity) { pageStyle = 3 }

/** Ads come back once the ad-free hours are over. */
suspend fun refreshAdTimer(activity: StyleActivity) = save(activity) {
    // Clearing adDate along with setting adStatus 1 leaves no old start time behind.
    adStatus = 1
    adDate = ""
}
