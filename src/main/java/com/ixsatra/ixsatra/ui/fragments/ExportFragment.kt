/*
 * Builds an export screen that turns the current recording into a shareable MP3 file, and can
 * share or play it back. The export button runs the steps on a background coroutine in a fixed
 * order: empty file, mix, header, conversion. It then returns to the main thread to hide the
 * progress layout and refresh the tracks view model. The global filePathExported is set on export
 * and then read by the share and play buttons, so they act on whatever path the last export set.
 * Playback goes through the global chooserPlayer, whose start/stop state is kept in the companion
 * flag playerPlayState.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.ixsatra.customoboeinterface.NativeBridge.Companion.mEngineHandle
import com.ixsatra.ixsatra.R
import com.ixsatra.ixsatra.WrapperActivity.Companion.progressBarLayout
import com.ixsatra.ixsatra.WrapperActivity.Companion.updateTracksViewModel
import com.ixsatra.ixsatra.WrapperActivity.Companion.viewPager
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.deviceSampleRate
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.dirPathExported
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.filePathExported
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.filePathMixed
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.filePathRecLongTrack1
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.filePathRecLongTrack2
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.filePathRecLongTrack3
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.filePathWav
import com.ixsatra.ixsatra.globals.AudioConstants.Companion.liveLatency
import com.ixsatra.ixsatra.globals.AudioObjects.chooserPlayer
import com.ixsatra.ixsatra.helpers.FFMPEG_helper.Companion.doffmpegExport
import com.ixsatra.ixsatra.helpers.NotificationHelper
import com.ixsatra.ixsatra.helpers.StaticHelpers
import com.ixsatra.ixsatra.helpers.StaticHelpers.Companion.makeEmptySameLength
import com.ixsatra.ixsatra.helpers.StaticHelpers.Companion.mixFiles
import com.ixsatra.ixsatra.helpers.StaticHelpers.Companion.writeWavHeader2
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExportFragment : Fragment() {

    /**
     * Set in onCreateView and read with !! in onViewCreated, which the fragment lifecycle calls
     * after onCreateView.
     */
    var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.dialog_export_options, container, false)
        return root as View

    }

    lateinit var backToPlayer: AppCompatImageView
    lateinit var shareExportBtn: Button

    lateinit var playExportBtn: Button

    @ExperimentalUnsignedTypes
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        System.out.println("oski lat test #0 " + liveLatency + " " + mEngineHandle.toString())

        backToPlayer = view.findViewById(R.id.backToPlayer)

        // Returns to page index 1 of the shared pager.
        backToPlayer.setOnClickListener { view: View? ->
            viewPager.setCurrentItem(1)
        }

        shareExportBtn = root!!.findViewById(R.id.shareExportBtn)
        // The path is read at click time, not when the listener is set, so a later export changes
        // what gets shared.
        shareExportBtn.setOnClickListener { doShare(requireContext(), requireActivity(), filePathExported) }
        playExportBtn = root!!.findViewById(R.id.playExportBtn)


        val startExportBtn: AppCompatButton = root!!.findViewById(R.id.exportConvertBtn)
        startExportBtn.setOnClickListener(object : View.OnClickListener  {

            override fun onClick(view: View?)
            {
                try
                {

                    progressBarLayout.visibility = VISIBLE
                    val edtFilename = root!!.findViewById<EditText>(R.id.fileNameExportTxt)
                    // For the text "take1" this gives dirPathExported +
                    // "take1(Song_Recorder_HD).mp3"; an empty field leaves only the suffix after
                    // the directory.
                    filePathExported = dirPathExported + edtFilename.text + "(Song_Recorder_HD).mp3"

                    // Heavy file work runs off the main thread; each step below needs the file
                    // written by the step before it.
                    GlobalScope.launch(Dispatchers.Default) {

                        delay(50)
                        StaticHelpers.hideKeyboardFrom(context, root!!);

                         // Runs first with the WAV path as source and the mixed path as target, so
                         // mixFiles below has a file at filePathMixed to work on.
                         makeEmptySameLength(filePathWav, filePathMixed)

                         mixFiles(
                            File(filePathWav),
                            File(filePathRecLongTrack1),
                            File(filePathRecLongTrack2),
                            File(filePathRecLongTrack3),
                            File(filePathMixed)
                        )
                        // Passes 2, the device sample rate and 16 for the mixed file before it
                        // goes to the converter.
                        writeWavHeader2(File(filePathMixed), 2, deviceSampleRate, 16)
                        // Reads the mixed file and writes the MP3 at the name built from the text
                        // field, using the same sample rate as the header.
                        doffmpegExport(filePathMixed, filePathExported, deviceSampleRate)

                        // View changes must happen on the main thread, so hiding the progress
                        // layout and refreshing tracks switch back to Main.
                        withContext(Dispatchers.Main) {
                           progressBarLayout.visibility = GONE
                           updateTracksViewModel()
                        }
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })

         playExportBtn.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
               // Flips the shared flag first, and the label follows it: true shows "STOP", false
               // shows "PLAY".
               if(!playerPlayState)
               {
                    playerPlayState = true
                    playExportBtn.text = "STOP"
               }
               else{
                   playerPlayState = false
                   playExportBtn.text = "PLAY"
               }

               /**
                * Chooser player to play file
                */
              try {

                  // Any existing player is stopped and released on every click, which is what ends
                  // playback when the flag has just turned false.
                  if(chooserPlayer != null)
                  {
                      chooserPlayer!!.stop()
                      chooserPlayer!!.reset()
                      chooserPlayer!!.release()
                      chooserPlayer = null
                      chooserPlayer = MediaPlayer()
                  }
                  // Covers the first click, when no player exists yet.
                  if(chooserPlayer == null)
                  {
                      chooserPlayer = MediaPlayer()
                  }

                  chooserPlayer?.setDataSource(filePathExported)
                  chooserPlayer?.prepare()
                  // Only a true flag starts the freshly prepared player.
                  if(playerPlayState) {
                      chooserPlayer?.start()
                  } else if(chooserPlayer!!.isPlaying) {
                      chooserPlayer?.stop()
                  }
               } catch (e: IOException) {
               e.printStackTrace()
              }
             }
        })
    }

   companion object {

        /**
         * Lives in the companion, so it is shared by every instance and survives view recreation.
         */
        var playerPlayState = false

        /**
         * Sends the file at src to any app that accepts ACTION_SEND with an audio stream.
         */
        fun doShare(ctx: Context, gotActivity: Activity, src: String)
        {
            val file = File(src)
            // The authority string must match a FileProvider declared in the app manifest, or
            // getUriForFile throws.
            val uri: Uri = FileProvider.getUriForFile(ctx, "com.ixsatra.ixsatra", file)
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Lets the receiving app read the content URI without needing storage access of its
            // own.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.type = "audio/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)



            // If no app can take the intent, nothing is started and no message is shown.
            if (intent.resolveActivity(gotActivity.getPackageManager()) != null) {
                gotActivity.startActivity(intent)
            }
        }

        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(index: Int): Fragment {
            // The index is stored in the arguments bundle so it is kept when the system recreates
            // the fragment.
            val fragment = ExportFragment()
            val args = Bundle()
            args.putInt(ARG_SECTION_NUMBER, index)
            fragment.arguments = args
            return fragment
        }


        /**
         * Cancels, through the given helper, the notification with the fixed id shown.
         */
        fun cancelNotification(noti: NotificationHelper) {
            noti.cancelNotification(1337)
        }


        /**
         * Uses the same teardown-and-recreate sequence as the play button, but always starts
         * playback of path.
         */
        fun playFromFile( path: String): Boolean
        {
            /**
             * Chooser player to play file
             */
            try {

                if(chooserPlayer != null)
                {
                    chooserPlayer!!.stop()
                    chooserPlayer!!.reset()
                    chooserPlayer!!.release()
                    chooserPlayer = null
                    chooserPlayer = MediaPlayer()
                }
                if(chooserPlayer == null)
                {
                    chooserPlayer = MediaPlayer()
                }

                chooserPlayer?.setDataSource(path)
                chooserPlayer?.prepare()
                  chooserPlayer?.start()

            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Returns the shared flag as it stands; this method never changes it, so the result
            // does not show whether playback began.
            return playerPlayState
        }

    }

}
