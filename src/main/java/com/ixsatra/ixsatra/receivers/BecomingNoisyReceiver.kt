/*
 * Reacts to headset-plug, Bluetooth and audio-becoming-noisy broadcasts by updating the shared
 * AudioConstants.wiredState. It then pushes that state into WrapperActivity.pageViewModel and
 * sends a local "headsetStateChange" broadcast. Each matching branch sets a flag, and the final
 * update runs only when some branch matched. On becoming noisy it also turns live audio off
 * through NativeBridge.
 */
package com.ixsatra.ixsatra.receivers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.ixsatra.WrapperActivity
import com.ixsatra.ixsatra.globals.AudioConstants

class BecomingNoisyReceiver : BroadcastReceiver() {
    companion object{
        /**
         * Compared by index further down (0 is the wired plug, 1 is the adapter state, 2 is the
         * headset connection), so the order of this array matters.
         */
        val HEADPHONE_ACTIONS = arrayOf(
            Intent.ACTION_HEADSET_PLUG,
            BluetoothAdapter.ACTION_STATE_CHANGED,
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
        )
    }
    override fun onReceive(context: Context, intent: Intent) {

        intent.getIntExtra("state", 0) // 1 connected 0 disconnected
        // Set by any matched branch; it gates the view model update and the local broadcast at the
        // end.
        var somethingFinaly=false
        if (BluetoothDevice.ACTION_FOUND == intent.action) {
            println("sth finaly")
            // The wiredState codes used here are 0 for disconnected, 1 for found or plugged, and 2
            // for ACL connected.
            AudioConstants.wiredState=1
            somethingFinaly=true
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED == intent.action) {
            println("sth finaly2")
            AudioConstants.wiredState=2
            somethingFinaly=true
        }
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED == intent.action) {
            AudioConstants.wiredState=0
            somethingFinaly=true
        }

        if (intent.action== BluetoothAdapter.ACTION_STATE_CHANGED) {
            println("for real"+intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0))
            somethingFinaly=true
        }

        // For a wired plug, state 1 sets wiredState to 1. State 0 leaves wiredState unchanged, but
        // the update below still runs.
        if (intent.action == HEADPHONE_ACTIONS[0]) {
            val state: Int = intent.getIntExtra("state", 0)
            println("sth $state")
            when(state){
                1->{
                    AudioConstants.wiredState=1
                }
            }
            somethingFinaly=true
        }

        // This is the same action as the check at the adapter state block above, so an adapter
        // state change passes through both blocks.
        if (intent.action == HEADPHONE_ACTIONS[1]) {
            intent.getIntExtra("android.bluetooth.headset.extra.STATE", 0)
            somethingFinaly=true
        }

        if (intent.action == HEADPHONE_ACTIONS[2]) {
            val state: Int = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)
            if (state == BluetoothProfile.STATE_CONNECTED) {
                println("oski really worked connected changed")
            }
            somethingFinaly=true
        }

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            // Your action for headphones disconnect
            Toast.makeText(context,"Cable removed, restart app", Toast.LENGTH_SHORT).show()
            // Live audio is switched off on the native engine, and isLive takes whatever
            // setIsLiveAudio returns.
            AudioConstants.isLive=NativeBridge.setIsLiveAudio(NativeBridge.mEngineHandle,false)
            AudioConstants.wiredState=0
            somethingFinaly=true
        }
        if(somethingFinaly){
            // setWiredState assigns LiveData.value, which must happen on the main thread.
            WrapperActivity.pageViewModel.setWiredState(AudioConstants.wiredState)
            println("oski yay "+WrapperActivity.pageViewModel.wiredState?.value)
            // Lets in-app listeners for headsetStateChange re-read the state; the intent carries
            // no extras.
            val intent = Intent("headsetStateChange")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
