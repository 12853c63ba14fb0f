/*
 * Defines the Room tables. verses holds the text plus the user's favourite, highlight and note
 * marks. bookmarks holds saved chapters, settings holds the reading style, and daily_verse holds
 * cached daily verses. Verses is Serializable so whole rows can travel in intents to the note and
 * image screens.
 */
package com.cyvelio.spanishbible.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/** One verse; id is the book id (1–66) as text, as BooksListAdapter numbers the books. */
@Entity(tableName = "verses")
class Verses : Serializable {
    /**
     * With autoGenerate, a key of 0 tells Room to assign the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var verseKey: Int = 0
    var id: String? = null
    var testament: String? = null
    var chapterName: String? = null
    var chapterNameEn: String? = null
    var chapterNum: String? = null
    var verseNum: String? = null
    var verse: String? = null
    var verseEn: String? = null
    /**
     * The queries treat 1 as marked. Null, or any other value, counts as unmarked.
     */
    var favorite: Int? = null
    var favoriteDate: String? = null
    var highlight: Int? = null
    var highlightDate: String? = null
    var comment: String? = null
}

@Entity(tableName = "bookmarks")
class Bookmarks {
    @PrimaryKey(autoGenerate = true)
    var bookmarkId: Int = 0
    var chapterId: String? = null
    var chapterNum: String? = null
    var chapterName: String? = null
    var chapterNameEn: String? = null
    var chapterCount: String? = null
    var note: String? = null
}

@Entity(tableName = "settings")
class AppSettings {
    /**
     * Every AppSettings starts with id 1, so a REPLACE insert overwrites the single settings row
     * instead of adding another.
     */
    @PrimaryKey
    var settingsId: Int = 1
    var fontSize: String? = null
    var adStatus: Int? = null
    var fontColor: String? = null
    var fontStyle: String? = null
    var parallelReading: Int? = null
    var fontSpacing: Int? = null
    var lineSpacing: Int? = null
    var adDate: String? = null
    var pageStyle: Int? = null
}

/** The daily verse kept by day of month (1–31) for when the API can't be reached. */
@Entity(tableName = "daily_verse")
class DailyVerse(@PrimaryKey var day: Int, var verse: String?, var chapter: String?)
