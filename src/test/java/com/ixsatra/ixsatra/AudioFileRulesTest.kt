/*
 * Checks StaticHelpers against real WAV files in a temporary folder under Robolectric. The tests
 * cover mixing with volumes, zero padding and clipping, mute and solo, silencing between pixel
 * markers, and the header and silent-copy rules. Each test sets the AudioConstants fields it
 * depends on directly before calling the helpers.
 */
package com.ixsatra.ixsatra

import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.helpers.StaticHelpers
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioFileRulesTest : AppTest() {

    @get:Rule
    val dir = TemporaryFolder()

    /**
     * Null samples leave the path without a file, which mixFiles treats as a missing track.
     */
    private fun wav(name: String, samples: ShortArray?) = File(dir.root, name).apply { if (samples != null) writeWav(path, samples) }

    /** Mixes the four tracks (null: no file) into an output as long as the music track. */
    private fun mix(music: ShortArray, rec1: ShortArray?, rec2: ShortArray?, rec3: ShortArray?): ShortArray {
        // The output holds music.size zero samples, since mixFiles mixes as much as the output
        // already holds.
        val out = wav("out.wav", ShortArray(music.size))
        StaticHelpers.mixFiles(wav("m.wav", music), wav("1.wav", rec1), wav("2.wav", rec2), wav("3.wav", rec3), out)
        return samples(out.path)
    }

    @Test
    fun mixAppliesVolumesPadsShortOrMissingTracksAndClips() {
        // More than one 64 KiB chunk; track 1 ends inside the second chunk, track 2 has no file.
        val n = 40_000
        // 40,000 samples are 80,000 bytes, mixed as 65,536 then 14,464, and track 1's 70,000 bytes
        // end in the second pass.
        AudioConstants.trackVolumes = arrayOf(0.5f, 2f, 1f, 2f)
        val rec3 = ShortArray(n).also { it[n - 2] = 20_000; it[n - 1] = -20_000 }
        val mixed = mix(ShortArray(n) { 1000 }, ShortArray(35_000) { 100 }, null, rec3)
        // 1000 × 0.5 + 100 × 2 = 700 while track 1 lasts, and 500 after. Track 3's spikes at
        // volume 2 give 40,500 and -39,500, both clipped.
        val expected = ShortArray(n) { if (it < 35_000) 700 else 500 }
        expected[n - 2] = 32767
        expected[n - 1] = -32768
        assertArrayEquals(expected, mixed)
    }

    @Test
    fun muteAndSoloSilenceTracks() {
        val tracks = listOf<Short>(1000, 100, 10, 1).map { v -> ShortArray(100) { v } }
        AudioConstants.muteCommands = arrayOf(false, false, true, false)
        // 1000 + 100 + 1, with track 2 muted.
        assertArrayEquals(ShortArray(100) { 1101 }, mix(tracks[0], tracks[1], tracks[2], tracks[3]))
        AudioConstants.muteCommands = arrayOf(false, false, false, false)
        AudioConstants.soloCommand = 1
        AudioConstants.trackVolumes[1] = 0.5f
        // Solo on track 1 silences the unmuted others, leaving 100 × 0.5 = 50.
        assertArrayEquals(ShortArray(100) { 50 }, mix(tracks[0], tracks[1], tracks[2], tracks[3]))
    }

    @Test
    fun deleteSilencesWholeFramesBetweenPixelMarkersInsideTheData() {
        val original = ShortArray(400) { (it + 1).toShort() }
        val track = wav("t.wav", original)
        // Written after the data so the header sizes match its 800 bytes.
        StaticHelpers.writeWavHeader2(track, 2, 48000, 16)
        val header = track.readBytes().copyOf(44)
        AudioConstants.drawPixelRatio = 10f
        // Pixels to bytes: -5 -> -50, clamped to the data start; 2 -> 20; 3 -> 30, down to the frame at 28;
        // 7 -> 70 -> 68; 30 -> 300; 1000 -> 10000, clamped to the end (800 data bytes).
        StaticHelpers.deleteRecAudioSnippet(track.path, -5, 2)
        StaticHelpers.deleteRecAudioSnippet(track.path, 3, 7)
        StaticHelpers.deleteRecAudioSnippet(track.path, 30, 1000)
        // Data byte b is sample b / 2, so data bytes 0 to 20, 28 to 68 and 300 to 800 become these
        // sample ranges.
        val silent = (0 until 10) + (14 until 34) + (150 until 400)
        // Deleting changes neither the length nor the header.
        assertEquals(44L + 800, track.length())
        assertArrayEquals(header, track.readBytes().copyOf(44))
        assertArrayEquals(ShortArray(400) { if (it in silent) 0 else original[it] }, samples(track.path))
    }

    @Test
    fun headerDescribesTheDataAndEmptyCopyKeepsHeaderAndLength() {
        // 35,000 samples make 70,000 data bytes, so the silent copy needs two chunks.
        val data = ShortArray(35_000) { (it % 1000 + 1).toShort() }
        val source = wav("s.wav", data)
        StaticHelpers.writeWavHeader2(source, 2, 22050, 16)
        val h = ByteBuffer.wrap(source.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        fun text(at: Int) = String(source.readBytes(), at, 4)
        val len = 44 + 70_000
        assertEquals(listOf("RIFF", "WAVE", "fmt ", "data"), listOf(text(0), text(8), text(12), text(36)))
        // Byte rate is 22,050 × 2 channels × 2 bytes.
        assertEquals(listOf(len - 8, 16, len - 44, 22050, 22050 * 4), listOf(h.getInt(4), h.getInt(16), h.getInt(40), h.getInt(24), h.getInt(28)))
        assertEquals(listOf<Short>(1, 2, 4, 16), listOf(h.getShort(20), h.getShort(22), h.getShort(32), h.getShort(34)))
        assertArrayEquals(data, samples(source.path))

        // The target starts longer than the source, so the copy must also shorten it.
        val target = wav("e.wav", ShortArray(50_000) { 7 })
        StaticHelpers.makeEmptySameLength(source.path, target.path)
        assertEquals(source.length(), target.length())
        assertArrayEquals(source.readBytes().copyOf(44), target.readBytes().copyOf(44))
        assertArrayEquals(ShortArray(data.size), samples(target.path))
    }
}
