package com.ixsatra.ixsatra.host

import android.app.Application
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/**
 * The app's Application under Robolectric, with a stand-in for the media decoder: a file source
 * reports its real duration, measured by Debian's ffprobe, and an asset's file descriptor plays
 * for a minute.
 */
class HostApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val path = ReflectionHelpers.getField<String>(source, "dataSource")
            // A path starting with "/" is a file on disk and gets its measured length. Any other
            // source, such as an asset's descriptor, reports 60000 ms.
            ShadowMediaPlayer.MediaInfo(if (path.startsWith("/")) durationMs(path) else 60_000, 0)
        }
    }

    private fun durationMs(path: String): Int {
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start()
        // If ffprobe fails or prints no number, the duration is 0.
        val seconds = probe.inputStream.bufferedReader().readText().trim().toDoubleOrNull() ?: 0.0
        probe.waitFor()
        return (seconds * 1000).toInt()
    }
}
