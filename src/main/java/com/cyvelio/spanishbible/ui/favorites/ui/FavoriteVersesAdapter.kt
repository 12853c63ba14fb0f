/*
 * Binds the paged verses of the Favorites tabs into VerseViewHolder rows. The adapter passes its
 * listener to each bind, and holders come only from from, because the constructor is private.
 */
package com.cyvelio.spanishbible.ui.favorites.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.chapters.VerseClickListener
import com.cyvelio.spanishbible.chapters.VersesDiffCallback
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.VerseItemBinding

class FavoriteVersesAdapter(val listener: VerseClickListener) :
    PagedListAdapter<Verses, VerseViewHolder>(VersesDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VerseViewHolder.from(parent)
    override fun onBindViewHolder(holder: VerseViewHolder, position: Int) {
        // Null placeholders of a paged list bind nothing.
        getItem(position)?.let { holder.bind(it, listener) }
    }
}

/** One verse row: reference, text and, when it has one, the note. Also used by the search list. */
class VerseViewHolder private constructor(val binding: VerseItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(verse: Verses, listener: VerseClickListener) {
        // A verse with chapterName "X", chapterNum 3 and verseNum 16 reads "X 3 : 16".
        binding.titleTxt.text = "${verse.chapterName} ${verse.chapterNum} : ${verse.verseNum}"
        // Every match of the pattern in the regex string resource is removed before display.
        binding.verseTxt.text = verse.verse?.replace(Regex(binding.root.context.getString(R.string.regex)), "")
        binding.noteTxt.text = verse.comment
        binding.noteTxt.visibility = if (verse.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The position is read at click time, so it follows moves since binding. It can be
        // NO_POSITION (-1) once the row has been removed.
        binding.container.setOnClickListener { listener.onVerseClickListener(bindingAdapterPosition, verse) }
    }

    companion object {
        fun from(parent: ViewGroup) =
            VerseViewHolder(VerseItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
