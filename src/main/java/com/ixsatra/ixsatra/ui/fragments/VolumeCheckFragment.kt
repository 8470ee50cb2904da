/*
 * Lets the user check live audio output and vocal volume. The image button toggles the engine's
 * live audio through setIsLiveAudio, stores the returned state in the global isLive and swaps the
 * speaker icon; with wiredState 0 it only shows a toast. The seek bar turns its progress into a
 * gain and passes it to setVolumeVocalOutput. Both listeners are attached in onViewCreated and
 * read NativeBridge.mEngineHandle on each event, not once at setup.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.customoboeinterface.NativeBridge.Companion.setIsLiveAudio
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.isLive
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.wiredState

class VolumeCheckFragment : Fragment() {

    /**
     * Set in onCreateView to the inflated layout; onViewCreated dereferences it with !!, relying
     * on onCreateView having run first, so it is the same view passed in there.
     */
    var root: View? = null
    var thePos = 0
    var currentView : View? = null

    companion object {
        /**
         * The fragment argument representing the section number for the
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(index: Int): Fragment {
            // The index travels in the arguments Bundle, which the fragment framework keeps across
            // recreation.
            return VolumeCheckFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, index)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_onboarding_volumecheck, container, false)



        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        currentView = view

        val liveAudioOutputCheckBtn = view.findViewById<AppCompatImageButton>(R.id.liveOutVolCheckBtn)
        liveAudioOutputCheckBtn.setBackgroundResource(android.R.drawable.ic_lock_silent_mode)
        liveAudioOutputCheckBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // wiredState 0 means no headset or speaker is connected
                if (wiredState != 0) {
                    if(isLive) {
                        // isLive takes whatever setIsLiveAudio returns, so the global follows the
                        // native layer's answer rather than the requested state.
                        isLive = setIsLiveAudio(NativeBridge.mEngineHandle, false)
                        liveAudioOutputCheckBtn.setBackgroundResource(android.R.drawable.ic_lock_silent_mode)
                    } else {
                        isLive = setIsLiveAudio(NativeBridge.mEngineHandle, true)
                        liveAudioOutputCheckBtn.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off)
                    }
                } else{
                    Toast.makeText(context, "Only works with headset/speaker \uD83D\uDE41", Toast.LENGTH_SHORT).show()
                }
            }
        })

        root!!.findViewById<AppCompatSeekBar>(R.id.seekBarRecVol).setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    // Starts at 1F and is overwritten on every progress change.
                    var currVocalVol = 1F

                    override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromUser: Boolean,
                    ) {
                        // Progress 50 gives 1.0 and 25 gives 0.5; fromUser is not checked, so
                        // changes made from code are forwarded too.
                        currVocalVol = progress /50F
                        NativeBridge.setVolumeVocalOutput(NativeBridge.mEngineHandle, currVocalVol)

                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        // not needed
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        // not needed
                    }
                }
        )

    }






}
