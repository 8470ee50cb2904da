/*
 * Draws a scrollable, zoomable multitrack waveform view with per-track solo, mute and volume
 * buttons, and turns touches on it into audio engine commands through NativeBridge. The companion
 * object owns two shared off-screen canvases. drCanvas paints waveforms into a bitmap that is
 * AudioConstants.bitmapWidth wide. drInstrumentalConsoleCanvas paints track titles and buttons
 * into a half-width overlay bitmap. DrawClass binds both canvases to their bitmaps in
 * onSizeChanged, and on attach runs drawAfterImport on a background coroutine, which reads each
 * WAV file and draws one min/max column per step. onDraw composites the shifted and zoomed
 * waveform bitmap, the markers, the overlay, a centre cursor and live level bars, then invalidates
 * itself so it draws again on the next frame. Gestures change translX and translY, select tracks,
 * toggle solo and mute, and set the marker state.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Shader
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.WrapperActivity
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.globals.AudioObjects
import com.ixsatra.ixsatra.helpers.StaticHelpers
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts one DrawClass view inside the layout's rect container and registers itself as
 * MainPlayerFragment.canvasFrag; most drawing state lives in the companion object, so it is shared
 * by every instance.
 */
class CanvasFragment: Fragment(){
    /**
     * Horizontal zoom used by onDraw and as the divisor for scroll distances; each pinch
     * multiplies it by the detector's factor, so two pinches of 2x give 4.
     */
    private var mScaleFactorX: Float = 1.0f
    /**
     * Both detectors are created in the DrawClass init block and fed every touch event from
     * DrawClass.onTouchEvent.
     */
    var mScaleDetector: ScaleGestureDetector? = null
    var mGestureDetector: GestureDetector? = null
    /**
     * Waveform bitmap created once in onSizeChanged at AudioConstants.bitmapWidth by the view
     * height; later size changes rebind drCanvas to this same bitmap instead of resizing it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Overlay bitmap for titles and buttons, half the view width, drawn at the view origin without
     * scrolling or zoom.
     */
    private var instrumentalConsoleBitmap: Bitmap? = null

