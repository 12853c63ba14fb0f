/*
 * Shows one numbered cell per submitted item and opens ChaptersActivity for the tapped chapter.
 * The label and chapter number come from the row position, not from the item string. Each tap
 * passes the book details fixed in the constructor along with the chapter number and count.
 */
package com.cyvelio.spanishbible.books

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.chapters.ChaptersActivity
import com.cyvelio.spanishbible.databinding.ChapterNumberListItemBinding

class ChapterNumbersAdapter(var type:String,var bookId:String,var bookName:String,var bookNameEn:String,var count:Int) : ListAdapter<String, ChapterNumbersAdapter.ViewHolder>(DiffCallback2()){
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position),position,type,bookId,bookName,bookNameEn,count)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }
    class ViewHolder private constructor(val binding: ChapterNumberListItemBinding) : RecyclerView.ViewHolder(binding.root){
        fun bind(number:String?,position: Int,type:String,bookId:String,bookName:String,bookNameEn:String,count:Int){
            // The label is 1-based: position 0 shows "1" and position 4 shows "5".
            binding.chapterNumberTxt.setText(""+(position+1))

            // All extras are sent as strings; with count 50, tapping position 9 sends chapterNum
            // "10" and chapterCount "50".
            binding.chapterNumberTxt.setOnClickListener {
                var intent=Intent(binding.root.context,ChaptersActivity::class.java)
                intent.putExtra("type",type)
                intent.putExtra("bookId",bookId)
                intent.putExtra("bookName",bookName)
                intent.putExtra("bookNameEn",bookNameEn)
                intent.putExtra("chapterNum",""+(position+1))
                intent.putExtra("chapterCount",""+(count))
                binding.root.context.startActivity(intent)
            }
        }
        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val layoutInflator = LayoutInflater.from(parent.context)
                val binding=ChapterNumberListItemBinding.inflate(layoutInflator,parent,false)
                return ViewHolder(binding)
            }
        }
    }
    /**
     * Ids equal positions, which matches the position-based labels.
     */
    override fun getItemId(position: Int): Long{
        return position.toLong()
    }
    /**
     * A distinct view type per position means each holder is only reused for the row at that same
     * position.
     */
    override fun getItemViewType(position: Int): Int{
        return position
    }
}
