package com.ixsatra.ixsatra.ui.fragments

import android.view.View
import com.ixsatra.ixsatra.WrapperActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun CanvasFragment.DrawClass.onAttachedToWindow1() {
    // Visibility changes must happen on the main thread, so both toggles switch to
    // Dispatchers.Main.
    withContext(Dispatchers.Main) {
        WrapperActivity.progressBarLayout.visibility = View.VISIBLE
    }

    // The 100 ms pause gives the progress bar a chance to show before the import drawing starts.
    delay(100L)
    CanvasFragment.drawAfterImport()
    withContext(Dispatchers.Main) {
        WrapperActivity.progressBarLayout.visibility = View.GONE}

}
