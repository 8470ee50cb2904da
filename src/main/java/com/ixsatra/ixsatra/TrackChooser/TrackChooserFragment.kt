/*
 * Shows one page of the track chooser pager and, on tap, turns that page's bundled track into the
 * working audio files. The page index comes in through the fragment arguments. Once the view
 * exists, loadImg shows the matching asset image and records which track a tap should import. The
 * companion function loadSongAndPlay keeps a single preview MediaPlayer in
 * AudioObjects.chooserPlayer, replacing it on each call. A tap copies the mp3 asset out, stops the
 * preview and native playback, converts the track and makes three empty recording tracks off the
 * main thread, then redraws the canvas and advances the pager.
 */
package com.ixsatra.ixsatra.TrackChooser

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.arthenica.mobileffmpeg.Config
import com.ixsatra.customoboeinterface.NativeBridge
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.WrapperActivity
import com.ixsatra.ixsatra.globals.AudioConstants
import com.ixsatra.ixsatra.globals.AudioObjects
import com.ixsatra.ixsatra.helpers.FFMPEG_helper
import com.ixsatra.ixsatra.helpers.StaticHelpers
import com.ixsatra.ixsatra.ui.fragments.CanvasFragment

import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackChooserFragment : Fragment() {


    companion object {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        val TARGET_BASE_PATH =
            Environment.getExternalStorageDirectory().toString() + "/IxsaTra/"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        @JvmStatic
        fun newInstance(index: Int): Fragment {
            // The index is stored in the arguments Bundle so onCreate can read it back, including
            // after the fragment is recreated.
            return TrackChooserFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, index)
                }
            }
        }



        // Plays the preview track of the given page from the assets, starting 25 seconds in.
        fun loadSongAndPlay(ctx: Context, pos : Int) {
            // Asset names are one-based, so pos 0 plays "1.mp3"; any pos at or past numberOfPages
            // does nothing.
            if (pos < SectionsPagerAdapterTrackChooser.numberOfPages ) {
                val realPos = pos +1
                var descriptor: AssetFileDescriptor? = null

                // The old player is stopped, reset and released before a new one is made, so the
                // previous preview ends before this one starts.
                if(AudioObjects.chooserPlayer !=null) {

                    println("oski went1")

                    AudioObjects.chooserPlayer!!.stop()
                    AudioObjects.chooserPlayer!!.reset()
                    AudioObjects.chooserPlayer!!.release()

                    AudioObjects.chooserPlayer = null

                    AudioObjects.chooserPlayer = MediaPlayer()

                } else {
                    println("oski went2")
                    AudioObjects.chooserPlayer = MediaPlayer()
                }
                // An IOException from opening or preparing is only printed; the seek and start
                // calls below still run.
                try {

                     descriptor = ctx.assets.openFd("$realPos.mp3")
                    AudioObjects.chooserPlayer!!.setDataSource(
                        descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength()
                    )
                    AudioObjects.chooserPlayer!!.prepare()
                    // The descriptor is closed only after setDataSource and prepare have run.
                    descriptor.close()

                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // The seek is in milliseconds, so 25000 starts playback 25 seconds in.
                AudioObjects.chooserPlayer!!.seekTo(25000)
                println("oski2 " + AudioConstants.mPlayerPosition )

                AudioObjects.chooserPlayer!!.start()

            }
        }

    }

    /**
     * index is read from the arguments in onCreate; theIndex defaults to 1 until loadImg sets it
     * and picks the asset a tap imports.
     */
    var index : Int = 0
    var theIndex : Int  = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            index = it.getInt(ARG_SECTION_NUMBER)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
       val view = inflater.inflate(R.layout.fragment_onboarding_single_beat, container, false)

        // This sets the statistics callback on the library's global Config each time a view is
        // created, so the latest page's callback is the one that logs.
        Config.enableStatisticsCallback { newStatistics ->
            val format = "frame: %d, time: %d"
            val arguments =
                arrayOf<Any?>(newStatistics.videoFrameNumber, newStatistics.time)
            val logMessage = String.format(format, *arguments)
            Log.d("mobile-ffmpeg", logMessage)
        }

        view.setOnClickListener {
            println("DIIIGAAAA This page was clicked: " + theIndex)
            try {
                val istr: InputStream =
                    this.activity!!.assets.open("$theIndex.mp3")
                println("oski worker +1")
                // The tapped track is copied to the fixed mp3 path, which the conversion below
                // reads as its input.
                val mp3File =
                    StaticHelpers.createFileFromInputStream(istr, AudioConstants.filePathMp3)
                println("oski worker +2 " + mp3File?.exists())

                // The progress bar is shown before the coroutine starts and is hidden only after
                // the pager has advanced.
                WrapperActivity.progressBarLayout.visibility = View.VISIBLE

                // Stop the preview, convert the chosen track and prepare the recording tracks,
                // then move on to the next page.
                GlobalScope.launch(Dispatchers.Main) {
                    // Suspending here frees the main thread for 50 ms before the rest of the work
                    // runs.
                    delay(50)

                    AudioObjects.chooserPlayer?.stop()

                    AudioObjects.chooserPlayer?.release()
                    AudioObjects.chooserPlayer = null
                    // The toggle is called only while playing, and its return value is stored, so
                    // this step can only switch playback off.
                    if (AudioConstants.isPlaying) AudioConstants.isPlaying =
                        NativeBridge.setTogglePlaying(NativeBridge.mEngineHandle)

                    // The conversion and the track files are written off the main thread, so
                    // the screen keeps drawing the progress bar.
                    withContext(Dispatchers.IO) {
                        // The FFmpeg pipe is registered before the import and closed right after
                        // it returns.
                        val pipe = Config.registerNewFFmpegPipe(view.context)

                        FFMPEG_helper.doffmpegImport(
                            AudioConstants.filePathMp3,
                            AudioConstants.filePathWav,
                            AudioConstants.deviceSampleRate
                        )

                        Config.closeFFmpegPipe(pipe)

                        // This runs only after the wav file has been written by the import.
                        WrapperActivity.setTrackLengthIfPossible()
                        // Each of the three recording tracks is made from the wav so that it has
                        // the same length.
                        StaticHelpers.makeEmptySameLength(
                            AudioConstants.filePathWav,
                            AudioConstants.filePathRecLongTrack1
                        )

                        StaticHelpers.makeEmptySameLength(
                            AudioConstants.filePathWav,
                            AudioConstants.filePathRecLongTrack2
                        )

                        StaticHelpers.makeEmptySameLength(
                            AudioConstants.filePathWav,
                            AudioConstants.filePathRecLongTrack3
                        )
                    }

                    // withContext suspends until the IO block has finished, so the canvas work
                    // here always sees the finished files.
                    withContext(Dispatchers.Default) {
                        CanvasFragment.isDrawn = false
                        CanvasFragment.drawAfterImport()
                    }

                    // Moving to the next page happens on the main thread, after the files are
                    // written and the canvas call has returned.
                    WrapperActivity.viewPager.setCurrentItem(WrapperActivity.viewPager.getCurrentItem() + 1)

                    WrapperActivity.progressBarLayout.visibility = View.GONE
                }

            } catch (e: IOException) {
                // This catch covers only opening and copying the asset; exceptions thrown inside
                // the launched coroutine are not caught here.
                e.printStackTrace()
            }

            println("oski " + AudioConstants.internalPath)


        }

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        println("oski is this null too? " + ChooseBeatFragmentWithPager.pvm )

        println("yyyyyk$1")

            // The call must come here rather than in onCreate, because loadImg uses view!!, which
            // is set only after onCreateView returns.
            loadImg(index)

            // firstCreate is shared by all pages, so only the first page view created starts the
            // preview, and it always plays track 0.
            if (ChooseBeatFragmentWithPager.firstCreate) {



                this.context?.let { theContext ->
                    GlobalScope.launch(Dispatchers.Main) {
                        loadSongAndPlay(theContext, 0)
                    }
                }


                ChooseBeatFragmentWithPager.firstCreate = false

            }


    }


    fun loadImg(pos : Int) {
        println("oski wants to draw " + pos)


        // The check is inclusive, so with 3 pages any pos from 0 to 3 passes.
        if(pos <= SectionsPagerAdapterTrackChooser.numberOfPages) {
            try {

                // theIndex is set before the image loads, so a tap still imports pos even if the
                // image asset is missing.
                theIndex = pos
                // use closes the asset stream once the drawable has been decoded.
                view!!.findViewById<ImageView>(R.id.singleBeatImage).setImageDrawable(view!!.context.assets.open("$pos.png").use { Drawable.createFromStream(it, null) })
            } catch ( e : IOException) {
                e.printStackTrace()
            }
        }

    }

}
