/*
 * Highlights tab: VerseListFragment's list, fed with the highlighted verses.
 */
package com.cyvelio.spanishbible.ui.favorites.ui

class HighlightsFragment : VerseListFragment() {
    override fun verses() = favoritesViewModel.getHighlightVerses()
}
