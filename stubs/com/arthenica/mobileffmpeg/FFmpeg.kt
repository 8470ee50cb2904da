// Replaces mobile-ffmpeg (not served by any registry here) with the members the app calls; the
// work is handed to Debian's ffmpeg on the PATH.
package com.arthenica.mobileffmpeg

import android.content.Context
import java.io.File

/**
 * Only frame number and time are kept. The library's Statistics also carries fps, size, bitrate
 * and speed.
 */
class Statistics(val videoFrameNumber: Int, val time: Int)

fun interface StatisticsCallback {
    fun apply(statistics: Statistics)
}

object Config {
    internal var statisticsCallback: StatisticsCallback? = null
    private var pipes = 0

    fun enableStatisticsCallback(callback: StatisticsCallback) {
        statisticsCallback = callback
    }

    fun registerNewFFmpegPipe(context: Context): String {
        val pipe = File(context.cacheDir, "mf_pipe_${++pipes}")
        pipe.delete()
        ProcessBuilder("mkfifo", pipe.path).start().waitFor()
        return pipe.path
    }

    fun closeFFmpegPipe(path: String) {
        File(path).delete()
    }
}

object FFmpeg {
    // Runs ffmpeg, reports its progress lines to the statistics callback and returns the exit code.
    fun execute(arguments: Array<String>): Int {
        val process = ProcessBuilder(listOf("ffmpeg", "-hide_banner", "-nostats", "-progress", "pipe:1") + arguments)
            .redirectError(File("/dev/null")).start()
        var frame = 0
        process.inputStream.bufferedReader().forEachLine { line ->
            val value = line.substringAfter('=')
            if (line.startsWith("frame=")) frame = value.toIntOrNull() ?: 0
            if (line.startsWith("out_time_ms=")) value.toLongOrNull()?.let {
                Config.statisticsCallback?.apply(Statistics(frame, (it / 1000).toInt()))
            }
        }
        return process.waitFor()
    }
}
