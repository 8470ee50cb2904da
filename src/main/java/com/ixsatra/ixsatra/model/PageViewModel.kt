/*
 * Holds a section index and a wired-headset state as LiveData, and maps each of them to a display
 * string. Transformations.map runs its lambda only while the mapped LiveData has active observers,
 * so the strings are built lazily.
 */
package com.ixsatra.ixsatra.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

class PageViewModel : ViewModel() {

    private val mIndex = MutableLiveData<Int>()

    val text: LiveData<String> = Transformations.map(mIndex) {
        "Hello world from section: $it"
    }

    private val mWiredState = MutableLiveData<Int>()

    val wiredState: LiveData<Int>
        get() = mWiredState

    val index: LiveData<Int>
        get() = mIndex

    /**
     * Runs on each mWiredState change while wiredText is observed; the integer is the 0, 1 or 2
     * code the receiver writes.
     */
    val wiredText: LiveData<String> = Transformations.map(mWiredState) {
        println("oskitriggered")
        "Hello world from section: $it"
    }

    fun setIndex(index: Int) {
        mIndex.value = index
    }

    fun setWiredState(index: Int) {
        mWiredState.value = index
    }
}
