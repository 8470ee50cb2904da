package com.ixsatra.ixsatra.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import com.ixsatra.customoboeinterface.NativeBridge.Companion.mEngineHandle
import com.ixsatra.customoboeinterface.NativeBridge.Companion.setTrackVolume
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.trackVolumes
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.whichTrackForCommand

class FxFragment : Fragment() {

    var root: View? = null
    var currentView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

       root = inflater.inflate(R.layout.fragment_fx, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        currentView = view

        val seekBarRecVolume = root!!.findViewById<AppCompatSeekBar>(R.id.seekBarRecVolume)

 // set listener
 seekBarRecVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

     var currVocalVol = 1.0f

     // when the progress value has changed
     override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

         // A progress of 50 maps to a volume of 1.0, and 100 maps to 2.0, so the upper half of the
         // bar boosts the track.
         currVocalVol = progress / 50.0f;
         // The stored volume and the engine call both use the same whichTrackForCommand index, so
         // the control follows whichever track is selected at the time of the change.
         trackVolumes[whichTrackForCommand] = currVocalVol
         setTrackVolume( mEngineHandle, whichTrackForCommand, currVocalVol )
     }

     // when user starts touching the SeekBar
     override fun onStartTrackingTouch(seekBar: SeekBar) {
     }

     // when user stops touching the SeekBar
     override fun onStopTrackingTouch(seekBar: SeekBar) {
     }
 })


    }

    companion object {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(index: Int): Fragment {
            // The section number is kept in the arguments.
            val fragment = FxFragment()
            val args = Bundle()
            args.putInt(ARG_SECTION_NUMBER, index)
            fragment.arguments = args
            return fragment
        }
    }


}
