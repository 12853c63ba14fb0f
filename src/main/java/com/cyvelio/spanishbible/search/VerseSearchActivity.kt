/*
 * Searches verses by the typed text and lists the matches; tapping one opens the verse sheet. The
 * search button and the keyboard's search action both call search. It swaps in a fresh LiveData
 * from PageViewModel and submits each emission to SearchAdapter, whose rows reuse VerseViewHolder.
 */
package com.cyvelio.spanishbible.search

import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ListAdapter
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.chapters.PageViewModel
import com.cyvelio.spanishbible.chapters.VerseBottomSheetDialogFragment
import com.cyvelio.spanishbible.chapters.VerseClickListener
import com.cyvelio.spanishbible.chapters.VersesDiffCallback
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.ActivityVerseSearchBinding
import com.cyvelio.spanishbible.ui.favorites.ui.VerseViewHolder

class VerseSearchActivity : AppCompatActivity(), VerseClickListener {

    lateinit var binding: ActivityVerseSearchBinding
    private lateinit var pageViewModel: PageViewModel
    /**
     * Built when the activity is constructed, before binding exists. Until rows are bound, it only
     * stores the activity as its listener.
     */
    private val adapter = SearchAdapter(this)
    private var results: LiveData<List<Verses>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verse_search)
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java)
        binding.recyclerView.adapter = adapter

        binding.backBtn.setOnClickListener {
            onBackPressed()
        }
        binding.searchBtn.setOnClickListener {
            search()
        }
        // Returns true only for the search action, marking it handled; other editor actions keep
        // their default handling.
        binding.searchEdttxt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun search() {
        val text = binding.searchEdttxt.text.toString().trim()
        // Blank or spaces-only input leaves the current results on screen.
        if (text.isEmpty()) return
        // Only the latest search may fill the list, also when the verses change later.
        results?.removeObservers(this)
        results = pageViewModel.searchVerses(text)
        results!!.observe(this) { adapter.submitList(it) }
    }

    override fun onVerseClickListener(position: Int, verses: Verses) {
        VerseBottomSheetDialogFragment.newInstance(verses, "search").show(supportFragmentManager, "TAG")
    }
}

/**
 * With VersesDiffCallback, submitList computes the difference between two result lists off the
 * main thread and redraws only the rows that changed.
 */
class SearchAdapter(val listener: VerseClickListener) : ListAdapter<Verses, VerseViewHolder>(VersesDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VerseViewHolder.from(parent)
    override fun onBindViewHolder(holder: VerseViewHolder, position: Int) {
        holder.bind(getItem(position), listener)
    }
}
