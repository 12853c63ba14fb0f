/*
 * Gives the reading screens one place to read and write data. Spanish verses, bookmarks and
 * settings come from AppDatabase, and English verses come from AppDatabase2. Reads return LiveData
 * or paging sources straight from the repositories. Writes are suspend functions that callers run
 * in a coroutine. The MutableLiveData fields hold screen state that is set from outside: the
 * current page index and book, and style values for the style screen.
 */
package com.cyvelio.spanishbible.chapters

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.database.AppDatabase2
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.database.Bookmarks
import com.cyvelio.spanishbible.database.BookmarksRepository
import com.cyvelio.spanishbible.database.SettingsRepository
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.database.VersesRepository

/** Verses, bookmarks and reading settings for the reader, the verse sheet and the style screen. */
class PageViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The two verse repositories open different database files, so getVerses and getVersesEn run
     * the same query on separate tables.
     */
    private val repository = VersesRepository(AppDatabase.get(application).versesDao())
    private val repositoryEn = VersesRepository(AppDatabase2.get(application).versesDao())
    private val bookmarksRepository = BookmarksRepository(AppDatabase.get(application).bookmarksDao())
    private val settingsRepository = SettingsRepository(AppDatabase.get(application).settingsDao())

    val index = MutableLiveData<Int>()
    val bookId = MutableLiveData<String>()
    /**
     * The value is null until Room's first query finishes, and it stays null if the settings table
     * is empty. VersesListAdapter falls back to a default AppSettings in that case.
     */
    val getSettings: LiveData<AppSettings> = settingsRepository.getSettings()

    // Read by activity_style's bindings and by the reader.
    val fontStyle = MutableLiveData<String?>()
    val fontColor = MutableLiveData<String?>()
    /**
     * Starts at 0f rather than null, unlike fontStyle and fontColor, so its observers get a number
     * at once.
     */
    val letterSpace = MutableLiveData(0f)
    val lineSpace = MutableLiveData(0f)

    /**
     * setValue notifies active observers at once. An observer of index therefore runs while bookId
     * still holds the old id, because bookId is set on the next line. It must be called on the
     * main thread.
     */
    fun setIndex(index: Int, id: String) {
        this.index.value = index
        bookId.value = id
    }

    fun getVerses(bookId: String, chapter: String) = repository.getVerses(bookId, chapter)
    fun getVersesEn(bookId: String, chapter: String) = repositoryEn.getVerses(bookId, chapter)
    fun getChapterCount(bookId: String) = repository.getChapterCount(bookId)
    fun searchVerses(text: String) = repository.searchVerses(text)
    fun getBookmarkStatus(bookId: String, chapterNum: String) = bookmarksRepository.getBookmarkStatus(bookId, chapterNum)

    suspend fun insertSettings(settings: AppSettings) = settingsRepository.insert(settings)
    suspend fun updateSettings(settings: AppSettings) = settingsRepository.update(settings)
    suspend fun insertBookmark(bookmark: Bookmarks) = bookmarksRepository.insert(bookmark)
    suspend fun deleteBookmark(bookId: String, chapterNum: String) = bookmarksRepository.delete(bookId, chapterNum)
    suspend fun updateVerse(verse: Verses) = repository.update(verse)
}
