/*
 * Drives a library screen that lists saved recordings and plays them, with the shared
 * libRecordingsViewModel on WrapperActivity holding the state. Taps on rows and on the previous,
 * next and play buttons only write the selected index or the playing flag into that view model.
 * LiveData observers registered in onViewCreated then react to those writes. They update row
 * highlights, swap the adapter's data, and start playback through ExportFragment.playFromFile or
 * pause AudioObjects.chooserPlayer. The selection observer keeps lastPositionClicked as local
 * state so it can tell a new track from a repeated tap on the current one.
 */
package com.ixsatra.ixsatra.ui.fragments.LibraryRecordings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.WrapperActivity
import com.ixsatra.ixsatra.globals.AudioObjects
import com.ixsatra.ixsatra.model.LibraryTrack
import com.ixsatra.ixsatra.ui.fragments.ExportFragment

/**
 * Registers itself with the adapter as click listener, so both row taps and share-button taps
 * arrive in onItemClick.
 */
class ListRecordingsFragment : Fragment(), ListRecordingsAdapter.ItemClickListener {

    var root : View? = null
    lateinit var recRecyclerView: RecyclerView
    /**
     * Index the selection observer treats as the previously selected row; starting at 0 matches
     * the first row being auto-selected in onViewCreated.
     */
    var lastPositionClicked: Int =0
    var lastItemClickedView: View? = null



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        root = inflater.inflate(R.layout.fragment_list_recordings, container, false)

