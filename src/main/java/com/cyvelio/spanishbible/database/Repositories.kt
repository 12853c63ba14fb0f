/*
 * Thin wrappers that forward every call unchanged to their DAO. They add no caching or threading
 * of their own: suspend methods stay suspend, and LiveData and paging sources come straight from
 * Room.
 */
package com.cyvelio.spanishbible.database

class VersesRepository(private val dao: VersesDao) {
    fun getVerses(bookId: String, chapter: String) = dao.getVerses(bookId, chapter)
    fun getChapterCount(bookId: String) = dao.getChapterCount(bookId)
    fun searchVerses(text: String) = dao.searchVerses(text)
    fun getFavoriteVerses() = dao.getFavoriteVerses()
    fun getHighlightVerses() = dao.getHighlightVerses()
    fun getNotes() = dao.getNotes()
    suspend fun markFavorite(favorite: Int, verse: String) = dao.markFavorite(favorite, verse)
    suspend fun markFavoriteByReference(favorite: Int, id: String, chapterNum: String, verseNum: String) =
        dao.markFavoriteByReference(favorite, id, chapterNum, verseNum)
    suspend fun update(verse: Verses) = dao.update(verse)
}

class BookmarksRepository(private val dao: BookmarksDao) {
    fun getBookmarks() = dao.getBookmarks()
    fun getBookmarkStatus(chapterId: String, chapterNum: String) = dao.getBookmarkStatus(chapterId, chapterNum)
    suspend fun insert(bookmark: Bookmarks) = dao.insert(bookmark)
    suspend fun insertList(bookmarks: List<Bookmarks>) = dao.insertList(bookmarks)
    suspend fun delete(chapterId: String, chapterNum: String) = dao.delete(chapterId, chapterNum)
}

class SettingsRepository(private val dao: SettingsDao) {
    fun getSettings() = dao.getSettings()
    suspend fun insert(settings: AppSettings) = dao.insert(settings)
    suspend fun update(settings: AppSettings) = dao.update(settings)
}
