package com.ixsatra.ixsatra.helpers

import com.arthenica.mobileffmpeg.FFmpeg

class FFMPEG_helper {
    companion object {
        // MP3 to 16-bit stereo WAV at rate, with the plain 44-byte header the WAV code assumes.
        fun doffmpegImport(mp3: String, wav: String, rate: Int) {
            FFmpeg.execute(arrayOf("-y", "-i", mp3, "-fflags", "+bitexact", "-map_metadata", "-1",
                "-ac", "2", "-ar", "$rate", "-c:a", "pcm_s16le", wav))
        }

        /**
         * Resamples to rate and encodes with LAME; -y overwrites an existing file of that name.
         */
        fun doffmpegExport(wav: String, mp3: String, rate: Int) {
            FFmpeg.execute(arrayOf("-y", "-i", wav, "-ar", "$rate", "-c:a", "libmp3lame", mp3))
        }
    }
}
