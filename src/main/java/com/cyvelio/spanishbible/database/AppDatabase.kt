package com.cyvelio.spanishbible.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cyvelio.spanishbible.R

@Database(entities = [Verses::class, Bookmarks::class, AppSettings::class, DailyVerse::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun versesDao(): VersesDao
    abstract fun bookmarksDao(): BookmarksDao
    abstract fun settingsDao(): SettingsDao
    abstract fun dailyVerseDao(): DailyVerseDao

    companion object {
        @Volatile
        var INSTANCE: AppDatabase? = null

        fun get(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "bible_es.db")
                .addCallback(BibleText(context.applicationContext, "bible_es.tsv", R.array.books_es, "bible_en.tsv", R.array.books_en))
                .addCallback(DefaultSettings)
                .build().also { INSTANCE = it }
        }
    }
}

/** The English text, in the same Verses table as the Spanish one. */
@Database(entities = [Verses::class], version = 1, exportSchema = false)
abstract class AppDatabase2 : RoomDatabase() {
    abstract fun versesDao(): VersesDao

    companion object {
        @Volatile
        var INSTANCE: AppDatabase2? = null

        fun get(context: Context): AppDatabase2 = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase2::class.java, "bible_en.db")
                .addCallback(BibleText(context.applicationContext, "bible_en.tsv", R.array.books_en))
                .build().also { INSTANCE = it }
        }
    }
}

/**
 * Loads the shipped text (asset lines: book id, chapter, verse, text) when a database is created.
 * Given the English asset and book names, each row also gets its English text and book name.
 */
class BibleText(
    private val context: Context, private val asset: String, private val bookNames: Int,
    private val assetEn: String? = null, private val bookNamesEn: Int = 0
) : RoomDatabase.Callback() {
    private fun read(name: String) =
        context.assets.open(name).bufferedReader().useLines { lines -> lines.filter { it.isNotBlank() }.map { it.split('\t', limit = 4) }.toList() }

    override fun onCreate(db: SupportSQLiteDatabase) {
        val names = context.resources.getStringArray(bookNames)
        val namesEn = assetEn?.let { context.resources.getStringArray(bookNamesEn) }
        val textEn = assetEn?.let { read(it).associate { row -> row.take(3) to row[3] } }.orEmpty()
        read(asset).forEach { (book, chapter, verse, text) ->
            val index = book.toInt() - 1
            db.execSQL(
                "INSERT INTO verses (id, testament, chapterName, chapterNameEn, chapterNum, verseNum, verse, verseEn) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf(book, if (index < 39) "0" else "1", names[index], namesEn?.get(index),
                    chapter, verse, text, textEn[listOf(book, chapter, verse)])
            )
        }
    }
}

/** The reading settings a new install starts with (the reader's defaults), so Home and the style screen have a row to save. */
object DefaultSettings : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "INSERT INTO settings (settingsId, fontSize, adStatus, fontColor, fontStyle, parallelReading, fontSpacing, lineSpacing, adDate) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf(1, "18", 1, "#757575", "default", 1, 0, 0, "")
        )
    }
}
