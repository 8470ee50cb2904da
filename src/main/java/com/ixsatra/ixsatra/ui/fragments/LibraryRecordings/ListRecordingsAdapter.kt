package com.ixsatra.ixsatra.ui.fragments.LibraryRecordings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.WrapperActivity
import com.ixsatra.ixsatra.model.LibraryTrack

/**
 * Rows are read from the shared view model's tracks rather than from the constructor list, so that
 * LiveData must already hold a value or construction throws.
 */
class ListRecordingsAdapter internal constructor(context: Context?, gotTracks: List<LibraryTrack>):
        RecyclerView.Adapter<ListRecordingsAdapter.ViewHolder>() {
    private var mClickListener: ItemClickListener? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The hosting fragment replaces mData and calls notifyDataSetChanged whenever the tracks
     * LiveData changes.
     */
    var mData = WrapperActivity.libRecordingsViewModel.tracks.value!!
    var gotTracks = gotTracks

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = mInflater.inflate(R.layout.rec_recycler_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextViews in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myTitle = mData[position].title
        val myDuration = mData[position].duration
        holder.titleTextView.text = myTitle
        holder.durationTextView.text = myDuration
        // The share button reports the position captured at bind time, while a row tap reports
        // adapterPosition at click time.
        holder.libShareBtn.setOnClickListener{
            // Clicks are ignored until setClickListener has been called.
            if (mClickListener != null) mClickListener!!.onItemClick(it, position)
        }
        println("oski out settingstext $myDuration ${mData[position].trackSelected}")
        // apply selected background if it is on
        holder.itemView.isSelected = mData[position].trackSelected
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }


    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var titleTextView: TextView = itemView.findViewById(R.id.libraryTitleTxt)
        var durationTextView: TextView = itemView.findViewById(R.id.libraryTrackDurationTxt)
        var libShareBtn: ImageView = itemView.findViewById(R.id.libShareBtn)


        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            println("oski which view $view")
                // adapterPosition is -1 (NO_POSITION) while an update is still pending layout.
                if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }
    }


    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    // the hosting fragment implements this method to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): LibraryTrack? {
        // Indexes mData directly, so an out-of-range id throws instead of returning null.
        return mData[id]
    }
}
