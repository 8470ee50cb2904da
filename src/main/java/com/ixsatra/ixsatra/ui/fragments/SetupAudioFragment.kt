/*
 * Guides the user to connect headphones or a speaker, updating an instruction text and swapping a
 * connected and a not-connected image. When the native engine handle is already non-zero,
 * onCreateView moves the shared pager to page 1 and attaches no observer. Otherwise it observes
 * the view model's wiredState and branches on the global wiredState (0 none, 1 wired, 2
 * bluetooth). onResume scans the system audio devices and, on a match, calls
 * doWhenHeadsetConnected, which shows the connected image and swipe hint only while the handle is
 * 0 and page 0 shows. The shared tmpConnected flag makes the observer skip that call on its first
 * non-zero notification.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.WrapperActivity.Companion.pageViewModel
import com.ixsatra.ixsatra.WrapperActivity.Companion.viewPager
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.wiredState
import java.util.Timer
import java.util.TimerTask

class SetupAudioFragment : DialogFragment() {

    /**
     * Bound in onCreateView; reading them before then throws because they are lateinit.
     */
    lateinit var connectedImg: ImageView
    lateinit var notConnectedImg: ImageView
    lateinit var instructionView : TextView

    private var wiredTimerTask: TimerTask? = null
    private var wiredTimer: Timer? = null
    /**
     * Becomes true on the first wired or bluetooth notification or in doWhenHeadsetConnected, and
     * nothing here sets it back to false; once true, later non-zero notifications go straight to
     * doWhenHeadsetConnected.
     */
    private var tmpConnected = false
    /**
     * Written by isHeadphonesPlugged, together with chosenOutputDevice, which receives the id of
     * the first matching AudioDeviceInfo.
     */
    var externalAudioOutput = false
    var chosenOutputDevice = 0
    private var skipHeadsetBtn: Button? = null
    private var mContext: Context? = null

    companion object {
        /**
         * The fragment argument representing the section number for the
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"
        private val TAG: String = SetupAudioFragment::class.java.name


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(index: Int): Fragment {
            // The index travels in the arguments Bundle, which the fragment framework keeps across
            // recreation.
            return SetupAudioFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, index)
                }
            }
        }
    }


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        println("zarn error-#2")
        val root : View = inflater.inflate(R.layout.fragment_onboarding_audio_input, container, false)

        connectedImg = root.findViewById(R.id.connectedView)
        notConnectedImg = root.findViewById(R.id.notConnectedView)
        instructionView = root.findViewById(R.id.userInstructionView)

        // wiredState: 0 = nothing connected, 1 = wired, 2 = bluetooth
        if(NativeBridge.mEngineHandle > 0){
            if(wiredState == 1){
                instructionView.text = "Perfect, you are connected"
            } else if(wiredState == 2){
                instructionView.text = "You are connected over bluetooth\nConsider using wired headphones for better latency"
            }

        }

        // With a non-zero handle the pager jumps to page 1 and no observer is attached, so this
        // page then ignores later wiredState changes.
        if(NativeBridge.mEngineHandle != 0L) {
            viewPager.currentItem = 1
        } else {
            // Observing with viewLifecycleOwner ends callbacks when the view is destroyed. The
            // callback ignores its argument and branches on the global wiredState. Example: with
            // tmpConnected false, a first notification of 1 only sets the text and the flag; a
            // second 1 or 2 calls doWhenHeadsetConnected.
            pageViewModel.wiredState?.observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(integer: Int?) {
                    println("zarn sth happend $wiredState")
                    if(wiredState == 0) {
                        if(viewPager.currentItem == 0 && NativeBridge.mEngineHandle > 0) {
                        }
                        connectedImg?.visibility = View.GONE
                        notConnectedImg?.visibility = View.VISIBLE

                        instructionView.text = "connect headphones or speaker\n\n HINT: Bluetooth has higher latency than wired"
                    } else if(wiredState == 1) {
                        instructionView.text = "Perfect, you are connected"
                        if (!tmpConnected) {
                            tmpConnected = true

                        } else {
                            doWhenHeadsetConnected()
                            println("shouldcallstop")

                        }
                    } else if(wiredState == 2){
                        instructionView.text = "Connected!\n\nHINT:Bluetooth has a higher latency than wired headphones"
                        println("zarnbefore")

                        if (!tmpConnected) {
                            tmpConnected = true

                        } else {
                            doWhenHeadsetConnected()
                        }
                    }
                }

            })

        }

        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        wiredTimer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }
    /**
     * Runs the device check on every resume, so a device connected while the page was away is
     * picked up.
     */
    override fun onResume() {
        if(isHeadphonesPlugged()){
            println("zarn out2 true")
            doWhenHeadsetConnected()

        }
        super.onResume()
    }

    /**
     * Acts only when the handle is 0, the pager shows page 0 and the fragment is attached; then it
     * shows the swipe hint, sets tmpConnected and swaps the images.
     */
    private fun doWhenHeadsetConnected(){
        println("zarn menginehandle" + NativeBridge.mEngineHandle)

        if(NativeBridge.mEngineHandle == 0L) {
            println("zarnpage " + viewPager.currentItem)
            if(viewPager.currentItem == 0 && activity != null) {
                instructionView.text = "Perfect, you are connected\n\nSWIPE RIGHT TO CHOOSE A BEAT"
                if (!tmpConnected) {
                    tmpConnected = true
                }

                connectedImg?.visibility = View.VISIBLE
                notConnectedImg?.visibility = View.GONE
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * GET_DEVICES_ALL lists input and output devices alike, and the scan stops at the first wired,
     * USB, line or bluetooth type. Below API 23 it returns true without checking; activity!!
     * throws if the fragment is detached.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun isHeadphonesPlugged(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val audioManager =
                activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val devices =
                audioManager.getDevices(AudioManager.GET_DEVICES_ALL)
            for (device in devices) {
                if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.type == AudioDeviceInfo.TYPE_USB_HEADSET
                    || device.type == AudioDeviceInfo.TYPE_AUX_LINE
                    || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || device.type == AudioDeviceInfo.TYPE_LINE_ANALOG
                    || device.type == AudioDeviceInfo.TYPE_USB_DEVICE
                    || device.type == AudioDeviceInfo.TYPE_USB_ACCESSORY
                ) {
                    println("zarn out true")

                    externalAudioOutput = true
                    chosenOutputDevice = device.id
                    // Reports the first matching device.
                    return true
                }
            }
            return false
        } else {
            return true
        }
    }

}
