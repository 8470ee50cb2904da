/*
 * Inflates the beat-choosing layout, fetches a fragment-scoped view model and publishes it through
 * the companion. onViewCreated attaches the pages adapter to a ViewPager. Scrolling records a
 * 1-based page number in thepos, and selecting a page loads and plays that page's song through
 * TrackChooserFragment.
 */
package com.ixsatra.ixsatra.TrackChooser

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.ixsatra.ixsatra.R

/**
 *
 * ChooseBeatFragmentWithPager : The fragment hosting the viewpager to choose beats.
 * It instantiates the viewmodel and keeps it in the companion so that the pages
 * shown in the viewpager can reach it.
 *
 * */
@Suppress("DEPRECATION")
class ChooseBeatFragmentWithPager : Fragment() {

    var root : View? = null
    var currentView : View? = null
    var firstCreation : Boolean = true

    companion object {
        /**
         * Reading this before the first onCreateView throws UninitializedPropertyAccessException.
         * Each new view creation overwrites it with the current fragment's view model.
         */
        lateinit var pvm: PageViewModelTrackChooser
        /**
         * The value stays -1 until the pager first scrolls. After that it is 1-based, matching
         * newInstance(position+1) in the adapter, so page 0 gives 1.
         */
        var thepos : Int = -1
        var firstCreate : Boolean = true

        /**
         * The fragment argument representing the section number for this
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(index: Int): Fragment {
            return ChooseBeatFragmentWithPager().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, index)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_onboarding_choose_beat, container, false)


        currentView = root
        // ViewModelProvider(this) ties the view model to this fragment, not to the activity.
        pvm = ViewModelProvider(this).get(PageViewModelTrackChooser::class.java)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        val sectionsPagerAdapter = SectionsPagerAdapterTrackChooser(view.context, childFragmentManager)

        // LinkMovementMethod makes the links in these text views clickable.
        view.findViewById<TextView>(R.id.somanywayzInsta2).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.raicozSc2).movementMethod = LinkMovementMethod.getInstance()
        val viewPager: ViewPager = view.findViewById(R.id.view_pager_choose_beat)
        viewPager.adapter = sectionsPagerAdapter
        viewPager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                currentView = view
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                currentView = view
                thepos = position+1

                println("ozi2 $position")
            }

            override fun onPageSelected(position: Int) {
                currentView = view
                // When the fragment is detached, context is null and no song is loaded.
                context?.let {
                    // The zero-based position is passed here, while the pages themselves were
                    // built with position+1.
                    TrackChooserFragment.loadSongAndPlay(it, position)
                }
            }
        }
        )

    }




}
