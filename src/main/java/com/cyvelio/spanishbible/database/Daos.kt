/*
 * Declares the Room queries for the four tables. Screens observe verse lists, chapter counts and
 * bookmark state as LiveData. Favourites, highlights, notes and bookmarks come as paging
 * DataSource factories. Changes are suspend calls that the repositories pass straight through.
 */
package com.cyvelio.spanishbible.database

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VersesDao {
    /**
     * verseNum is text, so the CAST sorts by number: verse "10" comes after "9" instead of after
     * "1".
     */
    @Query("SELECT * FROM verses WHERE id = :bookId AND chapterNum = :chapter ORDER BY CAST(verseNum AS INTEGER)")
    fun getVerses(bookId: String, chapter: String): LiveData<List<Verses>>

    /**
     * Counts distinct chapter values for the book. An unknown id gives 0.
     */
    @Query("SELECT COUNT(DISTINCT chapterNum) FROM verses WHERE id = :bookId")
    fun getChapterCount(bookId: String): LiveData<Int>

    /**
     * The search text goes between two % signs. Any % or _ inside it also acts as a wildcard.
     * SQLite's LIKE ignores case only for ASCII letters.
     */
    @Query("SELECT * FROM verses WHERE verse LIKE '%' || :text || '%' ORDER BY verseKey")
    fun searchVerses(text: String): LiveData<List<Verses>>

    @Query("SELECT * FROM verses WHERE favorite = 1 ORDER BY favoriteDate DESC")
    fun getFavoriteVerses(): DataSource.Factory<Int, Verses>

    @Query("SELECT * FROM verses WHERE highlight = 1 ORDER BY highlightDate DESC")
    fun getHighlightVerses(): DataSource.Factory<Int, Verses>

    @Query("SELECT * FROM verses WHERE comment IS NOT NULL AND comment != '' ORDER BY verseKey")
    fun getNotes(): DataSource.Factory<Int, Verses>

    /**
     * Matches on the verse text, so every row with exactly that text gets the new value.
     */
    @Query("UPDATE verses SET favorite = :favorite WHERE verse = :verse")
    suspend fun markFavorite(favorite: Int, verse: String)

    @Query("UPDATE verses SET favorite = :favorite WHERE id = :id AND chapterNum = :chapterNum AND verseNum = :verseNum")
    suspend fun markFavoriteByReference(favorite: Int, id: String, chapterNum: String, verseNum: String)

    @Update
    suspend fun update(verse: Verses)
}

@Dao
interface BookmarksDao {
    @Query("SELECT * FROM bookmarks ORDER BY bookmarkId DESC")
    fun getBookmarks(): DataSource.Factory<Int, Bookmarks>

    /**
     * EXISTS gives 0 or 1, which Room maps to the Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM bookmarks WHERE chapterId = :chapterId AND chapterNum = :chapterNum)")
    fun getBookmarkStatus(chapterId: String, chapterNum: String): LiveData<Boolean>

    @Insert
    suspend fun insert(bookmark: Bookmarks)

    @Insert
    suspend fun insertList(bookmarks: List<Bookmarks>)

    /**
     * Removes every bookmark for that chapter, duplicates included.
     */
    @Query("DELETE FROM bookmarks WHERE chapterId = :chapterId AND chapterNum = :chapterNum")
    suspend fun delete(chapterId: String, chapterNum: String)
}

@Dao
interface SettingsDao {
    /**
     * With no ORDER BY, any one row may come back. The value is null when the table is empty.
     */
    @Query("SELECT * FROM settings LIMIT 1")
    fun getSettings(): LiveData<AppSettings>

    /**
     * REPLACE means inserting a row with an existing settingsId overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settings: AppSettings)

    @Update
    suspend fun update(settings: AppSettings)
}

@Dao
interface DailyVerseDao {
    @Query("SELECT * FROM daily_verse WHERE day = :day")
    fun getDailyVerse(day: Int): LiveData<DailyVerse>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(dailyVerse: DailyVerse)
}
