package com.ixsatra.ixsatra.host

import android.media.AudioManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

/**
 * Stand-in for the device's audio output under Robolectric, which has no audio hardware: it
 * reports an output sample rate and a burst size, as a phone does.
 */
@Implements(AudioManager::class)
class ShadowDeviceAudioManager : ShadowAudioManager() {

    @Implementation
    fun getProperty(key: String): String? {
        // At these fixed values, one 256-frame burst at 44100 Hz lasts about 5.8 ms.
        return when (key) {
            AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE -> "44100"
            AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER -> "256"
            else -> null
        }
    }
}
