/*
 * Robolectric tests that drive the player screen through its buttons, canvas gestures and settings
 * panel, then check the shared state in AudioConstants, the engine() array and the files on disk.
 * Most tests begin with startWithTracks, which writes four WAVs of constant samples into the app
 * folder before starting, so each file's content and level are known in advance. Gestures are
 * built as MotionEvents and sent to the canvas view that CanvasFragment holds. Canvas positions
 * come from the fragment's row height, content rect and button size rather than fixed pixels. Each
 * test calls start or startWithTracks before it uses any view or the canvas.
 */
package com.ixsatra.ixsatra

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.ui.fragments.CanvasFragment
import com.ixsatra.ixsatra.ui.fragments.MainPlayerFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {

    /**
     * Frames per file; each WAV gets frames * 2 shorts, so 131072 samples that all hold one level.
     */
    private val frames = 65536
    /**
     * One constant level per file in path order: the music WAV 16384, track 1 8192, track 2 4096,
     * track 3 2048; the cue, delete and meter checks compare against these.
     */
    private val levels = shortArrayOf(16384, 8192, 4096, 2048)

    /** Starts the app over an earlier import: a music WAV and three tracks of steady levels. */
    private fun startWithTracks() {
        // buildStrings runs after internalPath is set and before dirPath or any file path is read.
        AudioConstants.internalPath = Environment.getExternalStorageDirectory().toString()
        AudioConstants.buildStrings()
        File(AudioConstants.dirPath).mkdirs()
        val paths = listOf(AudioConstants.filePathWav, AudioConstants.filePathRecLongTrack1,
            AudioConstants.filePathRecLongTrack2, AudioConstants.filePathRecLongTrack3)
        // The files are written before start, so they already exist when the player opens.
        paths.forEachIndexed { i, path -> writeWav(path, ShortArray(frames * 2) { levels[i] }) }
        start()
        openPlayer()
    }

    /**
     * These getters read CanvasFragment again on each use, so they follow the fragment of the
     * current app start; mid throws while mContentRect is still null.
     */
    private val canvas get() = CanvasFragment.drawClass
    private val mid get() = CanvasFragment.mContentRect!!.height() / 2f
    private val button get() = CanvasFragment.buttonHeightAndWidth

    /** y in the middle of recorded track row 0, 1 or 2 (-1 is the instrumental's strip). */
    private fun row(which: Int) = if (which < 0) mid - 50f else mid + (which + 0.5f) * CanvasFragment.singleTrackHeight

    /**
     * Drags one finger left by dx in five equal MOVE steps from x 300, all with the same down time
     * so they form one gesture. scroll(100f) ends at x 200 and, as the tests show, moves the
     * position forward; a negative dx drags right and moves it back.
     */
    private fun scroll(dx: Float) {
        val down = SystemClock.uptimeMillis()
        var x = 300f
        touch(canvas, MotionEvent.ACTION_DOWN, x, 100f, down)
        repeat(5) {
            x -= dx / 5
            idle(10)
            touch(canvas, MotionEvent.ACTION_MOVE, x, 100f, down)
        }
        touch(canvas, MotionEvent.ACTION_UP, x, 100f, down)
        idle(400)
    }

    /**
     * Spreads two fingers apart around x 160: a spread of 200 puts them at -40 and 360, and 480
     * puts them at -320 and 640, so their gap grows from 400 to 960.
     */
    private fun pinchOut() {
        val down = SystemClock.uptimeMillis()
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun send(action: Int, count: Int, spread: Float) {
            val coords = Array(count) { MotionEvent.PointerCoords().apply { x = 160f + if (it == 0) -spread else spread; y = 100f; pressure = 1f; size = 1f } }
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            canvas.dispatchTouchEvent(event)
            event.recycle()
            idle(10)
        }
        // The second pointer's index, shifted into the action so that POINTER_DOWN and POINTER_UP
        // refer to pointer 1.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 1, 200f)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 2, 200f)
        send(MotionEvent.ACTION_MOVE, 2, 240f)
        send(MotionEvent.ACTION_MOVE, 2, 480f)
        send(MotionEvent.ACTION_POINTER_UP or second, 2, 480f)
        // The one-pointer events carry only pointer 0, at 160 minus spread.
        send(MotionEvent.ACTION_UP, 1, 480f)
        idle(400)
    }

    /** The colour that the canvas shows at x, y. */
    private fun pixel(x: Float, y: Float) = snapshot(canvas).getPixel(x.toInt(), y.toInt())

    /**
     * The drawable resource a view's background was built from, used to check which icon a button
     * shows.
     */
    private fun background(id: Int) = shadowOf(view<View>(id).background).createdFromResId

    @Test
    fun transportPlaysRecordsAndGoesBackToTheRecordStartThenToTheStart() {
        startWithTracks()
        // Each press of play flips isPlaying and swaps the button between the pause and play
        // icons.
        click(R.id.playBtn)
        assertTrue(AudioConstants.isPlaying)
        assertEquals(R.drawable.ic_pausebtntry1, background(R.id.playBtn))
        click(R.id.playBtn)
        assertFalse(AudioConstants.isPlaying)
        assertEquals(R.drawable.ic_playbtntry1, background(R.id.playBtn))

        // Dragging 100 px first means recording starts away from the beginning.
        scroll(100f)
        val recordStart = AudioConstants.mPlayerPosition
        click(R.id.recordBtn)
        assertTrue(AudioConstants.isRecording)
        assertTrue(AudioConstants.isPlaying)
        // Index 3 of the engine array is 1 while recording.
        assertEquals(1L, engine()[3])
        assertEquals(R.drawable.ic_recstoptry2, background(R.id.recordBtn))
        scroll(100f)
        assertTrue(AudioConstants.mPlayerPosition > recordStart)

        // The first back returns to where recording started; the second goes on to 100 in the
        // engine's position slot.
        click(R.id.backBtn)
        assertEquals(recordStart, AudioConstants.mPlayerPosition)
        assertEquals(recordStart.toLong(), engine()[2])
        click(R.id.backBtn)
        assertEquals(100L, engine()[2])
    }

    @Test
    fun playWithoutAnImportOnlyAsksForOne() {
        start()
        click(R.id.playBtn)
        assertEquals("Import MP3 first.", toast())
        assertFalse(AudioConstants.isPlaying)
    }

    @Test
    fun canvasDrawsTheTracksScrollsThePositionZoomsSelectsTracksAndMarksAllOnDoubleTap() {
        startWithTracks()
        // Waits for the canvas to have waveform points before dragging.
        waitUntil { CanvasFragment.soundCanvPoints > 0 }
        scroll(200f)
        // Example: with a drawPixelRatio of 10, a 200 px drag gives position 2000.
        assertEquals((AudioConstants.drawPixelRatio * 200).toInt(), AudioConstants.mPlayerPosition)
        assertEquals(AudioConstants.mPlayerPosition.toLong(), engine()[2])
        pinchOut()
        scroll(200f)
        // The expected value uses the ratio read after the pinch.
        assertEquals((AudioConstants.drawPixelRatio * 300).toInt(), AudioConstants.mPlayerPosition)

        // An x just right of four button widths, in row 2, selects track 2 instead of hitting a
        // command button.
        tap(canvas, 4 * button + 20f, row(2))
        assertEquals(2, AudioConstants.whichTrackSelected)

        // Two taps 50 ms apart at the same spot form a double tap; both use one base time, so the
        // second down is down + 50.
        val down = SystemClock.uptimeMillis()
        touch(canvas, MotionEvent.ACTION_DOWN, 250f, row(0), down)
        touch(canvas, MotionEvent.ACTION_UP, 250f, row(0), down)
        idle(50)
        touch(canvas, MotionEvent.ACTION_DOWN, 250f, row(0), down + 50)
        touch(canvas, MotionEvent.ACTION_UP, 250f, row(0), down + 50)
        idle(400)
        // The double tap marks the whole width, from 2 to bitmapWidth, and leaves the markers set,
        // so delete shows the marker icon.
        assertEquals(2, AudioConstants.markerStart)
        assertEquals(AudioConstants.bitmapWidth, AudioConstants.markerEnd)
        assertEquals(2, AudioConstants.markerState)
        assertEquals(R.drawable.ic_trashmarkerbtntry1, background(R.id.deleteTrackBtn))
    }

    @Test
    fun commandStripSolosMutesAndOpensTrackVolume() {
        startWithTracks()
        val red = ContextCompat.getColor(activity, R.color.colorRed)
        // An x in the middle of the second button width, where the solo button is drawn.
        val soloButton = 1.5f * button
        // A y half a button above the bottom of recorded row 0, where its command buttons sit.
        val track1Buttons = mid + CanvasFragment.singleTrackHeight - button / 2
        assertNotEquals(red, pixel(soloButton, track1Buttons))
        tap(canvas, button, row(0))
        assertEquals(1, AudioConstants.soloCommand)
        waitUntil { pixel(soloButton, track1Buttons) == red }
        // Solo numbers follow the rows: row 0 gives 1, row 1 gives 2 and the instrumental strip
        // gives 0; tapping the soloed row again sets -1.
        tap(canvas, button, row(1))
        assertEquals(2, AudioConstants.soloCommand)
        tap(canvas, button, row(1))
        assertEquals(-1, AudioConstants.soloCommand)
        tap(canvas, button, row(-1))
        assertEquals(0, AudioConstants.soloCommand)

        // The mute button sits at 2.5 button widths; muteCommands is indexed like solo, so row 0
        // is index 1.
        tap(canvas, 2.5f * button, row(0))
        assertTrue(AudioConstants.muteCommands[1])
        tap(canvas, 2.5f * button, row(0))
        assertFalse(AudioConstants.muteCommands[1])
        // Solo and mute taps leave the track volume page hidden.
        assertEquals(View.GONE, view<View>(R.id.fxLinLay).visibility)
    }

    @Test
    fun cueMarksARangeThatDeleteSilencesAndDeleteWithoutMarkersEmptiesTheTrack() {
        startWithTracks()
        // From a 300 px offset, one cue sets the start and, after a further 200 px drag, the next
        // sets the end, so the markers fall near 300 and 500; the ranges allow one unit of
        // rounding.
        scroll(300f)
        click(R.id.cueMarkerBtn)
        assertEquals(1, AudioConstants.markerState)
        scroll(200f)
        click(R.id.cueMarkerBtn)
        assertEquals(2, AudioConstants.markerState)
        assertTrue(AudioConstants.markerStart in 299..300 && AudioConstants.markerEnd in 499..500)
        // Marker pixels become sample indices; the integer / 4 * 2 rounds down to an even index,
        // so 3001 gives 750 * 2 = 1500.
        val from = (AudioConstants.markerStart * AudioConstants.drawPixelRatio).toInt() / 4 * 2
        val to = (AudioConstants.markerEnd * AudioConstants.drawPixelRatio).toInt() / 4 * 2

        click(R.id.deleteTrackBtn)
        val track = samples(AudioConstants.filePathRecLongTrack1)
        // Only the marked samples are zero; both sides keep track 1's level.
        assertTrue(track.sliceArray(from until to).all { it.toInt() == 0 })
        assertTrue(track.sliceArray(0 until from).all { it == levels[1] })
        assertTrue(track.sliceArray(to until track.size).all { it == levels[1] })
        assertEquals(0, AudioConstants.markerState)
        assertEquals(R.drawable.ic_cuebtntry1, background(R.id.cueMarkerBtn))

        // Without markers, delete asks for confirmation and then clears the whole track, which
        // keeps its length of frames * 2 samples.
        click(R.id.deleteTrackBtn)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Delete Recorded Rap?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The track is emptied off the main thread.
        waitUntil { runCatching { samples(AudioConstants.filePathRecLongTrack1).contentEquals(ShortArray(frames * 2)) }.getOrDefault(false) }
        // Track 2 keeps its level.
        assertEquals(levels[2], samples(AudioConstants.filePathRecLongTrack2)[0])

        // With the app's folder gone, the track cannot be written; the app goes on.
        File(AudioConstants.dirPath).deleteRecursively()
        click(R.id.deleteTrackBtn)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
        // No file is made in the missing folder, and the test still gets this far.
        assertFalse(File(AudioConstants.filePathRecLongTrack1).exists())
    }

    @Test
    fun markersSwapWhenSetBackwardsAndTheThirdCueClearsThem() {
        startWithTracks()
        scroll(500f)
        click(R.id.cueMarkerBtn)
        // A negative dx drags right, so the second cue at 200 lies before the first at 500, and
        // the two are stored swapped.
        scroll(-300f)
        click(R.id.cueMarkerBtn)
        assertTrue(AudioConstants.markerStart in 199..200 && AudioConstants.markerEnd in 499..500)
        assertEquals(R.drawable.ic_cuelastbtntry1, background(R.id.cueMarkerBtn))
        // A third cue clears both markers to 0 and puts back the plain trash icon.
        click(R.id.cueMarkerBtn)
        assertEquals(0, AudioConstants.markerState)
        assertEquals(0, AudioConstants.markerStart)
        assertEquals(0, AudioConstants.markerEnd)
        assertEquals(R.drawable.ic_trashbtntry1, background(R.id.deleteTrackBtn))
    }

    @Test
    fun settingsPanelShowsAutomaticLatencyAndLiveOutNeedsAHeadset() {
        startWithTracks()
        // The automatic latency appears as a toast, in the edit text and as a seek bar progress of
        // 2.
        assertEquals("Automatic latency correction: 11ms", toast())
        assertEquals("11", view<EditText>(R.id.latencyMainEditText).text.toString())
        assertEquals(2, view<SeekBar>(R.id.latencyMainSeekBar).progress)
        assertTrue(AudioConstants.liveLatency > 0)

        click(R.id.audioSettingsBtn)
        // Lets the panel animation run before its state is read.
        drawFrames(800)
        assertEquals(PanelState.EXPANDED, MainPlayerFragment.mSettingsCardView.panelState)
        assertEquals(View.VISIBLE, view<View>(R.id.volOutCheckLinLay).visibility)
        // The microphone meter survives a layout that collapses it to no height and back.
        val meter = view<ViewGroup>(R.id.volumeMicFragment).findViewById<ViewGroup>(R.id.rect).getChildAt(0)
        val meterHeight = meter.height
        meter.layout(0, 0, meter.width, 0)
        meter.layout(0, 0, meter.width, meterHeight)
        snapshot(meter)

        // Without a headset, turning on live out only shows the toast.
        click(R.id.liveOutVolCheckBtn)
        assertEquals("Only works with headset/speaker \uD83D\uDE41", toast())
        assertFalse(AudioConstants.isLive)
        // A headset plug broadcast with state 1; after it the same button turns live out on, and
        // liveOutBtn then toggles it.
        activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        click(R.id.liveOutVolCheckBtn)
        assertTrue(AudioConstants.isLive)
        click(R.id.liveOutBtn)
        assertFalse(AudioConstants.isLive)
        click(R.id.liveOutBtn)
        assertTrue(AudioConstants.isLive)
    }

    @Test
    fun aChosenLatencyOutlivesTheScreenAndLeavingBeforeTheEngineIsReadyIsSafe() {
        start()
        // Switches to page 1 and destroys the activity straight away; the loop then gives the main
        // looper and other threads time, and the test only needs nothing to fail.
        WrapperActivity.viewPager.currentItem = 1
        controller.pause().stop().destroy()
        repeat(10) { idle(50); Thread.sleep(50) }

        start()
        openPlayer()
        view<SeekBar>(R.id.latencyMainSeekBar).progress = 10
        val chosen = AudioConstants.liveLatency
        // The activity is destroyed and started anew; the seek bar, its text and liveLatency must
        // match what was set.
        controller.pause().stop().destroy()
        start()
        openPlayer()
        assertEquals(10, view<SeekBar>(R.id.latencyMainSeekBar).progress)
        assertEquals("40", view<EditText>(R.id.latencyMainEditText).text.toString())
        assertEquals(chosen, AudioConstants.liveLatency)
    }

    @Test
    fun volOpensTheTrackVolumePageWhoseBarSetsThatTracksVolume() {
        startWithTracks()
        // The volume button, at 3.5 button widths in row 1, opens the track volume page for track
        // 2 and hides the volOutCheckLinLay row.
        tap(canvas, 3.5f * button, row(1))
        drawFrames(800)
        assertEquals(View.VISIBLE, view<View>(R.id.fxLinLay).visibility)
        assertEquals(View.GONE, view<View>(R.id.volOutCheckLinLay).visibility)
        assertEquals(PanelState.EXPANDED, MainPlayerFragment.mSettingsCardView.panelState)
        val bar = view<SeekBar>(R.id.seekBarRecVolume)
        assertEquals(50, bar.progress)
        bar.progress = 100
        // A bar at 100 gives volume 2 to track 2 only; track 1 stays at 1.
        assertEquals(2f, AudioConstants.trackVolumes[2])
        assertEquals(1f, AudioConstants.trackVolumes[1])
    }

    @Test
    fun metersGetTheEngineLevelsOfTheMusicAndTheSelectedTrack() {
        startWithTracks()
        // Selects track 2, whose level is 4096, for the vocal meter.
        tap(canvas, 4 * button + 20f, row(1))
        scroll(50f)
        assertEquals(1, AudioConstants.mPlayerPosition % 2) // inside a sample, as scrolls often land
        click(R.id.playBtn)
        idle(300)
        // The meters scale a level by 1092 / 32767 with integer division: 16384 gives 546 and 4096
        // gives 136, and the odd position must not change them.
        assertEquals(16384L * 1092 / 32767, AudioConstants.liveMusicVolumeDb)
        assertEquals(4096L * 1092 / 32767, AudioConstants.liveVocalVolumeDb)
        click(R.id.playBtn)
        idle(300)
        // Once playback stops, the music meter goes back to 0.
        assertEquals(0L, AudioConstants.liveMusicVolumeDb)
    }
}
