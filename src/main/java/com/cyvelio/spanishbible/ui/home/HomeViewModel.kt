/*
 * Gives the home screen its stored settings and the daily verse kept for a day number, both as
 * LiveData from AppDatabase's DAOs. It also offers suspend calls that write them back from a
 * coroutine.
 */
package com.cyvelio.spanishbible.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.database.DailyVerse
import com.cyvelio.spanishbible.database.SettingsRepository

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsRepository = SettingsRepository(AppDatabase.get(application).settingsDao())
    private val dailyVerseDao = AppDatabase.get(application).dailyVerseDao()

    val getSettings: LiveData<AppSettings> = settingsRepository.getSettings()

    suspend fun updateSettings(settings: AppSettings) = settingsRepository.update(settings)

    /**
     * Builds the DailyVerse row keyed by day, with verse and chapter as given; null is allowed for
     * both.
     */
    suspend fun updateDailyVerse(verse: String?, chapter: String?, day: Int) =
        dailyVerseDao.insert(DailyVerse(day, verse, chapter))

    fun getDailyVerse(day: Int): LiveData<DailyVerse> = dailyVerseDao.getDailyVerse(day)
}
