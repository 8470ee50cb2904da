/*
 * Drives the beat chooser under Robolectric. Paging to another beat replaces the preview player
 * and starts it near 25 seconds. Tapping a beat imports it while the progress bar shows, writes
 * three silent tracks as long as the WAV, draws the waveform and switches the main pager to the
 * player.
 */
package com.ixsatra.ixsatra

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.ixsatra.ixsatra.TrackChooser.TrackChooserFragment
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.globals.AudioObjects
import com.ixsatra.ixsatra.ui.fragments.CanvasFragment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeatTest : AppTest() {

    /**
     * Collects every fragment depth-first, nested ones included, since the beat pages live in
     * child fragment managers.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun changingPagePlaysThatBeatFrom25Seconds() {
        start()
        val first = AudioObjects.chooserPlayer!!
        assertTrue(first.isPlaying)
        // A one-second range allows for playback between the seek and the check.
        assertTrue(first.currentPosition in 25000..25999)

        view<ViewPager>(R.id.view_pager_choose_beat).currentItem = 2
        idle()
        val second = AudioObjects.chooserPlayer!!
        // A new player instance, not the first one reused.
        assertNotSame(first, second)
        assertTrue(second.isPlaying)
        assertTrue(second.currentPosition in 25000..25999)
    }

    @Test
    fun tappingABeatImportsItMakesSilentTracksDrawsAndOpensThePlayer() {
        start()
        // first throws if no page with theIndex 1 is attached.
        val beat = fragments(activity.supportFragmentManager).filterIsInstance<TrackChooserFragment>().first { it.theIndex == 1 }
        beat.requireView().performClick()
        // The conversion runs off the main thread, which goes on drawing the progress bar.
        idle(100)
        assertEquals(View.VISIBLE, WrapperActivity.progressBarLayout.visibility)
        // The silent tracks do not exist yet while the conversion runs.
        assertFalse(File(AudioConstants.filePathRecLongTrack1).exists())
        waitUntil { WrapperActivity.viewPager.currentItem == 1 && WrapperActivity.progressBarLayout.visibility == View.GONE }

        val wav = File(AudioConstants.filePathWav).readBytes()
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("data", String(wav, 36, 4))
        assertEquals(2, header.getShort(22).toInt())
        // The WAV's rate at offset 24 matches the device rate, which is 44,100 here.
        assertEquals(AudioConstants.deviceSampleRate, header.getInt(24))
        assertEquals(44100, AudioConstants.deviceSampleRate)
        // Data size at offset 40 is the file length minus the header.
        assertEquals(wav.size - 44, header.getInt(40))
        assertTrue(samples(AudioConstants.filePathWav).any { it > 1000 })

        for (track in listOf(AudioConstants.filePathRecLongTrack1, AudioConstants.filePathRecLongTrack2, AudioConstants.filePathRecLongTrack3)) {
            // Each track matches the WAV's byte length, header included, and holds only zeros.
            assertEquals(wav.size.toLong(), File(track).length())
            assertTrue(samples(track).all { it.toInt() == 0 })
        }
        assertEquals(wav.size.toLong(), AudioConstants.musicWavTrackLenInBytes)
        // The waveform spans the 2048-pixel bitmap.
        assertTrue(CanvasFragment.soundCanvPoints in 2040..2050)
    }
}
