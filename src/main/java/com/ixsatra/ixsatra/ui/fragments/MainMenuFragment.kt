/*
 * Inflates the menu page, fills its nested pager with two child pages and opens the About dialog
 * from its button.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.TrackChooser.ChooseBeatFragmentWithPager
import com.ixsatra.ixsatra.ui.dialog.AboutDialogHelper

/**
 * Page 0 of the main pager: the headset setup page, then the beat chooser to its right, and the
 * About button.
 */
@Suppress("DEPRECATION")
class MainMenuFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the pager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_main_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The child fragment manager keeps the nested pages owned by this fragment rather than by
        // the activity.
        view.findViewById<ViewPager>(R.id.menuViewPager).adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Position 0 is the setup page; any other position gives the beat chooser.
                return if (position == 0) SetupAudioFragment.newInstance(1) else ChooseBeatFragmentWithPager.newInstance(2)
            }

            override fun getCount(): Int {
                return 2
            }
        }
        view.findViewById<View>(R.id.aboutBtn).setOnClickListener {
            // requireContext throws if the fragment is detached.
            AboutDialogHelper.create(requireContext()).show()
        }
    }
}