        return root
    }

    /**
     * The layout was inflated in onCreateView, so requireView() below returns it; the observers
     * use viewLifecycleOwner so they stop when this view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recRecyclerView = view.findViewById(R.id.recordingsRecyclerView)
        // automatically select the first item on recycler view
        val library_tracks_list = WrapperActivity.libRecordingsViewModel.mTracks.value
        // Only a non-empty list gets row 0 selected, both as the view model's index and as the
        // flag on the track object that the adapter draws as highlighted.
        if (library_tracks_list != null) {
            if (library_tracks_list.size > 0) {
                WrapperActivity.libRecordingsViewModel.setWhichTrackSelected(0)
                library_tracks_list[0].trackSelected = true
            }
        }

        // set up the RecyclerView
       val recAdapter =  ListRecordingsAdapter(context, WrapperActivity.libRecordingsViewModel.tracks.value!!)
        recRecyclerView.layoutManager = LinearLayoutManager(context)
        recAdapter.setClickListener(this)
        recRecyclerView.adapter = recAdapter

        WrapperActivity.libRecordingsViewModel.tracks.observe(viewLifecycleOwner, object : Observer<MutableList<LibraryTrack>>{
            override fun onChanged(library_tracks_list: MutableList<LibraryTrack>) {
                // An empty update is ignored, so the adapter keeps its previous rows and the empty
                // view is not shown again here.
                if (library_tracks_list.isNotEmpty()) {
                    val emptyView = requireView().findViewById<TextView>(R.id.libEmptyView)
                    emptyView.visibility = View.GONE
                    println("oski changed data ${library_tracks_list.size} ${library_tracks_list[0].src}")
                    recAdapter.mData = library_tracks_list
                    recAdapter.notifyDataSetChanged()
                }
            }
        })

        // Icon and player follow the flag: true plays the track at whichTrackSelected from its
        // src, false pauses the shared player without changing the selection.
        WrapperActivity.libRecordingsViewModel.playingState.observe(viewLifecycleOwner, object : Observer<Boolean>{
            override fun onChanged(isPlaying: Boolean) {

                if (isPlaying){
                requireView().findViewById<ImageView>(R.id.libPlayBtn).setImageResource(R.drawable.ic_pausebtntry1)
                    ExportFragment.playFromFile(WrapperActivity.libRecordingsViewModel.mTracks.value!![WrapperActivity.libRecordingsViewModel.whichTrackSelected.value!!].src)
                }else{
                    requireView().findViewById<ImageView>(R.id.libPlayBtn).setImageResource(R.drawable.ic_playbtntry1)
                    AudioObjects.chooserPlayer?.pause()
                }
            }
        })

        // observe whichTrackSelected
        WrapperActivity.libRecordingsViewModel.whichTrackSelected.observe(viewLifecycleOwner, object : Observer<Int>{
            override fun onChanged(position: Int?) {
                // Selection changes are acted on only while the pager index is 2; at other indices
                // the flags, highlight and lastPositionClicked stay untouched.
                if (WrapperActivity.pageViewModel.index.value == 2){
                    // The old row's flag is cleared before the new one is set, so when both are
                    // the same index the row still ends up selected.
                    WrapperActivity.libRecordingsViewModel.mTracks.value?.get(lastPositionClicked)?.trackSelected = false
                    WrapperActivity.libRecordingsViewModel.mTracks.value?.get(position!!)?.trackSelected = true
                    recAdapter.mData = WrapperActivity.libRecordingsViewModel.tracks.value!!
                    recRecyclerView.layoutManager?.scrollToPosition(WrapperActivity.libRecordingsViewModel.whichTrackSelected.value!!)
                    recAdapter.notifyDataSetChanged()
                    recRecyclerView.findViewHolderForAdapterPosition(position!!)?.itemView?.setSelected(true)


                   // A different row starts playback; tapping the row already selected, e.g. row 2
                   // while lastPositionClicked is 2, flips playback between pause and play
                   // instead.
                   if (position!=lastPositionClicked){
                       recRecyclerView.findViewHolderForAdapterPosition(lastPositionClicked)?.itemView?.setSelected(false)
                       WrapperActivity.libRecordingsViewModel.setPlayingState(true)
                   }else{
                       WrapperActivity.libRecordingsViewModel.setPlayingState(!WrapperActivity.libRecordingsViewModel.playingState.value!!)
                   }
                    // Updated only after the comparison above, which needs the previous value.
                    lastPositionClicked = position
                }
            }
        })
       requireView().findViewById<ImageView>(R.id.libPlayBtn).setOnClickListener(object : View.OnClickListener{
           override fun onClick(p0: View?) {
               // With a null list the tap does nothing; with an empty list it only shows a toast.
               if (WrapperActivity.libRecordingsViewModel.mTracks.value!=null){
                   if (WrapperActivity.libRecordingsViewModel.mTracks.value!!.size > 0){
               WrapperActivity.libRecordingsViewModel.setPlayingState(!WrapperActivity.libRecordingsViewModel.playingState.value!!)
                   }else{
                       Toast.makeText(context, "Save a song first", Toast.LENGTH_SHORT).show()
                   }
               }
           }
       })

        requireView().findViewById<ImageView>(R.id.libPrevBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (WrapperActivity.libRecordingsViewModel.mTracks.value!=null) {
                    if (WrapperActivity.libRecordingsViewModel.mTracks.value!!.size > 0) {
                        // Moving back wraps around: with 3 tracks, index 0 goes to 2, otherwise
                        // the index drops by one.
                        if (WrapperActivity.libRecordingsViewModel.whichTrackSelected.value!! > 0) {
                            WrapperActivity.libRecordingsViewModel.setWhichTrackSelected(
                                WrapperActivity.libRecordingsViewModel.whichTrackSelected.value!!.minus(
                                    1
                                )
                            )
                        } else {
                            WrapperActivity.libRecordingsViewModel.setWhichTrackSelected(
                                WrapperActivity.libRecordingsViewModel.tracks.value!!.size -1
                            )
                        }
                        // Sets playback on in addition to whatever the selection observer does
                        // with the new index.
                        WrapperActivity.libRecordingsViewModel.setPlayingState(true)
                    } else {
                        Toast.makeText(context, "Save a song first", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.libNextBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (WrapperActivity.libRecordingsViewModel.mTracks.value!=null) {
                    if (WrapperActivity.libRecordingsViewModel.mTracks.value!!.size > 0) {
                        // Forward mirrors previous: with 3 tracks, index 2 wraps to 0, and any
                        // lower index goes up by one.
                        if (WrapperActivity.libRecordingsViewModel.whichTrackSelected.value!! < WrapperActivity.libRecordingsViewModel.tracks.value!!.size-1) {
                            WrapperActivity.libRecordingsViewModel.setWhichTrackSelected(
                                WrapperActivity.libRecordingsViewModel.whichTrackSelected.value!!.plus(
                                    1
                                )
                            )
                        } else {
                            WrapperActivity.libRecordingsViewModel.setWhichTrackSelected(
                              0
                            )
                        }
                        WrapperActivity.libRecordingsViewModel.setPlayingState(true)

                    } else {
                        Toast.makeText(context, "Save a song first", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        })
    }


    /**
     * Tells share taps from row taps by comparing the clicked view's id with the id of the share
     * button view found in this fragment's layout.
     */
    override fun onItemClick(view: View?, position: Int) {
        println("oski position clicked $position")
        // find which view was clicked if by the share button or by the item layout
        if (view != null && view.id == requireView().findViewById<ImageView>(R.id.libShareBtn).id) {
            // if the share button was clicked
            ExportFragment.doShare(context!!, activity!!, WrapperActivity.libRecordingsViewModel.tracks.value!![position].src)
        } else {
            // Row taps only update the view model; highlighting and playback follow in the
            // whichTrackSelected observer.
            WrapperActivity.libRecordingsViewModel.setWhichTrackSelected(position)
        }
    }
}
