/*
 * Exercises the export page and the library under Robolectric, shelling out to the host's ffmpeg
 * and ffprobe. An export mixes four identical tone WAVs and encodes an MP3 into the exported
 * folder. That MP3 is listed, played and stopped, and shared only once an app can take audio. A
 * library built from three generated songs shows names and durations in order, follows the
 * selection, and wraps next and previous. With no songs, each library button shows the same toast,
 * and an export with an empty name still saves.
 */
package com.ixsatra.ixsatra

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.globals.AudioObjects
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ExportAndLibraryTest : AppTest() {

    /**
     * 8,820 samples make 4,410 stereo frames, or 0.1 s at 44,100 Hz, shaped as a square wave of
     * ±6000 with a 40-sample period.
     */
    private val tone = ShortArray(8820) { if (it % 40 < 20) 6000 else -6000 }

    /** Writes the beat and the three tracks, then exports them from page 2 under the typed name. */
    private fun export(name: String): File {
        // The same tone on all four tracks makes the mix predictable.
        listOf(AudioConstants.filePathWav, AudioConstants.filePathRecLongTrack1,
            AudioConstants.filePathRecLongTrack2, AudioConstants.filePathRecLongTrack3).forEach { writeWav(it, tone) }
        WrapperActivity.viewPager.currentItem = 2
        idle()
        view<EditText>(R.id.fileNameExportTxt).setText(name)
        click(R.id.exportConvertBtn)
        // Checked right after the click, before the export finishes.
        assertEquals(View.VISIBLE, WrapperActivity.progressBarLayout.visibility)
        waitUntil { WrapperActivity.progressBarLayout.visibility == View.GONE }
        // The name is the typed text plus a fixed suffix, so an empty name leaves just the suffix.
        return File(AudioConstants.dirPathExported + name + "(Song_Recorder_HD).mp3")
    }

    private fun sh(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        // Output is read to the end before waitFor, so a full pipe cannot stall the process;
        // stderr is merged into it.
        return process.inputStream.bufferedReader().readText().trim().also { process.waitFor() }
    }

    private fun list() = view<RecyclerView>(R.id.recordingsRecyclerView)

    /**
     * !! throws if the row is not laid out.
     */
    private fun row(position: Int) = list().findViewHolderForAdapterPosition(position)!!.itemView

    private fun playing(path: String) {
        val player = AudioObjects.chooserPlayer!!
        assertEquals(DataSource.toDataSource(path), shadowOf(player).dataSource)
        assertTrue(player.isPlaying)
    }

    /** Shares with no target start nothing, so the test installs an app that takes audio. */
    private fun assertSharesOnlyWithATarget(click: () -> Unit, fileName: String) {
        // Cleared first so an activity started earlier is not mistaken for the share.
        shadowOf(activity).clearNextStartedActivities()
        click()
        // With no app for the share intent, nothing starts.
        assertNull(shadowOf(activity).nextStartedActivity)
        val target = ComponentName("org.example.share", "org.example.share.Share")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(target)
            addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_SEND, "audio/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        click()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The share carries a content URI from the app's own authority, not a file path.
        assertEquals("content", uri.scheme)
        assertEquals("com.ixsatra.ixsatra", uri.authority)
        assertEquals(fileName, uri.lastPathSegment)
    }

    @Test
    fun exportMixesEncodesListsPlaysAndShares() {
        start()
        val mp3 = export("demo")
        // Four equal tracks sum to ±24,000, inside the 16-bit range, so nothing clips.
        assertArrayEquals(ShortArray(tone.size) { (tone[it] * 4).toShort() }, samples(AudioConstants.filePathMixed))
        // ffprobe prints just the codec name.
        assertEquals("mp3", sh("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", mp3.path))
        assertEquals(1, list().adapter!!.itemCount)
        assertEquals(View.GONE, view<View>(R.id.libEmptyView).visibility)
        assertEquals(mp3.name, row(0).findViewById<TextView>(R.id.libraryTitleTxt).text)

        val play = view<Button>(R.id.playExportBtn)
        click(R.id.playExportBtn)
        assertEquals("STOP", play.text)
        playing(mp3.path)
        click(R.id.playExportBtn)
        assertEquals("PLAY", play.text)
        assertFalse(AudioObjects.chooserPlayer!!.isPlaying)

        assertSharesOnlyWithATarget({ click(R.id.shareExportBtn) }, mp3.name)
    }

    @Test
    fun libraryListsSongsAndPlaysSelectsWrapsAndShares() {
        val dir = File(Environment.getExternalStorageDirectory(), "IxsaTra/exported").apply { mkdirs() }
        // The songs are made before start, so the listing in onCreate finds them.
        val songs = listOf("a.mp3" to 1, "b.mp3" to 2, "c.mp3" to 61).map { (name, seconds) ->
            File(dir, name).also { sh("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=$seconds", "-b:a", "32k", it.path) }
        }
        start()
        WrapperActivity.viewPager.currentItem = 2
        idle()
        assertEquals(3, list().adapter!!.itemCount)
        // Durations are whole seconds shown as m:ss, so 61 s shows as 1:01.
        listOf("0:01", "0:02", "1:01").forEachIndexed { i, duration ->
            assertEquals(songs[i].name, row(i).findViewById<TextView>(R.id.libraryTitleTxt).text)
            assertEquals(duration, row(i).findViewById<TextView>(R.id.libraryTrackDurationTxt).text)
        }
        // The first row starts selected.
        assertTrue(row(0).isSelected)

        row(1).performClick()
        idle()
        playing(songs[1].path)
        assertTrue(row(1).isSelected)
        assertFalse(row(0).isSelected)
        click(R.id.libPlayBtn)
        assertFalse(AudioObjects.chooserPlayer!!.isPlaying)
        click(R.id.libPlayBtn)
        playing(songs[1].path)

        // Next from the last song wraps to the first, and previous from the first wraps back to
        // the last.
        click(R.id.libNextBtn)
        playing(songs[2].path)
        click(R.id.libNextBtn)
        playing(songs[0].path)
        click(R.id.libPrevBtn)
        playing(songs[2].path)
        assertTrue(row(2).isSelected)

        assertSharesOnlyWithATarget({ row(0).findViewById<View>(R.id.libShareBtn).performClick(); idle() }, "a.mp3")
    }

    @Test
    fun emptyLibraryAsksForASongAndAnUnnamedExportStillSaves() {
        start()
        WrapperActivity.viewPager.currentItem = 2
        idle()
        listOf(R.id.libPlayBtn, R.id.libPrevBtn, R.id.libNextBtn).forEachIndexed { i, id ->
            click(id)
            // Each click adds one more toast.
            assertEquals(i + 1, ShadowToast.shownToastCount())
            assertEquals("Save a song first", toast())
        }

        val mp3 = export("")
        assertEquals("(Song_Recorder_HD).mp3", mp3.name)
        assertTrue(mp3.length() > 0)
        // The library lists the new song right after export, so play finds it.
        click(R.id.libPlayBtn)
        playing(mp3.path)
    }
}
