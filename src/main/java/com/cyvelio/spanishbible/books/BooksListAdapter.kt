/*
 * Lists book names and opens ChapterNumbersActivity for the tapped book. The row text comes from
 * the two constructor lists indexed by row position, not from the submitted item, so each list
 * needs at least as many entries as the submitted list. The type string picks how a position
 * becomes a bookId: type "0" numbers from 1, and any other value offsets by 39 more.
 */
package com.cyvelio.spanishbible.books

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.databinding.BooksListItemBinding

class BooksListAdapter(var type:String,var bookList:List<String>,var bookListEn:List<String>) : ListAdapter<String, BooksListAdapter.ViewHolder>(DiffCallback2()){
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position),position,type,bookList,bookListEn)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }
    /**
     * The constructor is private, so holders are built only through from(), which inflates the row
     * without attaching it to the parent.
     */
    class ViewHolder private constructor(val binding: BooksListItemBinding) : RecyclerView.ViewHolder(binding.root){

        fun bind(books:String?,position: Int,type:String,bookList:List<String>,bookListEn:List<String>){
            binding.executePendingBindings()
            binding.bookNameTxt.setText(bookList.get(position))
            binding.bookNameEnTxt.setText(bookListEn.get(position))
            binding.container.setOnClickListener {
                // Position 0 gives bookId "1" when type is "0" and "40" otherwise; the forwarded
                // type is a literal "0" or "1", so any non-"0" type becomes "1".
                if(type.equals("0")){
                    var intent = Intent(binding.root.context,ChapterNumbersActivity::class.java)
                    intent.putExtra("type","0")
                    intent.putExtra("bookId",""+(position+1))
                    intent.putExtra("bookName",bookList.get(position))
                    intent.putExtra("bookNameEn",bookListEn.get(position))
                    binding.root.context.startActivity(intent)
                }else{
                    var intent = Intent(binding.root.context,ChapterNumbersActivity::class.java)
                    intent.putExtra("type","1")
                    intent.putExtra("bookId",""+((position+1)+39))
                    intent.putExtra("bookName",bookList.get(position))
                    intent.putExtra("bookNameEn",bookListEn.get(position))
                    binding.root.context.startActivity(intent)
                }
            }
        }
        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val layoutInflator = LayoutInflater.from(parent.context)
                val binding=BooksListItemBinding.inflate(layoutInflator,parent,false)
                return ViewHolder(binding)
            }
        }

    }
    /**
     * Item ids equal positions, so an id follows the slot and not the book shown in it.
     */
    override fun getItemId(position: Int): Long{
        return position.toLong()
    }
    /**
     * Each position returns its own view type, so RecyclerView only reuses a recycled holder for a
     * row at that same position.
     */
    override fun getItemViewType(position: Int): Int{
        return position
    }
}
