package com.ixsatra.ixsatra.helpers

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.ui.fragments.ExportFragment
import com.ixsatra.ixsatra.ui.fragments.MainMenuFragment
import com.ixsatra.ixsatra.ui.fragments.MainPlayerFragment

/**
 * Helper-Klasse für das Swipen der Hauptactivity.
 */
class SectionsPagerAdapter(private val mContext: Context, val fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Cache of one fragment per page, indexed by position; sized from numberOfPages when the
     * adapter is built, so a page index of 3 or more would be out of range.
     */
    var allFragments: Array<Fragment?> = Array(numberOfPages) {null}

    override fun getItem(position: Int): Fragment {
        System.out.println("OSKIIII" + position + " " + allFragments[position]?.toString() )
        return when(position) { // Get the fragment at the given position, creating it on first access.
            // Each case reuses the cached fragment so repeated calls for a position return the
            // same instance.
            0 -> allFragments[position] ?: MainMenuFragment().also { allFragments[position] = it }
            1 -> allFragments[position] ?: MainPlayerFragment().also { allFragments[position] = it }
            2 -> allFragments[position] ?: ExportFragment().also { allFragments[position] = it }
            else -> allFragments[0]
        }!!
    }

    companion object {
        @StringRes
        private val TAB_TITLES = intArrayOf(R.string.tab_text_1, R.string.tab_text_2)

        /**
         * Anzahl der Fragments. Bedeutet, wie viele Seiten im ViewPager sind.
         */
        var numberOfPages = 3 // Hauptmenü, Hauptplayer und player2Export
        private set
    }

    /**
     * Must match the number of cases in getItem: 3 pages map to positions 0, 1 and 2.
     */
    override fun getCount(): Int {
        return numberOfPages
    }

}