    /**
     * Axis lock for one scroll gesture: the first onScroll picks movingX or movingY from the
     * larger distance, and ACTION_UP or ACTION_CANCEL resets it to noMovement.
     */
    enum class MovementDirection {
        noMovement, movingX, movingY
    }
    private var whichMovementDirection = MovementDirection.noMovement
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_canvas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // drawClass is created in onAttach, which runs before the view is created, so the lateinit
        // field is already set when the view is added here.
        view.findViewById<RelativeLayout>(R.id.rect).addView(drawClass)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Requires an attached activity; each attach builds a fresh DrawClass and overwrites the
        // companion's drawClass, so drawAfterImport and refreshCanvasMarker always act on the
        // newest view.
        drawClass = DrawClass(activity!!)
        MainPlayerFragment.canvasFrag = this
    }

    /**
     * Custom view that shows the waveform bitmap and overlay and handles gestures; as an inner
     * class it reads and writes the fragment's zoom, bitmaps and movement direction.
     */
    inner class DrawClass(gotContext: Context) : View(gotContext) {
        var gotContext: Context = gotContext
        /**
         * markerPaint draws the 4-pixel-wide marker edges, and markerFillPaint, at alpha 25 of
         * 255, tints the span between them when markerState is 2.
         */
        var markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var markerFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var volPaint: Paint = Paint()
        var currentCursorPaint: Paint = Paint()
        var rect = Rect(0, 0, 0, 0)
        /**
         * Only its bottom is updated, to the first recorded view height, in onSizeChanged.
         */
        var trackLineRect = Rect(0, 0, 2, 100)
        /**
         * Vertical scroll offset in pixels, set to 1 in init; onSingleTapUp adds it to tap y
         * before choosing a track row, and onScroll bounds it.
         */
        var translY = 0f
        var zoomLevel = 0f

        init {
            // Configures the shared companion paints, so building a second DrawClass resets them
            // all; this gradient spans from y 0 to singleTrackHeight, which is still the default
            // 100 unless an earlier view already ran onSizeChanged, and drawBg later replaces the
            // shader.
            val shader: Shader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    CanvasFragment.singleTrackHeight,
                    Color.rgb(255, 235, 59),
                    Color.rgb(255, 87, 34),
                    Shader.TileMode.CLAMP)
            // apply the gradient
            bgTracksPaint.setShader(shader)
            // clearPaint's colour is the background used throughout to erase regions of both
            // canvases by painting over them.
            clearPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryLight))
            recPaint.setColor(ContextCompat.getColor(context, R.color.colorRed))
            selectionPaint.setColor(Color.WHITE)
            selectionPaint.style = Paint.Style.STROKE
            selectionPaint.strokeWidth = 8f
            selectionPaint.textSize = 24f
            tracksTitlePaint.setColor(Color.WHITE)
            commandButtonsPaint.setColor(Color.WHITE)
            commandButtonsPaint.setTextSize(48f)
            soloMutePaint.setColor(Color.WHITE)
            soloMutePaint.style = Paint.Style.STROKE
            soloMutePaint.strokeWidth = 1f
            soloMutePaint.setTextSize(48f)
            markerPaint.setColor(Color.WHITE)
            markerPaint.setTextSize(72f)
            markerFillPaint.setColor(Color.WHITE)
            markerFillPaint.setAlpha(25)
            currentCursorPaint.setColor(Color.WHITE)

            // These assign the fragment-level detector fields, which onTouchEvent null-checks
            // before use.
            mScaleDetector = ScaleGestureDetector(gotContext, ScaleListener())
            mGestureDetector = GestureDetector(gotContext, ScrollListener())
            translY = 1f
            zoomLevel = 1f
        }

        /**
         * The first size is kept only while initCanvWidth is still 0, so a zero-width first call
         * lets a later call replace it; onDraw centres the bitmap with initCanvWidth.
         */
        var initCanvWidth = 0
        var initCanvHeight = 0
        var dx = 0

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Drawing runs on the Default dispatcher so reading the WAV files does not block the
            // main thread; only the progress bar changes switch back to Main.
            GlobalScope.launch(Dispatchers.Default) {
                drawWithProgressBar()
            }
        }

        /**
         * Shows the progress layout, waits 100 ms, draws, then hides it; drawAfterImport returns
         * at once after its first run because isDrawn stays true, so a later attach only flashes
         * the progress bar.
         */
        suspend fun drawWithProgressBar() {
            withContext(Dispatchers.Main) {
                WrapperActivity.progressBarLayout.visibility = View.VISIBLE
            }

            delay(100L)
            // drawAfterImport dereferences mContentRect, which only onSizeChanged sets, so it
            // needs layout to have run first.
            CanvasFragment.drawAfterImport()
            withContext(Dispatchers.Main) {
                WrapperActivity.progressBarLayout.visibility = View.GONE}

        }

        /**
         * Worked example for h = 1200: singleTrackHeight 200, buttonHeightAndWidth about 133.3,
         * instrumentalHeight 300, barUnit 120, mp3 bar from 120 to 480 and vocal bar from 720 to
         * 1080.
         */
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // Track and button metrics derive from the view height
            singleTrackHeight = h / 6f
            buttonHeightAndWidth = singleTrackHeight / 1.5f
            // Bitmap.createBitmap rejects a zero height, so the bitmaps are only created and bound
            // once the view has a real height.
            if (h > 0) {
                println("devlogwidth " + drCanvas.maximumBitmapWidth)
                // The bitmaps are created only on the first non-zero size; later calls rebind the
                // canvases to the same bitmaps, so the waveform drawn earlier is kept.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(AudioConstants.bitmapWidth, h, Bitmap.Config.ARGB_8888)
                    instrumentalConsoleBitmap = Bitmap.createBitmap(w / 2, h, Bitmap.Config.ARGB_8888)
                }
                drCanvas.setBitmap(bitmap)
                drInstrumentalConsoleCanvas.setBitmap(instrumentalConsoleBitmap)
            }
            if (initCanvWidth == 0) {
                initCanvWidth = w
                initCanvHeight = h
            }
            trackLineRect.bottom = initCanvHeight
            mp3Paint.isAntiAlias = true
            recPaint.isAntiAlias = true
            mContentRect = Rect(0, 0, w, h)
            instrumentalHeight = h / 4f
            // drawBars rebuilds both rect arrays through generateVolumeBars on every frame, so
            // these values are replaced before they are drawn.
            for (i in 0..24) {
                volumeVocalRects[i] = Rect(0, mContentRect!!.height() - mContentRect!!.height() * i, mContentRect!!.width(), mContentRect!!.height() * i - mContentRect!!.height())
            }
            for (i in 0..24) {
                volumeMusicRects[i] = Rect(0, mContentRect!!.height() / 2 - mContentRect!!.height() * i, mContentRect!!.width(), mContentRect!!.height() * i - mContentRect!!.height() / 2)
            }
            val barUnit = mContentRect!!.height() / 10f
            mp3BarTop = barUnit
            mp3BarBottom = 4 * barUnit
            vocBarTop = 6 * barUnit
            vocBarBottom = barUnit * 9
            // Each paint's text size is replaced by the value StaticHelpers.setTextSizeForWidth
            // returns for the given width and sample text: a third of the button side with "M" for
            // the buttons, and a full track height with "Instrumental" for the titles.
            commandButtonsPaint.setTextSize(StaticHelpers.setTextSizeForWidth(commandButtonsPaint, buttonHeightAndWidth / 3, "M"))
            soloMutePaint.setTextSize(StaticHelpers.setTextSizeForWidth(soloMutePaint, buttonHeightAndWidth / 3, "M"))
            tracksTitlePaint.setTextSize(StaticHelpers.setTextSizeForWidth(tracksTitlePaint, singleTrackHeight, "Instrumental"))
        }

        /**
         * Converts the engine position into a bitmap column by dividing by drawPixelRatio; with a
         * position of 44100 and a ratio of 441, this gives column 100.
         */
        fun getCurrMarkerPos(): Int {
            return (AudioConstants.mPlayerPosition / AudioConstants.drawPixelRatio).toInt()
        }

        fun setMarker(whichTrack: Int, gotPos: Int) {
            dx = 1
        }

        fun fillMarker(whichTrack: Int) {
            // Each call adds one to translX, which shifts the waveform drawn by onDraw one pixel
            // to the left.
            translX++
            dx = 1

            markerPaint.setAlpha(30)
            markerPaint.setAlpha(255)
        }

        fun deleteWav() {
            // The instrumental waveform fills the top half of the bitmap across its full width.
            drCanvas.drawRect(0f, 0f, drCanvas.width.toFloat(), drCanvas.height / 2f, clearPaint)
        }

        fun deleteSelected(which: Int) {
            println("devlogdeleteselected " + translX + " " + AudioConstants.markerStart + " " + AudioConstants.drawPixelRatio + " " + AudioConstants.markerStart / AudioConstants.drawPixelRatio)
            // Track rows start at half the view height, and each is singleTrackHeight tall; for
            // which = 1 and h = 1200 the erased band runs from y 800 to 1000, from markerStart
            // minus 2 to markerEnd plus 2.
            drCanvas.drawRect(AudioConstants.markerStart.toFloat() - 2, which * singleTrackHeight + mContentRect!!.height() / 2, AudioConstants.markerEnd.toFloat() + 2, (which + 1) * singleTrackHeight + mContentRect!!.height() / 2, clearPaint)
        }

        var isTouching = false
        override fun performClick(): Boolean {
            // Calls the super implementation, which generates an AccessibilityEvent
            // and calls the onClick() listener on the view, if any
            super.performClick()

            // Return true if the event was handled
            return true
        }
        /**
         * Every event goes to both detectors, and true is always returned so this view keeps
         * receiving the rest of the gesture; isTouching is reset here and set again only for MOVE
         * and DOWN.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            super.onTouchEvent(event)
            isTouching = false
            val action = event.action
            println("devlog debug " + event.action)
            if (mGestureDetector != null) {
                mGestureDetector!!.onTouchEvent(event)
            }
            mScaleDetector?.onTouchEvent(event)
            // Masking removes the pointer index bits, so multi-touch actions are compared by their
            // base action.
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_MOVE -> {
                    isTouching = true
                    println("devlogknowi " + AudioConstants.percentageOrig + " " + AudioConstants.percentageVocalOutput + " " + AudioConstants.percentageOrig + " " + event.y + " " + vocBarTop + " " + vocBarBottom + " " + vocBarTop)
                }
                MotionEvent.ACTION_DOWN -> {
                    isTouching = true
                    // Paging is switched off while a finger is down, so horizontal drags scroll
                    // the waveform; UP and CANCEL switch it back on.
                    WrapperActivity.viewPager.setPagingEnabled(false);
                }
                MotionEvent.ACTION_UP -> {
                    WrapperActivity.viewPager.setPagingEnabled(true);
                    isTouching = false
                    whichMovementDirection = MovementDirection.noMovement
                }
                MotionEvent.ACTION_CANCEL -> {
                    WrapperActivity.viewPager.setPagingEnabled(true);
                    isTouching = false
                    whichMovementDirection = MovementDirection.noMovement
                }
            }
            return true
        }

        /**
         * Splits a strip of four button widths by the ratio x / (4 * buttonHeightAndWidth): below
         * 0.5 toggles solo, below 0.75 toggles mute, below 1 opens the volume panel. With a button
         * size of 100, x = 150 gives 0.375 (solo), 250 gives 0.625 (mute), 350 gives 0.875
         * (volume), and 400 or more does nothing.
         */
        fun doCommand(whichX: Float) {
            if ((whichX / (4.0f * CanvasFragment.buttonHeightAndWidth)) < 0.5f) {
                // The engine's result is stored in soloCommand, which drawTrackButtons compares
                // with each track index to fill the matching S button.
                AudioConstants.soloCommand = NativeBridge.setToggleSolo(NativeBridge.mEngineHandle, AudioConstants.whichTrackForCommand)
            } else if ((whichX / (4.0f * CanvasFragment.buttonHeightAndWidth)) < 0.75f) {
                // The mute result is stored per track, and drawMuteBtn fills that track's M button
                // while it is true.
                AudioConstants.muteCommands[AudioConstants.whichTrackForCommand] = NativeBridge.setToggleMute(NativeBridge.mEngineHandle, AudioConstants.whichTrackForCommand)
            } else if ((whichX / (4.0f * CanvasFragment.buttonHeightAndWidth)) < 1.0f) {
                activity?.findViewById<LinearLayout>(R.id.volOutCheckLinLay)?.visibility = View.GONE
                activity?.findViewById<LinearLayout>(R.id.fxLinLay)?.visibility = View.VISIBLE

                // The seek bar shows the track volume times 50, so a volume of 1.0 puts it at 50
                // and 2.0 at 100.
                activity?.findViewById<AppCompatSeekBar>(R.id.seekBarRecVolume)?.progress = (AudioConstants.trackVolumes[AudioConstants.whichTrackForCommand] * 50).toInt()
                // The panel change is posted to the main thread and runs after
                // expandSettingsPanel's 50 ms delay, once the visibility changes above have been
                // applied.
                GlobalScope.launch(Dispatchers.Main) {
                    expandSettingsPanel()
                }
            }

        }

        suspend fun expandSettingsPanel() {
            delay(50L)
            MainPlayerFragment.mSettingsCardView.panelState = SlidingUpPanelLayout.PanelState.EXPANDED}

        var canvPosX = 0f
        /**
         * Horizontal scroll in unscaled bitmap columns; onScroll keeps it at or above 0 and below
         * the track length divided by drawPixelRatio, and the player position is derived from it.
         */
        var translX: Float = 0.0f
        var halfCanvasTranslation: Float = 0.0f
        /**
         * Draw order matters: the scrolled waveform first, then the markers and selection, then
         * the overlay and cursor, and the level bars last so they sit on top.
         */
        public override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.save()
            // Paints clearPaint over the top-left quarter of the view before the waveform bitmap
            // is drawn.
            canvas.drawRect(0f, 0f, mContentRect!!.width() / 2.0f, mContentRect!!.height() / 2.0f, clearPaint)
            // Scales x only, around the horizontal centre; the pivot y has no effect because the y
            // scale is 1.
            canvas.scale(
                    mScaleFactorX, 1f, mContentRect!!.width() / 2.0f, 1f)
            // Together these two translations place column translX at initCanvWidth / 2. When that
            // equals the current half width, the scale pivot keeps the column under the centre
            // cursor at any zoom.
            canvas.translate(-translX, 0f)
            canvas.translate(initCanvWidth / 2f, 0f)
            canvas.drawBitmap(bitmap!!, 0f, 0f, recPaint)
            canvas.restore()
            // Maps bitmap columns to screen x without applying zoom; with translX 300 and width
            // 1080, markerStart 400 is drawn at x 640.
            halfCanvasTranslation = -translX + mContentRect!!.width() / 2.0f
            // markerState 1 draws only the start edge; markerState 2 also draws the end edge and
            // the translucent fill between them, all inside the selected track's row.
            if (AudioConstants.markerState > 0) {
                canvas.drawRect(AudioConstants.markerStart.toFloat() - 2f + halfCanvasTranslation, AudioConstants.whichTrackSelected * singleTrackHeight + mContentRect!!.height() / 2, AudioConstants.markerStart.toFloat() + 2f + halfCanvasTranslation, (AudioConstants.whichTrackSelected + 1) * singleTrackHeight + mContentRect!!.height() / 2, markerPaint)
                if (AudioConstants.markerState == 2) {
                    canvas.drawRect(AudioConstants.markerEnd.toFloat() - 2f + halfCanvasTranslation, AudioConstants.whichTrackSelected * singleTrackHeight + mContentRect!!.height() / 2, AudioConstants.markerEnd.toFloat() + 2f + halfCanvasTranslation, (AudioConstants.whichTrackSelected + 1) * singleTrackHeight + mContentRect!!.height() / 2, markerPaint)
                    canvas.drawRect(AudioConstants.markerStart.toFloat() - 2f + halfCanvasTranslation, AudioConstants.whichTrackSelected * singleTrackHeight + mContentRect!!.height() / 2, AudioConstants.markerEnd.toFloat() + 2f + halfCanvasTranslation, (AudioConstants.whichTrackSelected + 1) * singleTrackHeight + mContentRect!!.height() / 2, markerFillPaint)
                }
            }
            // Outlines the selected track row, inset 4 pixels, across the bitmap's width at the
            // same unzoomed offset as the markers.
            val yPos = AudioConstants.whichTrackSelected * singleTrackHeight + mContentRect!!.height() / 2f
            canvas.drawRect(halfCanvasTranslation + 4f, yPos + 4f, AudioConstants.bitmapWidth - 4f + halfCanvasTranslation, yPos + singleTrackHeight, selectionPaint)
            canvas.save()
            canvas.drawBitmap(instrumentalConsoleBitmap!!, 0f, 0f, bgTracksPaint)
            canvas.restore()
            canvas.save()
            canvas.restore()
            // The playback cursor is always the 2-pixel line at the view's horizontal centre;
            // scrolling moves the waveform under it.
            currentMarkerPos = (mContentRect!!.width() / 2f).toInt()
            canvas.drawRect(mContentRect!!.width() / 2f, 0f, mContentRect!!.width() / 2f + 2f, mContentRect!!.height().toFloat(), currentCursorPaint)
            canvas.save()
            drawBars(canvas)
            canvas.restore()

            // Invalidating from onDraw schedules another frame, so the view draws continuously and
            // picks up live levels and bitmap changes from background drawing without being asked.
            invalidate()
        }

        /**
         * Fills 25 rects from the bottom edge upward. With buttonHeightAndWidth 100: x from 25 to
         * 75, bar height 20, and a step of 22 per bar. Bar 1 spans screenHeight minus 22 to minus
         * 15 (15.33 truncated), and bar 2 spans minus 44 to minus 37.
         */
        fun generateVolumeBars(screenWidth: Int, screenHeight: Int, gotRects: Array<Rect>): Array<Rect> {
            val volBarWidth = buttonHeightAndWidth * 0.75f
            val volBarHeight = buttonHeightAndWidth / 5
            val marginAmt = (buttonHeightAndWidth / 4).toInt()

            for (i in 1..25) {
                gotRects[i - 1].left = marginAmt
                gotRects[i - 1].top = screenHeight - (i * volBarHeight + i * 2).toInt()
                gotRects[i - 1].right = volBarWidth.toInt()
                gotRects[i - 1].bottom = screenHeight - (i * volBarHeight + i * 2 - (volBarHeight / 3)).toInt()
            }
            return gotRects
        }

        var volumeVocalRects = Array(25) { Rect() }
        var volumeMusicRects = Array(25) { Rect() }

        /**
         * Vocal bars are based at the bottom of the view and music bars at half its height; both
         * arrays are recomputed on every frame.
         */
        fun drawBars(gotCanvas: Canvas) {

            volumeVocalRects = generateVolumeBars(width, height, volumeVocalRects)
            volumeMusicRects = generateVolumeBars(width, height / 2, volumeMusicRects)
            // The live level is divided by a fixed constant and scaled to 25 bars, then capped at
            // 25; a level of half that constant lights 12 bars, and a negative level gives an
            // empty loop.
            val matchingHeightVoc = Math.min((AudioConstants.liveVocalVolumeDb / 1092.2333f * volumeVocalRects.size).toInt(), volumeVocalRects.size)
            val matchingHeightMusic = Math.min((AudioConstants.liveMusicVolumeDb / 1092.2333f * volumeMusicRects.size).toInt(), volumeMusicRects.size)
            for (i in 0 until matchingHeightVoc) {
                // Colour by bar index: 0 is grey, 1 to 11 green, 12 to 17 yellow and 18 to 24 red.
                if (i < 1) {
                    volPaint.setColor(Color.GRAY)
                } else if (i < 12) {
                    volPaint.setColor(ContextCompat.getColor(context, R.color.green))
                } else if (i < 18) {
                    volPaint.setColor(ContextCompat.getColor(context, R.color.yellow))
                } else {
                    volPaint.setColor(ContextCompat.getColor(context, R.color.colorRed))
                }
                val rawWave = (AudioConstants.liveVocalVolumeDb / 1000f)
                if (rawWave > 0.6f) {
                }
                if (i < volumeVocalRects.size) {
                    gotCanvas.drawRect(volumeVocalRects[i], volPaint)
                }
            }
            for (i in 0 until matchingHeightMusic) {
                if (i < 1) {
                    volPaint.setColor(Color.GRAY)
                } else if (i < 12) {
                    volPaint.setColor(ContextCompat.getColor(context, R.color.green))
                } else if (i < 18) {
                    volPaint.setColor(ContextCompat.getColor(context, R.color.yellow))
                } else {
                    volPaint.setColor(ContextCompat.getColor(context, R.color.colorRed))
                }
                if (i < volumeMusicRects.size) {
                    gotCanvas.drawRect(volumeMusicRects[i], volPaint)
                }
            }
        }

        protected var currentMarkerPos = 0
        /**
         * Clears the overlay to transparent, applies the marker state, and redraws the titles
         * right away. The buttons are drawn on a background coroutine, so they can land on the
         * overlay after the titles.
         */
        fun refreshCanvasMarker() {

            drInstrumentalConsoleCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
            if(AudioConstants.markerState == 1){
                setMarker(AudioConstants.whichTrackSelected, AudioConstants.markerStart);
            }else if(AudioConstants.markerState == 2){
                setMarker(AudioConstants.whichTrackSelected, AudioConstants.markerStart);
                setMarker(AudioConstants.whichTrackSelected, AudioConstants.markerEnd);
                fillMarker(AudioConstants.whichTrackSelected);
            }else{
                refreshFxCanvas()
            }
            GlobalScope.launch(Dispatchers.Default) {
                drawTrackButtons()
            }
            // Titles are drawn at buttonHeightAndWidth from the left edge. The Track rows start at
            // half the view height, one singleTrackHeight apart, so with h = 1200 and a button
            // size of about 133 Track 1 sits at y 633 and Track 2 at y 833.
            drInstrumentalConsoleCanvas.drawText("Instrumental", buttonHeightAndWidth, buttonHeightAndWidth / 4, tracksTitlePaint)
            drInstrumentalConsoleCanvas.drawText("Track 1", buttonHeightAndWidth, mContentRect!!.height() / 2f + buttonHeightAndWidth / 4, tracksTitlePaint)
            drInstrumentalConsoleCanvas.drawText("Track 2", buttonHeightAndWidth, mContentRect!!.height() / 2f + buttonHeightAndWidth / 4 + singleTrackHeight, tracksTitlePaint)
            drInstrumentalConsoleCanvas.drawText("Track 3", buttonHeightAndWidth, mContentRect!!.height() / 2f + buttonHeightAndWidth / 4 + singleTrackHeight * 2f, tracksTitlePaint)

        }

        /**
         * Draws one row of M, S and Vol buttons for each muteCommands entry. Each row's bottom
         * edge is at h / 2 + i * trackHeight, so with h = 1200 and trackHeight 200, row 0 ends at
         * 600 and row 1 at 800. These are the bands onSingleTapUp treats as command strips.
         */
        suspend fun drawTrackButtons() {
            for (i in AudioConstants.muteCommands.indices) {
                // Canvas, x position and track height are read once per track
                val canvas = CanvasFragment.drInstrumentalConsoleCanvas
                // Despite its name, x holds half the view height and is passed as whichHeight, the
                // vertical base that each button's offsetY is added to.
                val x = CanvasFragment.mContentRect!!.height() / 2
                val trackHeight = CanvasFragment.singleTrackHeight.toInt()

                // Draw mute buttons
                CanvasFragment.drawMuteBtn(
                    canvas, x, i * trackHeight, AudioConstants.muteCommands[i], CanvasFragment.soloMutePaint
                )

                CanvasFragment.drawSoloBtn(
                    canvas, x, i * trackHeight, false,
                    CanvasFragment.soloMutePaint
                )

                CanvasFragment.drawFxBtn(
                    canvas, x, i * trackHeight, false,
                    CanvasFragment.soloMutePaint
                )

                // The solo button is drawn unfilled for every track first, and then drawn again
                // filled only for the track whose index equals soloCommand.
                if (AudioConstants.soloCommand == i) {
                    CanvasFragment.drawSoloBtn(
                        canvas, x, AudioConstants.soloCommand * trackHeight, true, CanvasFragment.soloMutePaint
                    )
                }
            }
        }


        fun refreshFxCanvas() {
            val targetVertPos = mContentRect!!.width() / 2;
            dx = 0
        }

        /**
         * Set from tenths of the view height in onSizeChanged.
         */
        var vocBarTop = 0f
        var vocBarBottom = 0f
        var mp3BarTop = 0f
        var mp3BarBottom = 0f

        /**
         * After each zoom step the marker and overlay state is refreshed and the view invalidated,
         * so the new mScaleFactorX is used on the next onDraw.
         */
        private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                mScaleFactorX *= detector.scaleFactor
                // Set canvas zoom factor to vars
                refreshFxCanvas();
                refreshCanvasMarker();
                // Redraw canvas
                invalidate()
                return true
            }
        }

        private inner class ScrollListener : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent?): Boolean {
                return super.onDown(e)
            }

            /**
             * Converts the touch into a bitmap column as e.x + translX - width / 2; with width
             * 1080, translX 300 and a touch at x 600 this is column 360. Each partial effect whose
             * start and end, divided by drawMsRatio, bracket that column triggers
             * StaticHelpers.getMatchingHeight when the touch is low enough.
             */
            override fun onLongPress(e: MotionEvent) {

                println("devlog event " + e.x + " " + (translX - (mContentRect!!.width() / 2) + 100).toInt())
                println("devlog clicked " + AudioObjects.allEffects.size + " " + ((e.getY() - mContentRect!!.height() / 2) / (mContentRect!!.height() / 10.0)).toInt())
                for (i in AudioObjects.partialEffects.indices) {
                    if (e.x + translX - mContentRect!!.width() / 2 > AudioObjects.partialEffects[i].start / AudioConstants.drawMsRatio && e.x + translX - mContentRect!!.width() / 2 < AudioObjects.partialEffects[i].end / AudioConstants.drawMsRatio) {
                        if (e.y > initCanvHeight - mContentRect!!.height() / 2) {
                            StaticHelpers.getMatchingHeight(i)
                        }
                    }
                }
            }

            /**
             * The first band, up to 100 pixels above half the view height, is track 0's command
             * strip. Below it the relative y is y - h / 2 + translY, and row k is chosen when that
             * value is under (k + 1) * singleTrackHeight. Within the last 100 pixels of the row
             * and inside the four-button area, this runs a command for track k + 1; otherwise it
             * selects recording track k. Taps above the command band give a negative relative y
             * and select track 0.
             */
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                println("devlog settings where " + (event.y - mContentRect!!.height() / 2 + translY) + " " + singleTrackHeight + " " + translY)
                if (event.y < mContentRect!!.height() / 2 && event.y > mContentRect!!.height() / 2 - 100f) {
                    if (event.x < buttonHeightAndWidth * 4.0f) {
                        println("devlog settings 0 clicked")
                        AudioConstants.whichTrackForCommand = 0
                        doCommand(event.x)
                    }
                    refreshCanvasMarker()
                    return true
                }
                // Example with h = 1200, singleTrackHeight 200 and translY 1: a tap at y 950 gives
                // 351, which is row 1; because 351 is above 300, a tap left of the button area
                // commands track 2, and a tap elsewhere selects track 1.
                if (event.y - mContentRect!!.height() / 2 + translY < singleTrackHeight) {
                    if (event.x < buttonHeightAndWidth * 4.0f) {
                        if (event.y - mContentRect!!.height() / 2 + translY > singleTrackHeight - 100) {
                            println("devlog settings 1 clicked")
                            AudioConstants.whichTrackForCommand = 1
                            doCommand(event.x)
                        } else {
                            AudioConstants.whichTrackSelected = 0
                            NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                    AudioConstants.whichTrackSelected)
                        }
                    } else {
                        AudioConstants.whichTrackSelected = 0
                        NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                AudioConstants.whichTrackSelected)
                    }
                } else if (event.y - mContentRect!!.height() / 2 + translY < singleTrackHeight * 2) {
                    if (event.x < buttonHeightAndWidth * 4.0f) {
                        if (event.y - mContentRect!!.height() / 2 + translY > singleTrackHeight * 2f - 100) {
                            println("devlog settings 2 clicked")
                            AudioConstants.whichTrackForCommand = 2
                            doCommand(event.x)
                        } else {
                            AudioConstants.whichTrackSelected = 1
                            NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                    AudioConstants.whichTrackSelected)
                        }
                    } else {
                        AudioConstants.whichTrackSelected = 1
                        NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                AudioConstants.whichTrackSelected)
                    }
                } else if (event.y - mContentRect!!.height() / 2 + translY < singleTrackHeight * 3) {
                    if (event.x < buttonHeightAndWidth * 4.0f) {
                        if (event.y - mContentRect!!.height() / 2 + translY > singleTrackHeight * 3f - 100) {
                            println("devlog settings 3 clicked")
                            AudioConstants.whichTrackForCommand = 3
                            doCommand(event.x)
                        } else {
                            AudioConstants.whichTrackSelected = 2
                            NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                    AudioConstants.whichTrackSelected)
                        }
                    } else {
                        AudioConstants.whichTrackSelected = 2
                        NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                AudioConstants.whichTrackSelected)
                    }
                } else if (event.y - mContentRect!!.height() / 2 + translY < singleTrackHeight * 4) {
                    if (event.x < buttonHeightAndWidth * 4.0f) {
                        if (event.y - mContentRect!!.height() / 2 + translY > singleTrackHeight * 4f - 100) {
                            println("devlog settings 3 clicked")
                            AudioConstants.whichTrackForCommand = 4
                            doCommand(event.x)
                        } else {
                            AudioConstants.whichTrackSelected = 3
                            NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                    AudioConstants.whichTrackSelected)
                        }
                    } else {
                        AudioConstants.whichTrackSelected = 3
                        NativeBridge.setRecordingTrack(NativeBridge.mEngineHandle,
                                AudioConstants.whichTrackSelected)
                    }
                }
                // Runs after every tap, including taps below the fourth row that change nothing,
                // so the overlay always reflects the current solo, mute and selection state.
                refreshCanvasMarker()

                return true
            }


            /**
             * The Android scroll distance is the previous position minus the current one, so
             * dragging left gives a positive distanceX and moves translX forward; distances are
             * divided by the zoom so a drag tracks the unzoomed bitmap.
             */
            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                var distanceX = distanceX
                var distanceY = distanceY
                if (whichMovementDirection == MovementDirection.noMovement) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        whichMovementDirection = MovementDirection.movingX
                    } else {
                        whichMovementDirection = MovementDirection.movingY
                    }
                }
                if (whichMovementDirection == MovementDirection.movingX) {

                    // A step is dropped when it would take translX below 0 or to the track's last
                    // column or beyond; the second check also sees a step already zeroed by the
                    // first.
                    if (translX + (distanceX / mScaleFactorX) < 0) {
                        // lock position below boundary
                        distanceX = 0f
                    }
                    distanceX = if (translX + (distanceX / mScaleFactorX) < AudioConstants.musicWavTrackLenInBytes / AudioConstants.drawPixelRatio) {
                        distanceX
                    } else {
                        0f
                    }
                    // Scrolling canvas around
                    // Sign inverted for up or down swipe
                    translX += distanceX / mScaleFactorX
                    // The engine position is the column times drawPixelRatio, the inverse of
                    // getCurrMarkerPos; with ratio 441, translX 100 sends 44100.
                    AudioConstants.mPlayerPosition = (AudioConstants.drawPixelRatio * translX).toInt()
                    NativeBridge.setPlayerPosition(NativeBridge.mEngineHandle, AudioConstants.mPlayerPosition.toLong())
                } else if (whichMovementDirection == MovementDirection.movingY) {
                    if (translY + (distanceY / mScaleFactorX) < 0) {
                        // lock position below boundary
                        distanceY = 0.0f
                    }
                    // The upper bound is h / 2 + 3 * singleTrackHeight - h; because onSizeChanged
                    // sets singleTrackHeight to h / 6, this works out to h / 2 + h / 2 - h = 0.
                    distanceY = if (translY + (distanceY / mScaleFactorX) < (mContentRect!!.height() / 2 + 3 * singleTrackHeight - mContentRect!!.height())) {
                        distanceY
                    } else {
                        0f
                    }
                    // Scrolling canvas around
                    // Sign inverted for up or down swipe
                    translY += distanceY / mScaleFactorX
                }
                return true
            }

            /**
             * From state 0 it sets a marker spanning columns 2 to bitmapWidth and moves to state
             * 1, which onDraw shows as the start edge only; from any other state it returns to 0.
             * Both paths notify MainPlayerFragment with true.
             */
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (AudioConstants.markerState == 0) {
                    AudioConstants.markerStart = 2
                    AudioConstants.markerEnd = AudioConstants.bitmapWidth
                    setMarker(AudioConstants.whichTrackSelected, AudioConstants.markerStart)
                    setMarker(AudioConstants.whichTrackSelected, AudioConstants.markerEnd)
                    println("devlog prr " + AudioConstants.markerStart + " " + AudioConstants.markerEnd)
                    fillMarker(AudioConstants.whichTrackSelected)
                    AudioConstants.markerState = 1
                    MainPlayerFragment.updateMarkerState(context, true)
                } else {
                    MainPlayerFragment.updateMarkerState(context, true)
                    AudioConstants.markerState = 0
                }
                return true
            }
        }
    }

    companion object {
        /**
         * Once true, drawAfterImport returns immediately, and this code does not reset it.
         */
        var isDrawn: Boolean = false
        lateinit var drawClass: DrawClass
        var mContentRect: Rect? = null
        var soundCanvPoints = 0
        /**
         * These three stay at 100 until the first onSizeChanged replaces them with values derived
         * from the view height.
         */
        var singleTrackHeight = 100f
        var instrumentalHeight = 100f
        var buttonHeightAndWidth = 100f
        /**
         * Both canvases have no bitmap until onSizeChanged binds them, so drawing into them must
         * wait for layout.
         */
        var drCanvas = Canvas()
        var drInstrumentalConsoleCanvas = Canvas()
        var mp3Paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var recPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var selectionPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var soloMutePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var clearPaint = Paint()
        var bgTracksPaint = Paint()
        var tracksTitlePaint = Paint()
        var commandButtonsPaint = Paint()
        /**
         * One read buffer shared by every drawFromFile call, sized to AudioConstants.drawBuffer
         * when the companion is first loaded; drawFromFileSnippet uses its own buffer.
         */
        val bb = ByteArray(AudioConstants.drawBuffer)

        /**
         * Layout: the instrumental waveform fills the top half, and three recorded tracks follow
         * below it, each singleTrackHeight tall and starting at h / 2, h / 2 + singleTrackHeight
         * and h / 2 + 2 * singleTrackHeight. Each of those rows gets a dark gradient background
         * first. A missing file is skipped and leaves its background showing, and soundCanvPoints
         * ends up holding the column count of the last file drawn.
         */
        suspend fun drawAfterImport() {
            if (isDrawn) {
                return
            }
            isDrawn = true
            println("devlog doing before first")
            if (File(AudioConstants.filePathWav).exists()) {
                soundCanvPoints = drawFromFile(drCanvas, AudioConstants.filePathWav, mContentRect!!.height() / 2, 0, mp3Paint)
            }
            println("devlog doing before second " + soundCanvPoints)
            drawBg(drCanvas, singleTrackHeight.toInt(), (mContentRect!!.height() / 2f).toInt())
            if (File(AudioConstants.filePathRecLongTrack1).exists()) {
                soundCanvPoints = drawFromFile(drCanvas, AudioConstants.filePathRecLongTrack1, singleTrackHeight.toInt(), (mContentRect!!.height() / 2f).toInt(), recPaint)
            }
            drawBg(drCanvas, singleTrackHeight.toInt(), (mContentRect!!.height() / 2 + singleTrackHeight).toInt())
            if (File(AudioConstants.filePathRecLongTrack2).exists()) {
                soundCanvPoints = drawFromFile(drCanvas, AudioConstants.filePathRecLongTrack2, singleTrackHeight.toInt(), (mContentRect!!.height() / 2 + singleTrackHeight).toInt(), recPaint)
            }
            drawBg(drCanvas, singleTrackHeight.toInt(), (mContentRect!!.height() / 2 + singleTrackHeight * 2).toInt())
            if (File(AudioConstants.filePathRecLongTrack3).exists()) {
                soundCanvPoints = drawFromFile(drCanvas, AudioConstants.filePathRecLongTrack3, singleTrackHeight.toInt(), (mContentRect!!.height() / 2 + singleTrackHeight * 2).toInt(), recPaint)
            }
            // Once the waveforms are in place, the overlay titles and buttons are painted through
            // the view.
            drawClass.refreshCanvasMarker()

            println("devlog doing after second " + soundCanvPoints + " " + NativeBridge.mEngineHandle)
        }

        /**
         * Draws a square from x b to 2b, where b is buttonHeightAndWidth, with its bottom at
         * offsetY + whichHeight. The area is erased, filled with recPaint when solo is on,
         * outlined with the given stroke paint, and labelled "S" a third of b in from the left and
         * up from the bottom.
         */
        suspend fun drawSoloBtn(whichCanvas: Canvas, whichHeight: Int, offsetY: Int, isSolo: Boolean, whichPaint: Paint) {
            println("drawsolo whichHeight " + whichHeight + " offsetY " + offsetY + " mContentRectheight " + mContentRect!!.height())
            whichCanvas.drawRect(buttonHeightAndWidth, (offsetY + (whichHeight) - buttonHeightAndWidth), buttonHeightAndWidth + buttonHeightAndWidth, (offsetY + (whichHeight)).toFloat(), clearPaint)
            if (isSolo) {
                whichCanvas.drawRect(buttonHeightAndWidth, offsetY + whichHeight - buttonHeightAndWidth, buttonHeightAndWidth + buttonHeightAndWidth, (offsetY + whichHeight).toFloat(), recPaint)
            }
            whichCanvas.drawRect(buttonHeightAndWidth, offsetY + whichHeight - buttonHeightAndWidth, buttonHeightAndWidth + buttonHeightAndWidth, (offsetY + whichHeight).toFloat(), whichPaint)
            whichCanvas.drawText("S", buttonHeightAndWidth + buttonHeightAndWidth / 3f, offsetY + whichHeight - buttonHeightAndWidth / 3f, commandButtonsPaint)
        }

        /**
         * Same pattern as the solo button, placed one button to the right plus a 5-pixel gap; with
         * b = 100 it spans x 205 to 305 and is filled when muted.
         */
        suspend fun drawMuteBtn(whichCanvas: Canvas, whichHeight: Int, offsetY: Int, isMuted: Boolean, whichPaint: Paint) {
            whichCanvas.drawRect(buttonHeightAndWidth + 5 + buttonHeightAndWidth, (offsetY + whichHeight - buttonHeightAndWidth), buttonHeightAndWidth + 5 + buttonHeightAndWidth * 2, (offsetY + whichHeight).toFloat(), clearPaint)
            if (isMuted) {
                whichCanvas.drawRect(buttonHeightAndWidth + 5 + buttonHeightAndWidth, offsetY + whichHeight - buttonHeightAndWidth, buttonHeightAndWidth + 5 + buttonHeightAndWidth * 2, (offsetY + whichHeight).toFloat(), recPaint)
            }
            whichCanvas.drawRect(buttonHeightAndWidth + 5 + buttonHeightAndWidth, offsetY + whichHeight - buttonHeightAndWidth, buttonHeightAndWidth + 5 + buttonHeightAndWidth * 2, (offsetY + whichHeight).toFloat(), whichPaint)
            println("devlog x " + (buttonHeightAndWidth + 5 + buttonHeightAndWidth * 2f / 3f))
            whichCanvas.drawText("M", buttonHeightAndWidth + 5 + buttonHeightAndWidth + buttonHeightAndWidth / 3f, offsetY + whichHeight - buttonHeightAndWidth / 3f, commandButtonsPaint)
        }

        /**
         * The third button spans x from 3b + 10 to 4b + 10 and is labelled "Vol"; doCommand treats
         * taps between 3b and 4b as volume, which mostly overlaps it.
         */
        suspend fun drawFxBtn(whichCanvas: Canvas, whichHeight: Int, offsetY: Int, isTouchDown: Boolean, whichPaint: Paint) {
            println("drawsolo whichHeight " + whichHeight + " offsetY " + offsetY + " mContentRectheight " + mContentRect!!.height())
            whichCanvas.drawRect((buttonHeightAndWidth + 10 + buttonHeightAndWidth * 2), (offsetY + (whichHeight) - buttonHeightAndWidth), (buttonHeightAndWidth + 10 + (buttonHeightAndWidth * 3)), (offsetY + (whichHeight)).toFloat(), clearPaint)
            if (isTouchDown) {
                whichCanvas.drawRect(buttonHeightAndWidth + 10 + buttonHeightAndWidth * 2, offsetY + whichHeight - buttonHeightAndWidth, buttonHeightAndWidth + 10 + buttonHeightAndWidth * 3, (offsetY + whichHeight).toFloat(), recPaint)
            }
            whichCanvas.drawRect(buttonHeightAndWidth + 10 + buttonHeightAndWidth * 2, offsetY + whichHeight - buttonHeightAndWidth, buttonHeightAndWidth + 10 + buttonHeightAndWidth * 3, (offsetY + whichHeight).toFloat(), whichPaint)
            println("devlog x " + (buttonHeightAndWidth * 3f / 3F + 100f))
            whichCanvas.drawText("Vol", buttonHeightAndWidth + 10 + buttonHeightAndWidth * 2 + (buttonHeightAndWidth / 6), offsetY + whichHeight - buttonHeightAndWidth / 3f, commandButtonsPaint)
        }

        /**
         * Replaces bgTracksPaint's shader with a dark vertical gradient over this row, then fills
         * the row across the canvas's full width; onDraw later draws the overlay bitmap with this
         * same paint.
         */
        suspend fun drawBg(whichCanvas: Canvas, whichHeight: Int, offsetY: Int) {
            val shader: Shader = LinearGradient(0f, offsetY.toFloat(), 0f, whichHeight + offsetY.toFloat(), Color.rgb(20, 20, 20), Color.rgb(40, 40, 40), Shader.TileMode.CLAMP)
            // apply the gradient
            bgTracksPaint.setShader(shader)
            whichCanvas.drawRect(0f, offsetY.toFloat(), (whichCanvas.width.toFloat()), whichHeight + offsetY.toFloat(), bgTracksPaint)
        }

        /**
         * Reads the file in drawBuffer-sized chunks and decodes each chunk as 16-bit little-endian
         * samples. n counts bytes read, and s is a threshold that grows by drawPixelRatio.
         * Whenever n reaches s, one 1-pixel column is drawn between the two samples at the indices
         * the helper returns, scaled by 32767 to half the row height around the row centre.
         * Returns the number of columns drawn.
         */
        suspend fun drawFromFile(whichCanvas: Canvas, whichFile: String, whichHeight: Int, offsetY: Int, whichPaint: Paint): Int {
            val file = File(whichFile)
            val stream: FileInputStream
            // The stream is opened before the try block, so a missing file throws out of this
            // method; drawAfterImport checks File.exists before each call.
            stream = FileInputStream(file)
            var read: Int
            var s = 0.0
            var n = 0L
            var i = 0
            try {
                var shader: Shader? = null
                var shader2: Shader? = null
                val gradientMatrix: Matrix = Matrix()
                if (whichPaint == mp3Paint) {
                    shader2 = LinearGradient(0f, whichHeight / 2f, 0f, whichHeight.toFloat(), Color.rgb(255, 235, 59), Color.rgb(255, 87, 34), Shader.TileMode.MIRROR)
                } else if (whichPaint == recPaint) {
                    shader = LinearGradient(0f, whichHeight / 2f + (offsetY / 2f), 0f, whichHeight / 2f, Color.rgb(210, 253, 246), Color.rgb(3, 7, 55), Shader.TileMode.MIRROR)
                }
                // At most one column is drawn per chunk. With drawBuffer 1024 and drawPixelRatio
                // 2048, columns are drawn at n = 1024, 2048 and 4096, so one every second chunk
                // after the first; if the ratio is smaller than the buffer, every chunk draws a
                // column.
                while (stream.read(bb, 0, bb.size).also { read = it } != -1) {
                    val samples = ShortArray(bb.size / 2)
                    ByteBuffer.wrap(bb).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
                    val maxMin = StaticHelpers.getMinAndMaxFromShorts(samples, 0)
                    // Final shader effect, shader2 for mp3
                    shader2?.setLocalMatrix(gradientMatrix)
                    // mp3Paint gets the yellow-orange gradient only when this method is called
                    // with mp3Paint; calls with recPaint set mp3Paint's shader to null.
                    mp3Paint.shader = shader2
                    n += AudioConstants.drawBuffer.toLong()
                    if (n >= s) {
                        ++i
                        s += AudioConstants.drawPixelRatio
                        // Example with whichHeight 600 and offsetY 0: the row centre is 300, so a
                        // sample of 16384 lands about 150 pixels from it.
                        whichCanvas.drawRect(i.toFloat(), samples[maxMin[1]] / 32767f * whichHeight.toFloat() / 2f + (whichHeight / 2 + offsetY), (i + 1).toFloat(), (whichHeight / 2 + offsetY) + samples[maxMin[0]] / 32767f * whichHeight.toFloat() / 2f, whichPaint)
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    println("devlog doing close")
                    stream.close()
                } catch (e: IOException) {
                    println("Error while closing stream: $e")
                }
            }
            return i
        }

        /**
         * Recomputes the global drawPixelRatio as track length over drawBuffer, which every other
         * caller then sees. It then skips to startInBytes and draws columns into drCanvas until it
         * passes endInBytes. With a length of 4,096,000 and a buffer of 4096 the ratio is 1000.
         */
        fun drawFromFileSnippet(whichFile: String, whichHeight: Int, offsetY: Int, whichPaint: Paint, startInBytes: Long, endInBytes: Long): Int {
            val file = File(whichFile)
            var stream: FileInputStream? = null
            var read: Int
            var s = 0f
            var n = 0L
            AudioConstants.drawPixelRatio = AudioConstants.musicWavTrackLenInBytes.toFloat() / AudioConstants.drawBuffer
            val audioBuffer = ByteArray(AudioConstants.drawBuffer)
            var i = 0
            try {
                stream = FileInputStream(file)
                stream.skip(startInBytes)
                var s2 = startInBytes
                while (stream.read(audioBuffer, 0, AudioConstants.drawBuffer).also { read = it } != -1) {
                    val samples = ShortArray(AudioConstants.drawBuffer / 2)
                    ByteBuffer.wrap(audioBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
                    val maxMin = StaticHelpers.getMinAndMaxFromShorts(samples, 0)
                    n += AudioConstants.drawBuffer.toLong()
                    if (n >= s) {
                        ++i
                        s += AudioConstants.drawPixelRatio
                        // The first column for this byte range is drawBuffer * start / length,
                        // which equals start / drawPixelRatio; with the numbers above, a start of
                        // 2,048,000 places column i at 2048 + i.
                        val startPoint = AudioConstants.drawBuffer * (startInBytes.toFloat() / AudioConstants.musicWavTrackLenInBytes.toFloat()) + i
                        drCanvas.drawRect(startPoint, (offsetY + whichHeight / 2).toFloat() + samples[maxMin[1]] / 32767f * whichHeight.toFloat() / 2f, startPoint + 1, samples[maxMin[0]] / 32767f * whichHeight.toFloat() / 2f + (offsetY + whichHeight / 2).toFloat(), whichPaint)
                    }
                    s2 += AudioConstants.drawBuffer.toLong()
                    // The check runs after drawing, so the chunk that crosses endInBytes is still
                    // drawn; the method stops at most one chunk past the end.
                    if (s2 > endInBytes) {
                        break
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: IOException) {
                        println("Error while closing stream: $e")
                    }
                }
            }
            if (whichFile == AudioConstants.filePathRecLongTrack1) {
            }
            return i
        }

        /**
         * Erases track row whichTrack across the full bitmap width by painting clearPaint over it;
         * with whichTrack 2, h 1200 and singleTrackHeight 200, this covers y 1000 to 1200.
         */
        fun deleteRec(whichTrack: Int, gotHeight: Int, offsetY: Int) {
            drCanvas.drawRect(0f, mContentRect!!.height() / 2 + (whichTrack * singleTrackHeight), (drCanvas.width.toFloat()), mContentRect!!.height() / 2 + (whichTrack + 1) * singleTrackHeight, clearPaint)
        }
    }
}
