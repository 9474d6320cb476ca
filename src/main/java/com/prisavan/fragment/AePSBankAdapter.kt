/*
 * Supplies bank names from a BankDetail list to a drop-down, inflating view_drop_down_menu rows
 * and keeping each row's label TextView in an ItemRowHolder stored as the view's tag, so recycled
 * rows skip the findViewById lookup.
 */
package com.prisavan.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.prisavan.R

class AePSBankAdapter(val context: Context, var listItemsTxt: List<BankDetail>) : BaseAdapter() {

    val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ItemRowHolder
        // With no row to reuse, a new one is inflated without attaching it to the parent and its
        // holder is tagged; a reused row gets its holder back from the tag.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
            holder = ItemRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ItemRowHolder
        }
        holder.label.text = listItemsTxt[position].bankName
        return view
    }

    class ItemRowHolder(row: View?) {
        val label: TextView;

        init {
            label = row?.findViewById<View>(R.id.txtDropDownLabel) as TextView
        }
    }
}
