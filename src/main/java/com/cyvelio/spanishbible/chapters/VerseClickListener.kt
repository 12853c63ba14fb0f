/*
 * Pairs the callback a verse row uses to report clicks with the DiffUtil rules for verse lists.
 * Rows are matched by primary key, and redrawn only when a field shown on screen or used for a
 * mark changes.
 */
package com.cyvelio.spanishbible.chapters

import androidx.recyclerview.widget.DiffUtil
import com.cyvelio.spanishbible.database.Verses

interface VerseClickListener {
    fun onVerseClickListener(position: Int, verses: Verses)
}

class VersesDiffCallback : DiffUtil.ItemCallback<Verses>() {
    override fun areItemsTheSame(oldItem: Verses, newItem: Verses) = oldItem.verseKey == newItem.verseKey
    /**
     * Only these five fields are compared. A change to, say, favoriteDate or chapterName alone
     * leaves the row as it was.
     */
    override fun areContentsTheSame(oldItem: Verses, newItem: Verses) =
        oldItem.verse == newItem.verse && oldItem.verseEn == newItem.verseEn && oldItem.favorite == newItem.favorite &&
            oldItem.highlight == newItem.highlight && oldItem.comment == newItem.comment
}
