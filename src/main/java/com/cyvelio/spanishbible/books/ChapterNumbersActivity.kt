/*
 * Shows one numbered button per chapter of a book. The book id and names come from the intent. The
 * chapter count comes from PageViewModel as LiveData. Each time the count is emitted, a new
 * ChapterNumbersAdapter is built and given the numbers "1" to count.
 */
package com.cyvelio.spanishbible.books

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.chapters.PageViewModel
import com.cyvelio.spanishbible.databinding.ActivityChapterNumbersBinding

/** One number per chapter that the database holds for the book. */
class ChapterNumbersActivity : AppCompatActivity() {
    lateinit var binding: ActivityChapterNumbersBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_chapter_numbers)
        binding.backBtn.setOnClickListener { onBackPressed() }
        val type = intent.getStringExtra("type") ?: "0"
        // bookId is the only required extra: `!!` throws if it is missing. type falls back to "0",
        // and the names fall back to empty strings.
        val bookId = intent.getStringExtra("bookId")!!
        val bookName = intent.getStringExtra("bookName") ?: ""
        val bookNameEn = intent.getStringExtra("bookNameEn") ?: ""
        binding.title.text = bookName
        binding.title2.text = bookNameEn

        ViewModelProvider(this)[PageViewModel::class.java].getChapterCount(bookId).observe(this) { count ->
            val adapter = ChapterNumbersAdapter(type, bookId, bookName, bookNameEn, count)
            binding.recyclerView.adapter = adapter
            // A count of 3 gives ["1","2","3"], and a count of 0 gives an empty range and so an
            // empty list. A later emission replaces the whole adapter rather than diffing the old
            // one.
            adapter.submitList((1..count).map { it.toString() })
        }
    }
}
