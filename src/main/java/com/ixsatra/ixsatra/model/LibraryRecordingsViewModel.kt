/*
 * Keeps the observable state of the recordings library: the track list, whether playback is on,
 * and the selected track index. Each setter assigns LiveData.value directly, so callers must be on
 * the main thread. addTrack changes the shared list in place and then reassigns it to notify
 * observers.
 */
package com.ixsatra.ixsatra.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LibraryRecordingsViewModel:ViewModel() {
    var mTracks=MutableLiveData<MutableList<LibraryTrack>>()
    var mPlayingState= MutableLiveData<Boolean>()
    var mWhichTrackSelected=MutableLiveData<Int>()

    /**
     * Seeds defaults so observers never read null: not playing, index 0 and an empty list, even
     * though index 0 has no track yet.
     */
    init {
        mPlayingState.value=false
        mWhichTrackSelected.value=0
        mTracks.value= mutableListOf()
    }

    val playingState: MutableLiveData<Boolean>
        get() = mPlayingState
    val whichTrackSelected: MutableLiveData<Int>
        get() = mWhichTrackSelected
    val tracks: MutableLiveData<MutableList<LibraryTrack>>
        get() = mTracks
    fun setPlayingState(state:Boolean){
        mPlayingState.value=state
    }
    fun setWhichTrackSelected(trackSelected:Int){
        mWhichTrackSelected.value=trackSelected
    }
    /**
     * Adds to the list in place, then reassigns it so observers see the new track.
     */
    fun addTrack(theTrack: LibraryTrack){
        mTracks.value?.add(theTrack)
        mTracks.value = mTracks.value
    }
    /**
     * Stores the caller's list object itself, so later addTrack calls also change the caller's
     * list.
     */
    fun setTracks(theTracks:MutableList<LibraryTrack>){
        mTracks.value=theTracks
    }
}
