package com.ixsatra.ixsatra.TrackChooser

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixsatra.ixsatra.R

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapterTrackChooser(private val mContext: Context, fm: FragmentManager?) :
    FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        println("OSKIII"+position)
        // getItem is called to instantiate the fragment for the given page.
        return TrackChooserFragment.newInstance(position+1)
    }

    override fun getCount(): Int {
        return numberOfPages
    }

    companion object {
        var numberOfPages = 6
            /**
             * Only this companion can change the count.
             */
            private set
        private val TAB_TITLES = intArrayOf(
            R.string.tab_text_1,
            R.string.tab_text_2
        )
    }
}
