package com.ixsatra.ixsatra.ui.fragments

import com.ixsatra.ixsatra.globals.AudioConstants

suspend fun CanvasFragment.DrawClass.refreshCanvasMarker1() {
    // One row per entry in muteCommands; each row starts at i * trackHeight, e.g. track 2 with
    // height 40 starts at y 80.
    for (i in AudioConstants.muteCommands.indices) {
        // Canvas, x position and track height are read once per track
        val canvas = CanvasFragment.drInstrumentalConsoleCanvas
        val x = CanvasFragment.mContentRect!!.height() / 2
        val trackHeight = CanvasFragment.singleTrackHeight.toInt()

        // Draw mute buttons
        CanvasFragment.drawMuteBtn(
            canvas, x, i * trackHeight, AudioConstants.muteCommands[i], CanvasFragment.soloMutePaint
        )

        // Every solo button is first drawn off, then the soloed track is redrawn on, so only one
        // shows as active.
        CanvasFragment.drawSoloBtn(
            canvas, x, i * trackHeight, false,
            CanvasFragment.soloMutePaint
        )

        CanvasFragment.drawFxBtn(
            canvas, x, i * trackHeight, false,
            CanvasFragment.soloMutePaint
        )

        // When soloCommand matches no index, every solo button stays off.
        if (AudioConstants.soloCommand == i) {
            CanvasFragment.drawSoloBtn(
                canvas, x, AudioConstants.soloCommand * trackHeight, true, CanvasFragment.soloMutePaint
            )
        }
    }
}
