package com.ixsatra.ixsatra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.ixsatra.TrackChooser.ChooseBeatFragmentWithPager
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.globals.AudioObjects
import com.ixsatra.ixsatra.ui.fragments.CanvasFragment
import com.ixsatra.ixsatra.ui.fragments.ExportFragment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app as the launcher does and acts on it as a user does. The app keeps its state in
 * companion objects, which outlive a test, so each test starts from their first values.
 */
abstract class AppTest {
    lateinit var activity: WrapperActivity
    lateinit var controller: ActivityController<WrapperActivity>
    /**
     * Filled by the default handler from any thread, hence copy-on-write. Each crash is recorded
     * and rethrown after the test, so a crash off the main thread fails it.
     */
    private val crashes = CopyOnWriteArrayList<Throwable>()

    @Before
    fun resetProcessState() {
        // An exception that no code catches, on any thread, crashes the app on a device.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // 0 means no engine, so each test starts without one.
        NativeBridge.mEngineHandle = 0
        AudioConstants.apply {
            isPlaying = false; isRecording = false; isLive = false; wiredState = 0; liveLatency = 0
            markerState = 0; markerStart = 0; markerEnd = 0; mPlayerPosition = 0; lastRecordStartPos = 100
            musicWavTrackLenInBytes = 0; drawPixelRatio = 192f; whichTrackSelected = 0; whichTrackForCommand = 0
            // Fresh arrays each test, because tests change elements in place.
            soloCommand = -1; muteCommands = arrayOf(false, false, false, false); trackVolumes = arrayOf(1f, 1f, 1f, 1f)
            liveVocalVolumeDb = 0; liveMusicVolumeDb = 0; deviceSampleRate = 48000; deviceBufferSize = 240
        }
        // start waits for isDrawn, so a true left over from an earlier test would end that wait
        // early.
        CanvasFragment.isDrawn = false
        ChooseBeatFragmentWithPager.firstCreate = true
        ExportFragment.playerPlayState = false
        AudioObjects.chooserPlayer = null
        // FileProvider caches its roots, which hold an earlier test's storage folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** The app's background work (engine start, drawing) ends before the next test begins. */
    @After
    fun letBackgroundWorkEnd() {
        // About 600 ms of looper time and 600 ms of real time, so other threads can post back and
        // finish.
        repeat(12) {
            idle(50)
            Thread.sleep(50)
        }
        // Only the first recorded crash is thrown.
        crashes.firstOrNull()?.let { throw it }
    }

    fun start(): WrapperActivity {
        // The splash's started intent builds the WrapperActivity, as the launcher path does.
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // Runs posted work, so the splash has started its next activity.
        idle()
        controller = Robolectric.buildActivity(WrapperActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        activity = controller.get()
        // The canvas draws the tracks behind the progress overlay once it is attached.
        waitUntil { CanvasFragment.isDrawn && WrapperActivity.progressBarLayout.visibility == View.GONE }
        return activity
    }

    /**
     * Advances the paused main looper by ms and runs what falls due; 0 runs only what is due now.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until the work that the app started on other threads is done. */
    fun waitUntil(what: () -> Boolean) {
        // A limit of 60 seconds of real time.
        val end = System.currentTimeMillis() + 60_000
        while (!what()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            idle(50)
            // The real sleep gives other threads time, because idle only moves the looper clock.
            Thread.sleep(20)
        }
    }

    /** What the view shows now. */
    fun snapshot(view: View): Bitmap {
        // The view must be laid out; a width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Draws the screen for a while, as the display does; animations run in the drawing. */
    fun drawFrames(ms: Long) {
        val screen = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // One draw per 16 ms, about 60 frames a second; 100 ms gives 6 frames.
        repeat((ms / 16).toInt()) {
            screen.draw(canvas)
            idle(16)
        }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        // Runs what the click posted.
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Goes to the player page, which starts the engine over the track files. */
    fun openPlayer() {
        WrapperActivity.viewPager.currentItem = 1
        // A filled latency field is taken as the sign that the engine has started.
        waitUntil { view<EditText>(R.id.latencyMainEditText).text.isNotEmpty() }
    }

    /** Engine data: vocal level, music level, position, recording. */
    fun engine(): LongArray = NativeBridge.getStreamEngineData(NativeBridge.mEngineHandle)!!

    fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long) {
        // metaState 0; the event is recycled after dispatch.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    fun tap(view: View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, x, y, down)
        idle(20)
        // The same downTime in both events makes them one gesture.
        touch(view, MotionEvent.ACTION_UP, x, y, down)
        idle(400)
    }

    companion object {
        /** A WAV as the app writes it: a 44-byte header (left zero here), then 16-bit samples. */
        fun writeWav(path: String, samples: ShortArray) {
            // The header is left zero: 100 samples give a 244-byte file.
            val data = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            data.position(44)
            samples.forEach { data.putShort(it) }
            File(path).writeBytes(data.array())
        }

        fun samples(path: String): ShortArray {
            val bytes = File(path).readBytes()
            // A file under 44 bytes gives a negative size and throws.
            val out = ShortArray((bytes.size - 44) / 2)
            ByteBuffer.wrap(bytes, 44, bytes.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out)
            return out
        }
    }
}
