/*
 * Gives the favorites screens their data through repositories built over AppDatabase (verses,
 * bookmarks and settings) and AppDatabase2 (verses). The lists are exposed as paged LiveData, and
 * writes are suspend functions that pass straight through to a repository. Every paged list uses
 * the same paging config: pages of 25 items, no placeholders, and at most 200 loaded items kept.
 * Each get call for a paged list builds a new LiveData, so a caller should keep the one it
 * observes. Settings are loaded once per view model into getSettings.
 */
package com.cyvelio.spanishbible.ui.favorites

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.Config
import androidx.paging.toLiveData

import com.cyvelio.spanishbible.database.AppDatabase
import com.cyvelio.spanishbible.database.AppDatabase2
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.database.Bookmarks
import com.cyvelio.spanishbible.database.BookmarksRepository
import com.cyvelio.spanishbible.database.SettingsRepository
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.database.VersesRepository

class FavoritesViewModel(application: Application) : AndroidViewModel(application) {

    private val versesDao = AppDatabase.get(application).versesDao()
    private val repository: VersesRepository = VersesRepository(versesDao)

    private val bookmarksDao = AppDatabase.get(application).bookmarksDao()
    private val bookmarksRepository: BookmarksRepository = BookmarksRepository(bookmarksDao)

    private val versesDaoEn = AppDatabase2.get(application).versesDao()
    private val repositoryEn: VersesRepository = VersesRepository(versesDaoEn)

    private val settingsDao = AppDatabase.get(application).settingsDao()
    private val settingsRepository: SettingsRepository = SettingsRepository(settingsDao)
    /**
     * Created once when the view model is built, and shared by every observer such as
     * FavoritesFragment.
     */
    var getSettings: LiveData<AppSettings> = settingsRepository.getSettings()

    /**
     * maxSize 200 keeps about 8 pages of 25. It must be at least pageSize plus twice the prefetch
     * distance, which defaults to pageSize, so at least 75 here.
     */
    fun getFavoriteVerses(): LiveData<PagedList<Verses>> =
        repository.getFavoriteVerses().toLiveData(
            Config(
                pageSize = 25,
                enablePlaceholders = false,
                maxSize = 200
            )
        )

    /**
     * Same paging config as the favorite verses, here over bookmark rows.
     */
    fun getBookmarks(): LiveData<PagedList<Bookmarks>> =
        bookmarksRepository.getBookmarks().toLiveData(
            Config(
                pageSize = 25,
                enablePlaceholders = false,
                maxSize = 200
            )
        )

    /**
     * Hands the whole list to the repository in one call, and must be called from a coroutine.
     */
    suspend fun insertBookmarksList(bookmarkList: List<Bookmarks>) {
        bookmarksRepository.insertList(bookmarkList)
    }

    suspend fun markFavorite(favorite: Int, verse: String) {
        repository.markFavorite(favorite, verse)
    }

    /**
     * Selects the verse by id, chapter number and verse number instead of by verse text, as
     * markFavorite does.
     */
    suspend fun markFavoriteByReference(favorite: Int, id: String, chapterNum: String, verseNum: String) {
        repository.markFavoriteByReference(favorite, id, chapterNum, verseNum)
    }

    suspend fun insertSettings(appSettings: AppSettings) {
        settingsRepository.insert(appSettings)
    }

    /**
     * FavoritesFragment calls this to save the ad reset after changing adStatus and adDate.
     */
    suspend fun updateSettings(appSettings: AppSettings) {
        settingsRepository.update(appSettings)
    }

    fun getHighlightVerses(): LiveData<PagedList<Verses>> =
        repository.getHighlightVerses().toLiveData(
            Config(
                pageSize = 25,
                enablePlaceholders = false,
                maxSize = 200
            )
        )

    /**
     * Notes come from the verses repository as Verses rows, paged like the other lists.
     */
    fun getNotes(): LiveData<PagedList<Verses>> =
        repository.getNotes().toLiveData(
            Config(
                pageSize = 25,
                enablePlaceholders = false,
                maxSize = 200
            )
        )

}
