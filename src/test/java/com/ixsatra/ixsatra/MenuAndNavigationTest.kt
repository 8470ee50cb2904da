/*
 * Covers the main pager and menu page under Robolectric: starting on page 0 with three pages and
 * six beats, and the setup text and views following headset broadcasts. It also covers the
 * becoming-noisy reset of live mode, the About dialog, the texts and images that move between
 * pages, and the paging lock while a finger is on the canvas.
 */
package com.ixsatra.ixsatra

import android.app.Dialog
import android.content.Intent
import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.ui.fragments.CanvasFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuAndNavigationTest : AppTest() {

    @Test
    fun splashOpensThePagerOnTheMenuWithSetupAndBeats() {
        start()
        // The main pager holds three pages, and the nested beat chooser six.
        assertEquals(3, WrapperActivity.viewPager.adapter!!.count)
        assertEquals(0, WrapperActivity.viewPager.currentItem)
        assertEquals(0, WrapperActivity.pageViewModel.index.value)
        assertTrue(view<TextView>(R.id.userInstructionView).text.startsWith("Connect headphones"))
        assertEquals(6, view<ViewPager>(R.id.view_pager_choose_beat).adapter!!.count)
    }

    @Test
    fun headsetPlugConnectsAndBecomingNoisyTurnsLiveOff() {
        start()
        val instruction = view<TextView>(R.id.userInstructionView)
        // A state extra of 1 marks a plugged-in headset in ACTION_HEADSET_PLUG.
        activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        assertEquals(1, AudioConstants.wiredState)
        assertEquals("Perfect, you are connected", instruction.text)
        // A second plug broadcast moves the instruction on to the next step.
        activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        assertTrue(instruction.text.endsWith("SWIPE RIGHT TO CHOOSE A BEAT"))
        assertEquals(View.VISIBLE, view<View>(R.id.connectedView).visibility)
        assertEquals(View.GONE, view<View>(R.id.notConnectedView).visibility)

        // Set beforehand so the receiver's reset to false can be seen.
        AudioConstants.isLive = true
        activity.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idle()
        assertEquals("Cable removed, restart app", toast())
        assertFalse(AudioConstants.isLive)
        assertEquals(0, AudioConstants.wiredState)
        assertTrue(instruction.text.startsWith("connect headphones or speaker"))
        assertEquals(View.GONE, view<View>(R.id.connectedView).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.notConnectedView).visibility)
    }

    @Test
    fun aboutShowsTheDialog() {
        start()
        click(R.id.aboutBtn)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // alertTitle is the title view of an appcompat AlertDialog.
        assertEquals("About", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
    }

    @Test
    fun textsImagesAndBackButtonMoveBetweenPages() {
        start()
        val pager = WrapperActivity.viewPager
        // Each jump is followed by idle so the page's views exist before clicking.
        pager.currentItem = 1
        idle()
        click(R.id.exportTv)
        assertEquals(2, pager.currentItem)
        click(R.id.backToPlayer)
        assertEquals(1, pager.currentItem)
        click(R.id.importTv)
        assertEquals(0, pager.currentItem)
        pager.currentItem = 1
        idle()
        click(R.id.shouldSwipeImg3)
        assertEquals(2, pager.currentItem)
        // The page listener mirrors the pager index into the view model.
        assertEquals(2, WrapperActivity.pageViewModel.index.value)
        pager.currentItem = 1
        idle()
        click(R.id.swipeToImport)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun pagingIsLockedWhileAFingerIsOnTheCanvas() {
        start()
        val canvas = CanvasFragment.drawClass
        val down = SystemClock.uptimeMillis()
        // The probe is a separate down event fed straight to the pager; false means the pager
        // refused the touch.
        val probe = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        touch(canvas, MotionEvent.ACTION_DOWN, 200f, 50f, down)
        assertFalse(WrapperActivity.viewPager.onTouchEvent(probe))
        // Lifting the finger from the canvas unlocks paging.
        touch(canvas, MotionEvent.ACTION_UP, 200f, 50f, down)
        assertTrue(WrapperActivity.viewPager.onTouchEvent(probe))
    }
}
