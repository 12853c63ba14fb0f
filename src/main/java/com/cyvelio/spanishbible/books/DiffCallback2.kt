/*
 * A DiffUtil callback for plain string lists that uses string equality for both identity and
 * contents, so two equal strings always count as the same unchanged item.
 */
package com.cyvelio.spanishbible.books

import androidx.recyclerview.widget.DiffUtil

class DiffCallback2 : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
}
