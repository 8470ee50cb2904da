package com.ixsatra.ixsatra

import android.graphics.Bitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as the launcher does, under Robolectric: Splash, then the WrapperActivity it
 * starts, and writes the screen to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {

    @Test
    fun startApp() {
        start()
        // Made absolute so the printed path shows the real location.
        val png = File("target/start.png").absoluteFile
        // PNG is lossless, so quality 100 is ignored.
        png.outputStream().use { snapshot(activity.window.decorView).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The started app's screen: $png")
    }
}
