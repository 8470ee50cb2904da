/*
 * Hosts the app's main pager and publishes its progress bar, pager and two view models through
 * companion fields, so fragments can reach them without an activity reference. onCreate fills
 * those fields, prepares the export folder and asks for storage permission. It also reads the
 * device's output rate and buffer size, lists exported MP3s into the library view model and
 * registers one receiver for output and Bluetooth changes. It then polls the native engine every
 * 100 ms on the main thread, copying live meter values into AudioConstants until the activity is
 * destroyed.
 */
package com.ixsatra.ixsatra

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.helpers.SectionsPagerAdapter
import com.ixsatra.ixsatra.model.LibraryRecordingsViewModel
import com.ixsatra.ixsatra.model.LibraryTrack
import com.ixsatra.ixsatra.model.PageViewModel
import com.ixsatra.ixsatra.receivers.BecomingNoisyReceiver
import com.ixsatra.ixsatra.ui.fragments.CustomViewPager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the three main pages (menu, player, export and library) in one pager and keeps the views
 * and view models that the fragments reach through the companion.
 */
class WrapperActivity : AppCompatActivity() {

    /**
     * Registered in onCreate and unregistered in onDestroy; the same instance must reach both
     * calls.
     */
    private val becomingNoisyReceiver = BecomingNoisyReceiver()

    /**
     * These act like statics shared across activity instances, and each onCreate overwrites them.
     * Reading a lateinit field before the first onCreate throws.
     */
    companion object {
        lateinit var progressBarLayout: View
        lateinit var viewPager: CustomViewPager
        lateinit var pageViewModel: PageViewModel
        lateinit var libRecordingsViewModel: LibraryRecordingsViewModel

        /**
         * With an imported WAV, the whole track spans drawBuffer pixels, the same rule as
         * CanvasFragment.drawFromFileSnippet.
         */
        fun setTrackLengthIfPossible() {
            val wav = File(AudioConstants.filePathWav)
            if (wav.exists()) {
                AudioConstants.musicWavTrackLenInBytes = wav.length()
                // Bytes per bitmap pixel, header included: a 204,800-byte file over a drawBuffer
                // of 2048 gives 100.
                AudioConstants.drawPixelRatio = AudioConstants.musicWavTrackLenInBytes.toFloat() / AudioConstants.drawBuffer
                // Only a non-zero handle is passed to native code; without one, only the
                // Kotlin-side values change.
                if (NativeBridge.mEngineHandle != 0L) {
                    NativeBridge.setTrackLenInBytes(NativeBridge.mEngineHandle, AudioConstants.musicWavTrackLenInBytes)
                }
            }
        }

        fun queryNativeAudioParameters(activity: WrapperActivity) {
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Both properties come back as decimal strings and are parsed to plain ints.
            AudioConstants.deviceSampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE))
            AudioConstants.deviceBufferSize = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER))
        }

        /**
         * Lists the exported MP3s as library tracks; replacing the list notifies the library.
         */
        fun updateTracksViewModel() {
            // listFiles gives null for a missing or unreadable folder, and orEmpty turns that into
            // an empty library. The .mp3 filter is case-sensitive.
            val files = File(AudioConstants.dirPathExported).listFiles { file -> file.name.endsWith(".mp3") }.orEmpty()
            // Sorting by name keeps the list order the same between calls.
            val tracks = files.sortedBy { it.name }.map { file ->
                val player = MediaPlayer()
                player.setDataSource(file.absolutePath)
                // prepare blocks until each file is parsed, so the whole listing runs
                // synchronously on the caller's thread.
                player.prepare()
                // Whole seconds, truncated: 61,500 ms gives 61 s, shown as 1:01.
                val seconds = player.duration / 1000
                player.release()
                LibraryTrack(file.absolutePath, String.format("%d:%02d", seconds / 60, seconds % 60), file.name)
            }
            libRecordingsViewModel.setTracks(tracks.toMutableList())
        }

        fun getTrackStringFromSelected(which: Int): String {
            // which must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
            return arrayOf(AudioConstants.filePathRecLongTrack1, AudioConstants.filePathRecLongTrack2, AudioConstants.filePathRecLongTrack3)[which]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity, so the same instances survive configuration changes while the
        // companion fields are reassigned.
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java)
        libRecordingsViewModel = ViewModelProvider(this).get(LibraryRecordingsViewModel::class.java)

        AudioConstants.internalPath = Environment.getExternalStorageDirectory().toString()
        AudioConstants.buildStrings()
        // mkdirs creates missing parent folders and simply returns false when the folder already
        // exists.
        File(AudioConstants.dirPathExported).mkdirs()
        // The check reads the second permission while the request asks for the whole array. The
        // answer arrives later, so onCreate goes on without waiting for it.
        if (ContextCompat.checkSelfPermission(this, AudioConstants.PERMISSIONS_STORAGE[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, AudioConstants.PERMISSIONS_STORAGE, AudioConstants.REQUEST_EXTERNAL_STORAGE)
        }
        queryNativeAudioParameters(this)

        setContentView(R.layout.activity_wrapper)
        progressBarLayout = findViewById(R.id.progressBarLayout)
        viewPager = findViewById(R.id.view_pager)
        // All pages stay alive, so the player's canvas is laid out when the menu page imports.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = SectionsPagerAdapter(this, supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pageViewModel.setIndex(position)
            }
        })
        // ViewPager does not call onPageSelected for the initial page, so index 0 is set by hand.
        pageViewModel.setIndex(0)
        // Runs after libRecordingsViewModel is assigned above, since the listing writes into it.
        updateTracksViewModel()

        // One filter catches becoming-noisy, the receiver's headset actions and three Bluetooth
        // events.
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        (BecomingNoisyReceiver.HEADPHONE_ACTIONS + arrayOf(BluetoothDevice.ACTION_FOUND,
            BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED)).forEach { filter.addAction(it) }
        registerReceiver(becomingNoisyReceiver, filter)

        // The level meters read the engine's live values from AudioConstants.
        GlobalScope.launch(Dispatchers.Main) {
            // GlobalScope is not tied to the lifecycle, so this isDestroyed check is what ends the
            // loop, within one 100 ms step of destruction.
            while (!isDestroyed) {
                if (NativeBridge.mEngineHandle != 0L) {
                    // A null result skips the update and leaves the previous values. Indices 0 to
                    // 3 hold vocal dB, music dB, position in bytes and the recording flag.
                    NativeBridge.getStreamEngineData(NativeBridge.mEngineHandle)?.let {
                        AudioConstants.liveVocalVolumeDb = it[0]
                        AudioConstants.liveMusicVolumeDb = it[1]
                        AudioConstants.livePositionBytes = it[2]
                        AudioConstants.liveIsRecording = it[3]
                    }
                }
                delay(100)
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(becomingNoisyReceiver)
        super.onDestroy()
    }
}
