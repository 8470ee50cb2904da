/*
 * Works on 16-bit little-endian WAV files whose sample data starts after a fixed 44-byte header:
 * copying streams to files, making silent copies, silencing spans between bitmap markers, mixing
 * four tracks and writing the header. The silent copy and the mix move data in 64 KiB chunks.
 * Marker positions and mix gains are read from AudioConstants. writeWavHeader2 sizes the header
 * from the file's current length, so it belongs after the data is written.
 */
package com.ixsatra.ixsatra.helpers

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.ui.fragments.CanvasFragment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

class StaticHelpers {
    companion object {
        /**
         * Byte offset where sample data begins in every file these helpers touch.
         */
        private const val HEADER = 44
        /**
         * 65,536 bytes is an even count, so each pass holds 32,768 whole samples.
         */
        private const val CHUNK = 65536

        fun createFileFromInputStream(input: InputStream, path: String): File? {
            // On IOException the trace is printed and null returned. use closes the input even
            // when opening the output fails, and an existing file at path is overwritten.
            return try {
                File(path).also { file -> input.use { i -> file.outputStream().use { i.copyTo(it) } } }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        // target gets source's header followed by silence up to source's length.
        fun makeEmptySameLength(source: String, target: String) {
            val len = File(source).length()
            // A source under 44 bytes copies only what it has and gets no silence after it.
            val head = ByteArray(minOf(len, HEADER.toLong()).toInt())
            // File.length is 0 for a missing source, so that source is never opened and target
            // ends up empty.
            if (len > 0) FileInputStream(source).use { it.read(head) }
            val zeros = ByteArray(CHUNK)
            FileOutputStream(target).use { out ->
                out.write(head)
                // Example: a 70,044-byte source gives 44 header bytes, then 65,536 and 4,464 zero
                // bytes.
                var left = len - head.size
                while (left > 0) {
                    val n = minOf(left, CHUNK.toLong()).toInt()
                    out.write(zeros, 0, n)
                    left -= n
                }
            }
        }

        fun setTextSizeForWidth(paint: Paint, width: Float, text: String): Float {
            val testSize = 48f
            paint.textSize = testSize
            // Text width scales linearly with size, so 240 px measured at 48 for a 120 px width
            // gives 24. The paint is left at size 48.
            return testSize * width / paint.measureText(text)
        }

        // Returns [index of smallest sample, index of largest sample] from start on.
        fun getMinAndMaxFromShorts(samples: ShortArray, start: Int): IntArray {
            // Strict comparisons keep the earliest index on ties, and a start at or past the end
            // returns [start, start]. Example: [3, -2, 5, -2] from 0 gives [1, 2].
            var min = start
            var max = start
            for (i in start until samples.size) {
                if (samples[i] < samples[min]) min = i
                if (samples[i] > samples[max]) max = i
            }
            return intArrayOf(min, max)
        }

        // Offset of row [which] below the canvas middle, as the track rows are laid out.
        fun getMatchingHeight(which: Int) = which * CanvasFragment.singleTrackHeight

        fun hideKeyboardFrom(context: Context?, view: View) {
            // A null context yields no manager, and then nothing happens.
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // Markers are bitmap pixels; silences whole frames between them inside the data section.
        fun deleteRecAudioSnippet(trackPath: String, markerStart: Int, markerEnd: Int) {
            RandomAccessFile(trackPath, "rw").use { f ->
                fun pos(marker: Int) =
                    (HEADER + (marker * AudioConstants.drawPixelRatio).toLong() / 4 * 4).coerceIn(HEADER.toLong(), maxOf(f.length(), HEADER.toLong()))
                // pos maps pixel to byte: marker times drawPixelRatio, truncated and rounded down
                // to a multiple of 4 (one 16-bit stereo frame), then shifted past the header and
                // clamped to the file. Marker 5 at ratio 2.5 gives 12.5, then 12, then offset 56.
                // The maxOf keeps the range valid for a file shorter than the header.
                val from = pos(markerStart)
                val to = pos(markerEnd)
                // Equal or reversed markers write nothing, and writes stay inside the file, so its
                // length never changes.
                if (to > from) {
                    f.seek(from)
                    f.write(ByteArray((to - from).toInt()))
                }
            }
        }

        // Sums the data sections of the four tracks (volume, mute and solo applied) into out.
        fun mixFiles(music: File, rec1: File, rec2: File, rec3: File, out: File) {
            val solo = AudioConstants.soloCommand
            // A muted track gets 0, and with a solo set (anything but -1) every other track does
            // too. The solo track still uses its volume and is silenced if muted.
            val gains = FloatArray(4) { i ->
                if (AudioConstants.muteCommands[i] || (solo != -1 && solo != i)) 0f else AudioConstants.trackVolumes[i]
            }
            // Zero-gain or missing files get no stream and count as silence; open streams start
            // past the header.
            val inputs = listOf(music, rec1, rec2, rec3).mapIndexed { i, f ->
                if (gains[i] != 0f && f.exists()) FileInputStream(f).apply { skip(HEADER.toLong()) } else null
            }
            val bufs = Array(4) { ByteArray(CHUNK) }
            // The short views share the byte arrays, so bytes read into bufs appear there without
            // copying.
            val shorts = bufs.map { ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer() }
            val mixed = ByteArray(CHUNK)
            val mixedShorts = ByteBuffer.wrap(mixed).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            // The output's own length sets how much is mixed, so it must already hold a header and
            // data of the wanted length. Shorter inputs are padded with zeros.
            RandomAccessFile(out, "rw").use { o ->
                var left = o.length() - HEADER
                o.seek(HEADER.toLong())
                while (left > 0) {
                    val n = minOf(left, CHUNK.toLong()).toInt()
                    for (k in 0 until 4) inputs[k]?.let { readChunk(it, bufs[k], n) }
                    for (j in 0 until n / 2) {
                        var sum = 0f
                        // Summed in float, then clipped: 1000 at 0.5 plus 100 at 2 gives 700.
                        // 20,000 at 2 plus 500 gives 40,500, which clips to 32,767.
                        for (k in 0 until 4) sum += shorts[k].get(j) * gains[k]
                        mixedShorts.put(j, sum.toInt().coerceIn(-32768, 32767).toShort())
                    }
                    // Writes whole samples only, while left still drops by the full n.
                    o.write(mixed, 0, n / 2 * 2)
                    left -= n
                }
            }
            inputs.forEach { it?.close() }
        }

        // Fills buf[0, n) from the stream, with zeros past its end.
        private fun readChunk(input: InputStream, buf: ByteArray, n: Int) {
            var got = 0
            while (got < n) {
                val r = input.read(buf, got, n - got)
                if (r < 0) break
                got += r
            }
            // Zeroes the rest so a stream that has ended does not replay the previous chunk's
            // bytes.
            buf.fill(0, got, n)
        }

        fun writeWavHeader2(file: File, channels: Int, sampleRate: Int, bits: Int) {
            // The header is sized from the length now on disk, so call this once all data is
            // written. 70,044 bytes with 2 channels, 22,050 Hz and 16 bits give RIFF size 70,036,
            // byte rate 88,200, block align 4 and data size 70,000.
            val len = file.length()
            val h = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN)
            // 16 is the fmt chunk size and 1 the PCM format code.
            h.put("RIFF".toByteArray()).putInt((len - 8).toInt()).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(channels.toShort()).putInt(sampleRate)
                .putInt(sampleRate * channels * bits / 8).putShort((channels * bits / 8).toShort())
                .putShort(bits.toShort()).put("data".toByteArray()).putInt((len - HEADER).toInt())
            // rw mode overwrites only the first 44 bytes and leaves the data in place.
            RandomAccessFile(file, "rw").use { it.write(h.array()) }
        }
    }
}
