package com.cyvelio.spanishbible.chapters.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.chapters.PageViewModel
import com.cyvelio.spanishbible.chapters.VerseBottomSheetDialogFragment
import com.cyvelio.spanishbible.chapters.VerseClickListener
import com.cyvelio.spanishbible.chapters.VersesListAdapter
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.FragmentChaptersBinding
import kotlinx.coroutines.launch

/**
 * A fragment showing the verses of one chapter of a book.
 */
class ChapterFragment : Fragment() , VerseClickListener {

    private lateinit var pageViewModel: PageViewModel
    lateinit var binding: FragmentChaptersBinding
    lateinit var adapter: VersesListAdapter
    var settings =AppSettings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments this falls back to chapter 1 of book "1".
        val  index =arguments?.getInt(ARG_SECTION_NUMBER) ?: 1
        val id =arguments?.getString(BOOK_ID)?:"1"
        pageViewModel=ViewModelProvider(this).get(PageViewModel::class.java)
        pageViewModel.setIndex(index,id)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_chapters, container, false)
        binding.lifecycleOwner = this


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter= VersesListAdapter(pageViewModel,this)
        // The cast requires the list's animator to be a SimpleItemAnimator; switching off change
        // animations redraws an updated verse in place instead of cross-fading it.
        val animator = binding.recyclerView.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        binding.recyclerView.adapter=adapter

        val settingsLiveData=pageViewModel.getSettings
        settingsLiveData.observe(viewLifecycleOwner,  {
            if (it != null) {
                // Throws if the stored settings row has a null fontStyle.
                pageViewModel.fontStyle.value=it.fontStyle!!
                // Verses are loaded only once a settings row exists; with none stored, defaults
                // are inserted instead.
                observeVerses()
            }else{
                // No stored settings yet: save the defaults
                settings.fontSize="18"
                settings.adStatus=1
                settings.fontColor="#757575"
                settings.fontStyle="default"
                settings.parallelReading=1
                settings.fontSpacing=0
                settings.lineSpacing=0
                settings.adDate=""

                lifecycleScope.launch {
                    pageViewModel.insertSettings(settings)
                }

            }
        })


    }

    override fun onVerseClickListener(position: Int, verses: Verses) {
        val dialog = VerseBottomSheetDialogFragment.newInstance(verses,"chapter")
        dialog.show(childFragmentManager, "TAG")
    }

    private fun observeVerses(){
        // Unlike onCreate, this has no defaults: it throws if arguments or the book id are missing.
        // The chapter is passed as the section number in text.
        val  versesLive=pageViewModel.getVerses(requireArguments().getString(BOOK_ID)!!,requireArguments().getInt(ARG_SECTION_NUMBER).toString())
        var versesLiveEn: LiveData<List<Verses>>? = null
        versesLive.observe(viewLifecycleOwner, { verses ->
            // Only the English query of the latest Spanish list stays observed.
            versesLiveEn?.removeObservers(viewLifecycleOwner)
            versesLiveEn=pageViewModel.getVersesEn(requireArguments().getString(BOOK_ID)!!,requireArguments().getInt(
                ARG_SECTION_NUMBER).toString())
            versesLiveEn!!.observe(viewLifecycleOwner, { versesEn ->
                if (!verses.isEmpty()) {
                    // Copy the English text onto the verse at the same position
                    var i = 0;
                    for (v in versesEn) {
                        verses[i].verseEn = v.verse
                        verses[i].chapterNameEn = v.chapterName
                        i++
                    }
                    // An empty Spanish list is never submitted, so the spinner stays visible.
                    adapter.submitList(verses)
                    binding.progressCircular.visibility=View.GONE
                } })

        })
    }

    companion object {
        /**
         * The fragment argument representing the section number for the fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        private const val  BOOK_ID="bookId"

        /**
         * Returns a new instance of this fragment for the given section
         * number and book.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int,bookId: String): ChapterFragment {
            return ChapterFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                    putString(BOOK_ID,bookId)
                }
            }
        }
    }
}
