/*
 * Builds the screen that lists every book in two lists, one per testament. It reads the Spanish
 * and English book-name arrays from resources, splits both at the same index, and gives each half
 * to its own BooksListAdapter. Each adapter gets its names twice: once in its constructor and once
 * through submitList.
 */
package com.cyvelio.spanishbible.books

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.databinding.ActivityBooksBinding

/** The Old Testament (books 1–39) and the New Testament (40–66), names in both languages. */
class BooksActivity : AppCompatActivity() {
    lateinit var binding: ActivityBooksBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_books)
        binding.backBtn.setOnClickListener { onBackPressed() }

        val names = resources.getStringArray(R.array.books_es).toList()
        val namesEn = resources.getStringArray(R.array.books_en).toList()
        // Indices 0–38 are the first 39 names, and 39–65 are the remaining 27. Both arrays need at
        // least 66 entries, or subList throws IndexOutOfBoundsException. The lists are views over
        // the arrays' lists, not copies.
        val oldAdapter = BooksListAdapter("0", names.subList(0, 39), namesEn.subList(0, 39))
        val newAdapter = BooksListAdapter("1", names.subList(39, 66), namesEn.subList(39, 66))
        binding.oldList.adapter = oldAdapter
        binding.newList.adapter = newAdapter
        oldAdapter.submitList(names.subList(0, 39))
        newAdapter.submitList(names.subList(39, 66))
    }
}
