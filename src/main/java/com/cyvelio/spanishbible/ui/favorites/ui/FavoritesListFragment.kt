/*
 * Base classes for the Favorites tabs. In onCreateView, FavoritesListFragment inflates
 * fragment_verse_list and gets a view model. Then, in onViewCreated, VerseListFragment attaches a
 * FavoriteVersesAdapter and feeds it the paged list that its subclass returns from verses().
 */
package com.cyvelio.spanishbible.ui.favorites.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.chapters.VerseBottomSheetDialogFragment
import com.cyvelio.spanishbible.chapters.VerseClickListener
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.FragmentVerseListBinding
import com.cyvelio.spanishbible.ui.favorites.FavoritesViewModel

/** A tab of FavoritesFragment: one list in fragment_verse_list. */
abstract class FavoritesListFragment : Fragment() {
    lateinit var binding: FragmentVerseListBinding
    /**
     * Set in onCreateView; since it is lateinit, reading it earlier throws.
     */
    lateinit var favoritesViewModel: FavoritesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so each tab has its own FavoritesViewModel, kept across
        // configuration changes and ended with the fragment.
        favoritesViewModel = ViewModelProvider(this)[FavoritesViewModel::class.java]
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_verse_list, container, false)
        return binding.root
    }
}

/** A tab of verses; a tap opens the verse sheet with its "open chapter" row. */
abstract class VerseListFragment : FavoritesListFragment(), VerseClickListener {
    /**
     * Called once per view, from onViewCreated.
     */
    abstract fun verses(): LiveData<PagedList<Verses>>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = FavoriteVersesAdapter(this)
        binding.recyclerView.adapter = adapter
        verses().observe(viewLifecycleOwner) { adapter.submitList(it) }
    }

    override fun onVerseClickListener(position: Int, verses: Verses) {
        // Shown on childFragmentManager, so the sheet belongs to this tab's fragment.
        VerseBottomSheetDialogFragment.newInstance(verses, "favorites").show(childFragmentManager, "TAG")
    }
}
