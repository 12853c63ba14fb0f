/*
 * Lists saved bookmarks in a Favorites tab and reopens one on tap. The fragment observes the paged
 * bookmark list from FavoritesViewModel and hands each list to BookmarksAdapter. Every row shows
 * the book name, a 1-based chapter and the note, and its click starts ChaptersActivity with the
 * book's extras.
 */
package com.cyvelio.spanishbible.ui.favorites.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.chapters.ChaptersActivity
import com.cyvelio.spanishbible.database.Bookmarks
import com.cyvelio.spanishbible.databinding.BookmarkItemBinding

class BookmarksFragment : FavoritesListFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = BookmarksAdapter()
        binding.recyclerView.adapter = adapter
        // Tied to the view's lifecycle, so updates stop when the view is destroyed.
        favoritesViewModel.getBookmarks().observe(viewLifecycleOwner) { adapter.submitList(it) }
    }
}

class BookmarksAdapter : PagedListAdapter<Bookmarks, BookmarksAdapter.ViewHolder>(BookmarksDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(BookmarkItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Paged lists hold null placeholders for rows not yet loaded, and nothing is bound for
        // those.
        getItem(position)?.let { holder.bind(it) }
    }

    class ViewHolder(val binding: BookmarkItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(bookmark: Bookmarks) {
            // The bookmark keeps ChaptersActivity's 0-based page; chapters are shown and passed 1-based.
            val chapter = (bookmark.chapterNum?.toIntOrNull() ?: 0) + 1
            binding.titleTxt.text = "${bookmark.chapterName} $chapter"
            binding.noteTxt.text = bookmark.note
            binding.container.setOnClickListener {
                val intent = Intent(binding.root.context, ChaptersActivity::class.java)
                intent.putExtra("bookId", bookmark.chapterId)
                intent.putExtra("bookName", bookmark.chapterName)
                intent.putExtra("bookNameEn", bookmark.chapterNameEn)
                intent.putExtra("chapterNum", chapter.toString())
                intent.putExtra("chapterCount", bookmark.chapterCount)
                binding.root.context.startActivity(intent)
            }
        }
    }
}

class BookmarksDiffCallback : DiffUtil.ItemCallback<Bookmarks>() {
    /**
     * The same bookmarkId means the same row, so an edited bookmark updates in place.
     */
    override fun areItemsTheSame(oldItem: Bookmarks, newItem: Bookmarks) = oldItem.bookmarkId == newItem.bookmarkId
    /**
     * Only the note decides whether a row is redrawn; other fields are not compared.
     */
    override fun areContentsTheSame(oldItem: Bookmarks, newItem: Bookmarks) = oldItem.note == newItem.note
}
