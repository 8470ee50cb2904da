/*
 * Draws a 25-bar level meter for the value in AudioConstants.liveVocalVolumeDb inside a fragment.
 * onCreateView inflates the layout and adds a DrawClass view to its RelativeLayout. That view
 * builds its offscreen bitmaps and rectangles in onSizeChanged. Each onDraw then lays out the bars
 * and fills as many as the current value allows, coloured by position. Because onDraw ends with
 * invalidate, drawing repeats every frame, so the meter follows the shared value with no outside
 * calls, while touch handling only tracks whether a finger is down.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.globals.AudioConstants

import kotlin.math.min

class VolumeMicInCanvasFragment : Fragment() {

    private val theCV: VolumeMicInCanvasFragment = this
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_canvas, container, false)
        val mRecFrame = view.findViewById<RelativeLayout>(R.id.rect)

        // The view is built with the hosting activity as its context and attached to the inflated
        // layout before the layout is returned.
        drawClass = DrawClass(activity)
        mRecFrame.addView(drawClass)

        return view
    }

    /**
     * Assigned only in onCreateView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawClass: DrawClass

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Resource colours are resolved through the view's context, both in init and again on every
     * drawBars call.
     */
    class DrawClass(var gotContext : Context?) : View(gotContext) {

        private var bitmap: Bitmap? = null
        private var fxBitmap: Bitmap? = null
        var recPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var fxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var fxPluxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var fxPaintInner = Paint(Paint.ANTI_ALIAS_FLAG)
        var mp3Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var volPaint = Paint()
        var clearPaint = Paint()
        var currentCursor = Paint()
        var trackLineRect = Rect(0, 0, 2, 100);
        private val mScaleFactor = 1.0f
        private var mContentRect: Rect? = null
        var translX = 0f
        var initCanvWidth = 0
        var initCanvHeight = 0
        var drCanvas: Canvas? = null
        var drFxCanvas: Canvas? = null
        /**
         * Both arrays always hold 25 rectangles, one per bar; drawBars repositions the vocal ones
         * in place on every frame.
         */
        var volumeVocalRects = Array(25) { Rect() }
        var volumeMusicRects = Array(25) { Rect() }
        var isTouching = false

        init {
            clearPaint.color =
                ContextCompat.getColor(context, R.color.colorPrimaryLight);
            recPaint.color = ContextCompat.getColor(context, R.color.colorRed)
            markerPaint.color = Color.WHITE;
            markerPaint.textSize = 72f;
            textPaint.color = Color.WHITE;
            textPaint.textSize = 24f;
            currentCursor.color = Color.WHITE;
            fxPluxPaint.textSize = 128f;
            fxPaint.strokeWidth = 4f;
            fxPaint.color = ContextCompat.getColor(context, R.color.green);
            fxPaint.style = Paint.Style.STROKE;
            fxPaintInner.color = ContextCompat.getColor(context, R.color.spring_green)
            // An alpha of 50 out of 255 leaves the inner fill mostly see-through.
            fxPaintInner.alpha = 50;
            fxPluxPaint.color = Color.WHITE;
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // The old bitmap is recycled only when a new one replaces it, but fxBitmap is not
            // recycled here.
            if (bitmap != null && h > 0) {
                bitmap!!.recycle();
            }
            // Fresh Canvas objects are made on every size change, and the bitmaps are attached to
            // them just below.
            drCanvas = Canvas();
            drFxCanvas = Canvas();
            if (h > 0) {
                println("oskiwidth " + drCanvas!!.maximumBitmapWidth);
                // Both offscreen bitmaps have a fixed width of 2048 whatever the view width. They
                // are only created when h is positive, so with h of 0 each canvas is given
                // the bitmap it held before, or null.
                bitmap = Bitmap.createBitmap(2048, h, Bitmap.Config.ARGB_8888);
                fxBitmap = Bitmap.createBitmap(2048, h, Bitmap.Config.ARGB_8888);
            }
            drCanvas!!.setBitmap(bitmap);
            drFxCanvas!!.setBitmap(fxBitmap);
            // Only the first call with a nonzero width fixes these values, so trackLineRect keeps
            // the original height after later resizes.
            if (initCanvWidth == 0) {
                initCanvWidth = w;
                initCanvHeight = h;
            }
            trackLineRect.bottom = initCanvHeight;
            mp3Paint.isAntiAlias = true;
            recPaint.isAntiAlias = true;
            mContentRect = Rect(0, 0, w, h);
            for (n in 0..24) {
                volumeVocalRects[n] = Rect(
                    0,
                    (mContentRect!!.height() - mContentRect!!.height() * n),
                    mContentRect!!.width(),
                    (mContentRect!!.height() * n - mContentRect!!.height())
                )
            }

            for (n in 0..24) {
                volumeMusicRects[n] = Rect(
                    0,
                    (mContentRect!!.height() / 2 - mContentRect!!.height() * n),
                    mContentRect!!.width(),
                    (mContentRect!!.height() * n - mContentRect!!.height() / 2)
                )
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            super.onTouchEvent(event)
            // Reset first, so any action other than down or move leaves the flag false.
            isTouching = false
            println("oski debug " + event.action)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    isTouching = true
                }
                MotionEvent.ACTION_MOVE -> {
                    isTouching = true
                }
                MotionEvent.ACTION_UP -> {
                    println("oski debug ##" + event.action)
                    isTouching = false
                    if ((event.x).compareTo(mContentRect!!.width() - 100) > 0) {
                        val cur = ((event.y).compareTo(mContentRect!!.height() / 1.5f)).plus(1)

                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    isTouching = false
                }
            }
            if (event.pointerCount < 2) {
                val cur = ((event.x).compareTo(mContentRect!!.width() - 100)).plus(1)
            }
            println("oski touchvals " + translX + " " + event.x);
            // Returning true consumes every event, so after ACTION_DOWN the view goes on receiving
            // the rest of the gesture.
            return true
        }

        override fun performClick(): Boolean {
            return true
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            canvas.save()
            canvas.restore()

            drawBars(canvas)
            // Requesting another draw from inside onDraw keeps the view redrawing continuously,
            // which is how the bars pick up changes to the shared volume value.
            invalidate()
        }

        // Lays out 25 bars side by side, each 22px apart, ending 25px above drawPos.
        fun generateVolumeBars(
            screenWidth: Int,
            screenHeight: Int,
            drawPos: Int,
            gotRects: Array<Rect>
        ): Array<Rect> {

            var n = 1
            while (n <= 25) {
                // Bar n spans from (22n - 6.67) to 22n, so bar 1 covers x 15 to 22 and bar 2
                // covers x 37 to 44, giving bars about 7px wide on a 22px pitch. The rectangles
                // are changed in place, and the same array is returned.
                gotRects.get(n - 1).left = (n * 20f + n * 2 - 20f / 3).toInt()
                gotRects.get(n - 1).top = 130 + drawPos
                gotRects.get(n - 1).right = (n * 20f + n * 2).toInt()
                gotRects.get(n - 1).bottom = (drawPos - 25)
                n++
            }
            return gotRects
        }

        fun drawBars(gotCanvas: Canvas) {
            // drawPos is the view height minus 100, so the bars sit relative to the bottom of the
            // view whatever its size.
            volumeVocalRects =
                generateVolumeBars(width - 100, height, height - 100, volumeVocalRects)
            var paintStartRange = 0
            // The count of lit bars is the volume's share of 1092.2333 times 25, truncated. For
            // example, 546.1 gives about 0.5 × 25 = 12.5, so 12 bars light up. A zero or negative
            // value gives 0 or less, and the loop then draws nothing.
            var paintEndRange =
                ((AudioConstants.liveVocalVolumeDb / 1092.2333f) * volumeVocalRects.size).toInt()
            // Caps the count at 25, so values above the divisor light every bar instead of
            // indexing past the array.
            paintEndRange = min(paintEndRange, volumeVocalRects.size)

            var v = paintStartRange
            while (v < paintEndRange) {
                // Colours follow the bar index rather than the volume. Bar 0 is grey, bars 1 to 11
                // are green, 12 to 17 are yellow, and 18 to 24 are red.
                if (v < 1) {
                    volPaint.color = Color.GRAY;
                } else if (v < 12) {
                    volPaint.color =
                        ContextCompat.getColor(context, R.color.green);
                } else if (v < 18) {
                    volPaint.color =
                        ContextCompat.getColor(context, R.color.yellow);
                } else {
                    volPaint.color =
                        ContextCompat.getColor(context, R.color.colorRed);
                }
                if (AudioConstants.liveVocalVolumeDb / 1000f > 0.6f) {
                }
                if (v < volumeVocalRects.size) {
                    gotCanvas.drawRect(volumeVocalRects[v], volPaint)
                }
                v++
            }


        }


    }


}
