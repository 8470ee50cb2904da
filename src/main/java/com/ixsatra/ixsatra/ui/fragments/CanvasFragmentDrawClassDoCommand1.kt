package com.ixsatra.ixsatra.ui.fragments

import com.sothree.slidinguppanel.SlidingUpPanelLayout
import kotlinx.coroutines.delay

suspend fun CanvasFragment.DrawClass.doCommand1() {
    // Waits 50 ms before expanding the settings panel; this suspends, so callers must run it from
    // a coroutine.
    delay(50L)
    MainPlayerFragment.mSettingsCardView.panelState = SlidingUpPanelLayout.PanelState.EXPANDED}
