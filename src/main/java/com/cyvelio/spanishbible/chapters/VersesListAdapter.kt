/*
 * Shows a chapter's verses with RecyclerView's ListAdapter. Each row's look comes from the current
 * AppSettings read through PageViewModel.getSettings at bind time. Taps go to the
 * VerseClickListener with the bound position and verse. Because the style is not part of the diff,
 * submitList forces a full rebind after every new list.
 */
package com.cyvelio.spanishbible.chapters

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.VersesListItemBinding
import com.cyvelio.spanishbible.style.typefaceFor

/** A chapter's verses in Spanish, English or both (parallelReading 0/2/1), in the stored style. */
class VersesListAdapter(val pageViewModel: PageViewModel, val listener: VerseClickListener) :
    ListAdapter<Verses, VersesListAdapter.ViewHolder>(VersesDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(VersesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With no settings loaded yet, a default AppSettings has all fields null. That gives size
        // 18, both languages visible, a transparent page and the view's existing colour.
        holder.bind(getItem(position), pageViewModel.getSettings.value ?: AppSettings())
        holder.binding.container.setOnClickListener { listener.onVerseClickListener(position, getItem(position)) }
    }

    // The diff does not see the settings, so each new list restyles every row.
    override fun submitList(list: List<Verses>?) = super.submitList(list) { notifyDataSetChanged() }

    class ViewHolder(val binding: VersesListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(verse: Verses, settings: AppSettings) {
            // fontSize is stored as text: "20" gives 20f, while null or text that is not a number
            // gives 18f.
            val size = settings.fontSize?.toFloatOrNull() ?: 18f
            binding.verseNumTxt.text = verse.verseNum
            binding.verseTxt.text = verse.verse
            binding.verseEnTxt.text = verse.verseEn
            // parallelReading 2 hides Spanish and 0 hides English. Any other value, null included,
            // shows both.
            binding.verseTxt.visibility = if (settings.parallelReading == 2) View.GONE else View.VISIBLE
            binding.verseEnTxt.visibility = if (settings.parallelReading == 0) View.GONE else View.VISIBLE
            for (text in listOf(binding.verseNumTxt, binding.verseTxt, binding.verseEnTxt)) {
                // The English line is drawn one sp smaller, so size 18 gives 17 for it.
                style(text, settings, if (text == binding.verseEnTxt) size - 1 else size)
            }
            binding.container.setBackgroundColor(
                when (settings.pageStyle) {
                    1 -> Color.WHITE
                    2 -> Color.parseColor("#F5E9D0")
                    3 -> Color.parseColor("#303030")
                    else -> Color.TRANSPARENT
                }
            )
            // A highlighted verse is marked with a yellow band behind its text.
            binding.highlightMark.visibility = if (verse.highlight == 1) View.VISIBLE else View.INVISIBLE
        }

        private fun style(text: TextView, settings: AppSettings, size: Float) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
            text.typeface = typefaceFor(settings.fontStyle)
            // letterSpacing is in ems, so a stored fontSpacing of 5 becomes 0.5.
            text.letterSpacing = (settings.fontSpacing ?: 0) / 10f
            // lineSpacing is added as extra pixels between lines, with the multiplier left at 1.
            text.setLineSpacing((settings.lineSpacing ?: 0).toFloat(), 1f)
            // A null or empty colour leaves whatever colour the view already had. Text that
            // Color.parseColor cannot read throws IllegalArgumentException.
            if (!settings.fontColor.isNullOrEmpty()) text.setTextColor(Color.parseColor(settings.fontColor))
        }
    }
}
