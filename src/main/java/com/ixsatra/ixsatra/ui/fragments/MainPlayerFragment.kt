/*
 * Runs the main player page, wiring the play, record, back, cue, delete and live-out controls to
 * the native engine through NativeBridge and keeping the engine's state in AudioConstants. The
 * companion holds the buttons as static lateinit fields so updateMarkerState can change their
 * icons; onCreateView and onViewCreated assign them, so those must run before any companion code
 * touches the buttons. When the page view model reports index 1, a background coroutine loads
 * track data, starts the engine if there is no handle, polls until it is ready and then fills in
 * the latency bar on the main thread. Latency is stored in AudioConstants.liveLatency in bytes:
 * milliseconds times deviceSampleRate / 1000 * 4, so at 48000 Hz each millisecond is 192 bytes.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.WrapperActivity
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.helpers.StaticHelpers
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainPlayerFragment : androidx.fragment.app.Fragment() {
    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"
        var canvasFrag : CanvasFragment? = null
        /**
         * These static views are set in onCreateView (thePlayBtn, theRecBtn, mSettingsCardView,
         * theAudioSettingsBtn) or onViewCreated (deleteBtn, cueBtn, swipeToImportBtn); reading one
         * earlier throws UninitializedPropertyAccessException.
         */
        lateinit var deleteBtn : AppCompatButton
        lateinit var thePlayBtn : AppCompatButton
        lateinit var swipeToImportBtn : AppCompatImageView
        lateinit var mSettingsCardView : SlidingUpPanelLayout
        lateinit var cueBtn : AppCompatButton
        lateinit var theRecBtn : AppCompatButton
        lateinit var theAudioSettingsBtn :ImageButton

        /**
         * Assigned in onCreateView and dereferenced with !! in onViewCreated, which runs
         * afterwards, so it is non-null there.
         */
        var theLiveOutBtn : AppCompatImageButton? = null

        /**
         * Stores the page index in the arguments bundle under ARG_SECTION_NUMBER.
         */
        fun newInstance(index: Int): Fragment {
            return MainPlayerFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, index)
                }
            }
        }

        /**
         * Passes the engine five audio file paths with their byte sizes in matching order, plus
         * the device's output buffer size and sample rate. Returns true in every case.
         */
        fun startAudioEngine(ctx : Context): Boolean {
            System.out.println("oski mainplayer starting engine")

            // create native audio engine using the correct sample rate and buffer size
            val tmpFiles = arrayOf(
                    AudioConstants.filePathWav,
                    AudioConstants.filePathRecLongTrack1,
                    AudioConstants.filePathRecLongTrack2,
                    AudioConstants.filePathRecLongTrack3,
                    AudioConstants.filePathMixed)

            // File.length() is 0 for a file that does not exist, so missing tracks reach the
            // engine with size 0.
            val tmpWavFileSize : IntArray = intArrayOf(
                    File(AudioConstants.filePathWav).length().toInt(),
                    File(AudioConstants.filePathRecLongTrack1).length().toInt(),
                    File(AudioConstants.filePathRecLongTrack2).length().toInt(),
                    File(AudioConstants.filePathRecLongTrack3).length().toInt(),
                    File(AudioConstants.filePathMixed).length().toInt()
            )

            // Integer.parseInt throws NumberFormatException if either property comes back null or
            // non-numeric, so this method needs both values from the AudioManager.
            val myAudioMgr = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val nativeParam = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
            val nativeSampleRate = Integer.parseInt(nativeParam)
            val nativeParam2 = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
            val nativeSampleBufSize = Integer.parseInt(nativeParam2)

            // The flag is true only on API 27 and above; API 26 takes the false branch, although
            // setLatencyBar treats 26 as new enough.
            if(android.os.Build.VERSION.SDK_INT > 26) {
                NativeBridge.create(tmpFiles, tmpWavFileSize, nativeSampleBufSize, nativeSampleRate, true )
            }else{
                NativeBridge.create(tmpFiles, tmpWavFileSize, nativeSampleBufSize, nativeSampleRate, false )
            }
            if(NativeBridge.mEngineHandle == 0L) {
                NativeBridge.isAudioEngineRunning(NativeBridge.mEngineHandle)
            }

            return true
        }

        /**
         * Steps a three-state marker cycle kept in AudioConstants.markerState. State 0 sets the
         * start, state 1 sets the end and fills the range, and state 2 clears both and returns to
         * 0. With skipCurrentMarker true, the existing markerStart or markerEnd is reused instead
         * of reading the current canvas position.
         */
        fun updateMarkerState(gotContext : Context, skipCurrentMarker :Boolean) {
            if (AudioConstants.markerState == 0) {
                if (!skipCurrentMarker)
                    AudioConstants.markerStart = CanvasFragment.drawClass.getCurrMarkerPos()
                else{
                    deleteBtn.setBackground(ContextCompat.getDrawable(gotContext, R.drawable.ic_trashmarkerbtntry1))
                    cueBtn.setBackground(ContextCompat.getDrawable(gotContext, R.drawable.ic_cuelastbtntry1))
                }
                CanvasFragment.drawClass.setMarker(AudioConstants.whichTrackSelected, AudioConstants.markerStart)
                println("oski out" + AudioConstants.markerStart)
                AudioConstants.markerState++
            } else if (AudioConstants.markerState == 1) {
                if (!skipCurrentMarker) {
                    AudioConstants.markerEnd = CanvasFragment.drawClass.getCurrMarkerPos()
                }
                CanvasFragment.drawClass.setMarker(AudioConstants.whichTrackSelected,AudioConstants.markerEnd)
                CanvasFragment.drawClass.fillMarker(AudioConstants.whichTrackSelected)
                println("oski out" + AudioConstants.markerEnd)
                deleteBtn.setBackground(ContextCompat.getDrawable(gotContext, R.drawable.ic_trashmarkerbtntry1))
                cueBtn.setBackground(ContextCompat.getDrawable(gotContext, R.drawable.ic_cuelastbtntry1))
                // Keeps start ≤ end whichever order the user picked: start 900 and end 300 become
                // start 300 and end 900, so later range deletion gets an ordered span.
                if (AudioConstants.markerStart > AudioConstants.markerEnd) {
                    val tmp = AudioConstants.markerStart
                    AudioConstants.markerStart = AudioConstants.markerEnd
                    AudioConstants.markerEnd = tmp
                }
                AudioConstants.markerState++
            } else if (AudioConstants.markerState == 2) {
                // Puts the buttons back to their plain trash and cue icons, zeroes the range and
                // redraws both canvases without a selection.
                deleteBtn.setBackground(ContextCompat.getDrawable(gotContext, R.drawable.ic_trashbtntry1))
                cueBtn.setBackground(ContextCompat.getDrawable(gotContext, R.drawable.ic_cuebtntry1))
                AudioConstants.markerStart = 0
                AudioConstants.markerEnd = 0
                CanvasFragment.drawClass.refreshFxCanvas()
                CanvasFragment.drawClass.refreshCanvasMarker()
                AudioConstants.markerState = 0
            }
        }
    }
    /**
     * Per-instance views used by setLatencyBar and the seek bar listener; both are assigned in
     * onCreateView before either is used.
     */
    lateinit var latencyEditText : EditText
    lateinit var latencySeekBar : AppCompatSeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        System.out.println("oski oncreate mainplayer " + NativeBridge.mEngineHandle.toString())

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // Lets vector drawables set as backgrounds below load from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Inflate the layout for this fragment
        val rootView =  inflater.inflate(R.layout.activity_recordaudio, container, false)
        latencyEditText =  rootView.findViewById(R.id.latencyMainEditText)
        latencySeekBar =  rootView.findViewById(R.id.latencyMainSeekBar)
        mSettingsCardView = rootView.findViewById(R.id.settingsCardView)
        // Tapping the faded area outside the sliding panel collapses it.
        mSettingsCardView.setFadeOnClickListener {
            mSettingsCardView.setPanelState(PanelState.COLLAPSED)
        }

        theAudioSettingsBtn = rootView.findViewById(R.id.audioSettingsBtn)
        // Shows the volume/output section and hides the FX section, then expands the panel after
        // 50 ms on the main thread, after the visibility change.
        theAudioSettingsBtn.setOnClickListener{
            rootView.findViewById<LinearLayout>(R.id.volOutCheckLinLay).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.fxLinLay).visibility = View.GONE
            GlobalScope.launch(Dispatchers.Main) {
                delay(50)
                mSettingsCardView.setPanelState(PanelState.EXPANDED)
            }
        }
        // Only logs slide offsets and state changes; no panel state drives other logic.
        mSettingsCardView.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("", "onPanelSlide, offset $slideOffset")
            }
            override fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState) {
                if (newState.equals(PanelState.COLLAPSED)) { }
                Log.i("", "onPanelStateChanged $newState")
            }
        })

        val pageIndex = WrapperActivity.pageViewModel.index
        if (pageIndex != null) {
            // The observer is bound to viewLifecycleOwner, so it only runs while the view exists;
            // that is what makes view!! below non-null.
            pageIndex.observe(viewLifecycleOwner, Observer<Int> { integer ->
                if(integer != null && integer == 1){
                    // Brings the play icon in line with AudioConstants.isPlaying, which may have
                    // changed while another page was showing.
                    if(AudioConstants.isPlaying) {
                        view!!.findViewById<AppCompatButton>(R.id.playBtn).setBackgroundResource(R.drawable.ic_pausebtntry1)
                    } else {
                        view!!.findViewById<AppCompatButton>(R.id.playBtn).setBackgroundResource(R.drawable.ic_playbtntry1)
                    }
                    // Engine startup and polling run on Dispatchers.Default so the waits below do
                    // not block the UI thread.
                    GlobalScope.launch(Dispatchers.Default) {
                        println("oski doing already pre")
                        CanvasFragment.isDrawn = false
                        println("oski doing already")
                        // A track length of 0 means the length is not known yet, so it and the
                        // native audio parameters are loaded before the engine is needed.
                        if(AudioConstants.musicWavTrackLenInBytes == 0L) {
                            WrapperActivity.setTrackLengthIfPossible()
                            WrapperActivity.queryNativeAudioParameters(context as WrapperActivity)
                        }

                        println("oski draw")
                        // A zero handle means no engine exists yet; after creating one, this sets
                        // the player position to 44 and turns live audio off, keeping the result
                        // in isLive.
                        if (NativeBridge.mEngineHandle == 0L) {
                            startAudioEngine(context as WrapperActivity)
                            println("oski going yey")
                            NativeBridge.setPlayerPosition(NativeBridge.mEngineHandle, 44)
                            AudioConstants.isLive = NativeBridge.setIsLiveAudio(NativeBridge.mEngineHandle, false)
                        }

                        // wait until the native engine reports ready
                        while (!NativeBridge.isEngineReady(NativeBridge.mEngineHandle)) {
                            delay(200)
                        }

                        delay(200)
                        GlobalScope.launch(Dispatchers.Main) {
                            // View updates must run on the main thread, hence the switch back from
                            // Dispatchers.Default. A fragment detached meanwhile has no context and
                            // no controls to update.
                            if (context != null) setLatencyBar()
                        }
                        delay(200)
                    }
                }
            })
        }
        //load buttons
        theRecBtn = rootView.findViewById(R.id.recordBtn)
        theLiveOutBtn = rootView.findViewById(R.id.liveOutBtn)
        thePlayBtn = rootView.findViewById(R.id.playBtn)
        thePlayBtn.setBackgroundResource(R.drawable.ic_playbtntry1)
        theRecBtn.setBackgroundResource(R.drawable.ic_recbtntry1)
        rootView.findViewById<Button>(R.id.backBtn).setBackgroundResource(R.drawable.ic_backbtntry1)
        rootView.findViewById<Button>(R.id.deleteTrackBtn).setBackgroundResource(R.drawable.ic_trashbtntry1)
        // Toggles recording first, then starts playback if it is not running, since recording runs
        // alongside playback. The position where recording starts is saved for the back button.
        theRecBtn.setOnClickListener {
            AudioConstants.isRecording = NativeBridge.setToggleRecording(NativeBridge.mEngineHandle)

            if (!AudioConstants.isPlaying) {
                AudioConstants.isPlaying = NativeBridge.setTogglePlaying(NativeBridge.mEngineHandle)
                thePlayBtn.setBackgroundResource(R.drawable.ic_pausebtntry1)
            }
            if (AudioConstants.isRecording) {
                AudioConstants.lastRecordStartPos = AudioConstants.mPlayerPosition
                theRecBtn.setBackgroundResource(R.drawable.ic_recstoptry2)
            } else {
                // Recording just stopped; the toast only appears if playback is also off at this
                // point.
                if (AudioConstants.isPlaying)
                    theRecBtn.setBackgroundResource(R.drawable.ic_recbtntry1)
                else
                   Toast.makeText(activity, "Start Playing first", Toast.LENGTH_LONG).show()
            }
        }

        rootView.findViewById<ImageView>(R.id.shouldSwipeImg3).setOnClickListener {
            // Goes to the next page of the shared view pager.
            WrapperActivity.viewPager.currentItem = WrapperActivity.viewPager.currentItem + 1
        }

        thePlayBtn.setOnClickListener {
            // Playback needs the imported wav file; without it only a toast is shown and engine
            // state is unchanged.
            if(File(AudioConstants.filePathWav).exists()) {
                println("oskid#1 ")
                // modify toggle button based on button state
                AudioConstants.isPlaying = NativeBridge.setTogglePlaying(NativeBridge.mEngineHandle)

                if (AudioConstants.isPlaying) {
                    thePlayBtn.setBackgroundResource(R.drawable.ic_pausebtntry1)
                } else {
                    thePlayBtn.setBackgroundResource(R.drawable.ic_playbtntry1)
                }
            }else
                Toast.makeText(activity, "Import MP3 first.", Toast.LENGTH_SHORT).show()
        }
        return rootView
    }

    /**
     * Sets the latency seek bar and text from the engine (API 26+) or from the stored value (older
     * APIs). Each seek bar step stands for 4 ms.
     */
    fun setLatencyBar() {
        if (android.os.Build.VERSION.SDK_INT >= 26){
            val currentLat = NativeBridge.getCurrentOutputLatencyMillis(NativeBridge.mEngineHandle)
            // By Kotlin precedence this reads (currentLat > 0 && liveLatency == 0) || progress ==
            // 0, so an empty bar is always refilled even when a latency is already stored.
            if(currentLat > 0 && AudioConstants.liveLatency == 0 || latencySeekBar.progress == 0){
                val storedLat = AudioConstants.liveLatency
                if(AudioConstants.liveLatency == 0) {
                    // With no stored latency, measured milliseconds become bytes: 22 ms at 48000
                    // Hz gives 22 * 192 = 4224.
                    AudioConstants.liveLatency = (NativeBridge.getCurrentOutputLatencyMillis(NativeBridge.mEngineHandle) * (AudioConstants.deviceSampleRate / 1000f * 2f * 2f)).toInt()
                    Toast.makeText(context as WrapperActivity, "Automatic latency correction: " + currentLat.toInt() + "ms" , Toast.LENGTH_LONG).show()
                }
                // Each seek bar step is 4 ms, so 22 ms shows as progress 5; a stored latency shows
                // at its own step. Setting progress also fires onProgressChanged, which recomputes
                // liveLatency from the step, sends it to the engine and shows it in the text field.
                latencySeekBar.progress = if (storedLat == 0) (currentLat / 4.0).toInt() else Math.round(storedLat / (AudioConstants.deviceSampleRate / 1000f * 2f * 2f) / 4f)
                // The progress change above already wrote the stepped value, such as 20 for
                // progress 5, into the text field; this overwrites it with the measured
                // milliseconds, such as 22. A stored latency keeps the stepped text.
                if (storedLat == 0) latencyEditText.setText("" + currentLat.toInt())
            }
        }else if(AudioConstants.liveLatency > 0 ){
            val latencyMili = (AudioConstants.liveLatency / (AudioConstants.deviceSampleRate / 1000f * 2f * 2f)).toInt()
            latencySeekBar.progress = (latencyMili / 4)
            latencyEditText.setText("" + latencyMili)
        }
    }


    /**
     * Only calls super; it adds no behaviour.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
    }

    /**
     * Binds the listeners that need the inflated view, and assigns cueBtn and deleteBtn, which
     * updateMarkerState uses.
     */
    override fun onViewCreated( view : View,  savedInstanceState : Bundle?) {
        requireView().findViewById<AppCompatButton>(R.id.backBtn).setOnClickListener{
            // Jumps back to where the last recording started if that lies behind the playhead;
            // otherwise it jumps to position 100. AudioConstants and the engine are updated
            // together.
            if (AudioConstants.lastRecordStartPos < AudioConstants.mPlayerPosition) {
                AudioConstants.mPlayerPosition = AudioConstants.lastRecordStartPos
                NativeBridge.setPlayerPosition(NativeBridge.mEngineHandle, AudioConstants.mPlayerPosition.toLong())
            } else {
                AudioConstants.mPlayerPosition = 100
                NativeBridge.setPlayerPosition(NativeBridge.mEngineHandle, AudioConstants.mPlayerPosition.toLong())
            }
        }
        requireView().findViewById<TextView>(R.id.importTv).setOnClickListener{
            // Page 0 of the view pager is where audio is imported.
            WrapperActivity.viewPager.currentItem = 0
        }
        requireView().findViewById<TextView>(R.id.exportTv).setOnClickListener{
            WrapperActivity.viewPager.currentItem = WrapperActivity.viewPager.currentItem + 1
        }

        swipeToImportBtn =  view.findViewById(R.id.swipeToImport)
        swipeToImportBtn.setOnClickListener{
            WrapperActivity.viewPager.currentItem = 0
        }

        cueBtn =  (view.findViewById(R.id.cueMarkerBtn))
        cueBtn.setBackground(ContextCompat.getDrawable(context as WrapperActivity, R.drawable.ic_cuebtntry1))
        // Each tap moves the marker cycle one step, reading the current canvas position.
        cueBtn.setOnClickListener{ _ ->
            updateMarkerState(context as WrapperActivity, false)
        }


        latencySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Turns the step into bytes, such as progress 5 → 20 ms → 3840 bytes at 48000 Hz, and
            // sends it to the engine. It fires for programmatic changes as well as user drags, so
            // setLatencyBar also triggers it.
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                println("oski lat test #002 " + AudioConstants.liveLatency)
                AudioConstants.liveLatency = (progress * 4 * (AudioConstants.deviceSampleRate / 1000f * 2f * 2f)).toInt()
                println("oski lat test #003 " + AudioConstants.liveLatency)
                NativeBridge.setLatencyInBytes(NativeBridge.mEngineHandle, AudioConstants.liveLatency.toLong())
                if(latencyEditText != null ) {
                    val latencyEstimtMili = (AudioConstants.liveLatency / (AudioConstants.deviceSampleRate / 1000f * 2f * 2f)).toInt()
                    latencyEditText.setText("" + latencyEstimtMili)
                }
            }
            override fun onStartTrackingTouch(seek: SeekBar) {
            }
            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })

        // Starts with the muted icon, matching the isLive false set when the engine is created.
        theLiveOutBtn!!.setBackgroundResource(android.R.drawable.ic_lock_silent_mode)
        deleteBtn =  (view.findViewById(R.id.deleteTrackBtn))
        deleteBtn.setOnClickListener { _ ->
            if (AudioConstants.markerState == 2) {
                deleteBtn.setBackgroundResource(R.drawable.ic_trashbtntry1)
                cueBtn.setBackground(ContextCompat.getDrawable(context as WrapperActivity, R.drawable.ic_cuebtntry1))
                val trackPath = WrapperActivity.getTrackStringFromSelected(AudioConstants.whichTrackSelected)


                StaticHelpers.deleteRecAudioSnippet(trackPath, AudioConstants.markerStart, AudioConstants.markerEnd)
                CanvasFragment.drawClass.refreshCanvasMarker()
                CanvasFragment.drawClass.deleteSelected(AudioConstants.whichTrackSelected)

                updateMarkerState(context as WrapperActivity, false)
            } else {
                // With no complete range selected, the whole selected track is cleared, but only
                // after the user confirms.
                AlertDialog.Builder(context as WrapperActivity)
                        .setTitle("Delete Recorded Rap?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("OK") { _, _ ->
                            try {
                                val trackPath = WrapperActivity.getTrackStringFromSelected(AudioConstants.whichTrackSelected)
                                // The file is emptied to the same length off the main thread in a
                                // coroutine that is not awaited here, so the canvas below is
                                // cleared before the file work finishes. Its I/O errors are caught
                                // where it is awaited.
                                GlobalScope.launch(Dispatchers.Main) {
                                    val emptyTrackJob = GlobalScope.async(Dispatchers.IO) {
                                        StaticHelpers.makeEmptySameLength(AudioConstants.filePathWav, trackPath)
                                    }
                                    try {
                                        emptyTrackJob.await()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            // The canvas height and half of it are passed as the draw parameters
                            // for the cleared track.
                            CanvasFragment.deleteRec(AudioConstants.whichTrackSelected, CanvasFragment.drCanvas.height, CanvasFragment.drCanvas.height / 2)
                            CanvasFragment.drawClass.refreshCanvasMarker()
                            CanvasFragment.drawClass.refreshFxCanvas()
                        }
                        .setNegativeButton("Cancel") { di, _ ->
                            di.dismiss()
                        }.show()
            }
        }

        // Live monitoring can only be toggled while AudioConstants.wiredState is non-zero. isLive
        // takes the engine's return value, but the icon follows the requested state.
        theLiveOutBtn!!.setOnClickListener { v ->
            if(AudioConstants.wiredState != 0) {
                if (AudioConstants.isLive) {
                    AudioConstants.isLive = NativeBridge.setIsLiveAudio(NativeBridge.mEngineHandle, false)
                    v.setBackgroundResource(android.R.drawable.ic_lock_silent_mode)
                } else {
                    AudioConstants.isLive = NativeBridge.setIsLiveAudio(NativeBridge.mEngineHandle, true)
                    v.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off)
                }
            } else {
                Toast.makeText(context, "Only works with headset/speaker \uD83D\uDE41", Toast.LENGTH_SHORT).show()
            }
        }

    }

}
