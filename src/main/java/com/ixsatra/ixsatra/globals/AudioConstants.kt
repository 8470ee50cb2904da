package com.ixsatra.ixsatra.globals

class AudioConstants {
    companion object {
        //MAIN FRAGMENT STUFF
        var internalPath: String = ""
        /**
         * Stored as a mutable global, so any later write replaces 100 for every reader.
         */
        var lastRecordStartPos = 100

        /**
         * These initializers run once, while internalPath is still "", so they point under
         * "/IxsaTra/" until buildStrings() is called after internalPath is set.
         */
        var dirPath: String = "$internalPath/IxsaTra/"
        var dirPathExported: String = "$internalPath/IxsaTra/exported"
        var filePathMp3: String = ""
        var filePathWav: String = "$internalPath/IxsaTra/kaytranada.wav"
        var filePathWavNormalized: String = "$internalPath/IxsaTra/kaytranada_normalized.wav" //tmp files for original file normalization
        var filePathRec: String = "$internalPath/IxsaTra/recording_1.wav"
        var filePathRecLongTrack1: String = "$internalPath/IxsaTra/kaytranada_rec_long.wav"
        var filePathRecLongTrack2: String = "$internalPath/IxsaTra/track2.wav"
        var filePathRecLongTrack3: String = "$internalPath/IxsaTra/track3.wav"
        var filePathRecLongFx: String = "$internalPath/IxsaTra/rec_long_fx.wav"
        var filePathMixed: String = "$internalPath/IxsaTra/kaytranada_mixed.wav"
        var percentageOrig = 0.5f
        var percentageRec = 0.5f
        var percentageVocalOutput = 1f //output vocal fader
        var filePathChosenMp3 = "" //mp3 chosen from chooser fragment
        var filePathExported = ""
        var filePathLatencyTest = ""
        var isPlaying = false
        var isRecording = false
        var wiredState = 0
        var checkingLatency = false
        var checkingLatencyFirstLoop = false

        //AMPLITUDE DRAWING STUFF
        var deviceSampleRate = 48000
        var deviceBufferSize = 240
        /**
         * Works out to 24000 / 48000 * 1000 / 2 = 250f; it is fixed here and not recomputed from
         * deviceSampleRate.
         */
        var drawMsRatio = 24000f / 48000 * 1000 / 2
        /**
         * 48 samples per millisecond times 4 gives 192 samples per drawn pixel.
         */
        var drawPixelRatio = 48000 / 1000f * 4f //multiplying by 4 because approx we draw 4 millis per pixel
        var drawPixelRatioLatency = 48000 / 1000f * 4f //same for latency test
        var drawBuffer = 2048
        var bitmapWidth = 2048
        var bitmapMaxWidth = 0
        var mPlayerPosition = 0
        /**
         * Sized from drawBuffer once, at initialization: 2 * 2048 = 4096 entries. Changing
         * drawBuffer later leaves this length unchanged.
         */
        var soundInfos = LongArray(2 * drawBuffer)

        //RECORD STUFF
        var recordedOffset = 0

        // The position of the left and right selection markers.
        var markerStart = 0
        var markerEnd = 0
        var markerState = 0
        var liveVocalVolumeDb = 0L
        var liveMusicVolumeDb = 0L
        var livePositionBytes = 0L
        var liveIsRecording = 0L

        // Variables keeping track of the touch offset
        var prevMarkerStart = 0
        var prevMarkerEnd = 0

        // Which track we're dragging
        var whichTrackForCommand = 0
        var whichTrackSelected = 0

        var isOnBeatChooserPager = false

        var isLive = false
        var liveLatency = 0

        //AD CLASS STUFF
        var adJustOpened = true
        var adRequestCountNormal = 0
        var adTimeElapsed = 0L
        var adRequestCountEditScreen = 0
        const val REQUEST_EXTERNAL_STORAGE = 1
        var PERMISSIONS_STORAGE = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE")

        //length in bytes of the music WAV track
        var musicWavTrackLenInBytes = 0L

        /**
         * Index 0 is the music track and 1 to 3 are the recorded tracks, matching soloCommand.
         */
        var muteCommands = arrayOf(false, false, false, false)
        var trackVolumes = arrayOf(1f,1f,1f,1f)
        /**
         * -1 means no track is soloed.
         */
        var soloCommand = -1 //only one solo allowed. 0 = music track, 1,2,3 = rec tracks

        /**
         * Must run after internalPath changes, because every path is built from it.
         * filePathExported depends on dirPathExported, so that one is assigned first. Note
         * dirPathExported gains a trailing slash here, which its initializer lacks.
         */
        fun buildStrings(){
            dirPath = "$internalPath/IxsaTra/"
            dirPathExported = "$internalPath/IxsaTra/exported/"
            println("oski building path $dirPath")
            filePathMp3 = "$internalPath/IxsaTra/impRicosBeat.mp3"
            filePathWav = "$internalPath/IxsaTra/kaytranada.wav"
            filePathWavNormalized = "$internalPath/IxsaTra/kaytranada_tmp.wav"
            filePathRec = "$internalPath/IxsaTra/recording_1.wav"
            filePathMixed = "$internalPath/IxsaTra/kaytranada_mixed.wav"
            filePathRecLongTrack1 = "$internalPath/IxsaTra/kaytranada_rec_long.wav"
            filePathRecLongTrack2 = "$internalPath/IxsaTra/track2.wav"
            filePathRecLongTrack3 = "$internalPath/IxsaTra/track3.wav"
            filePathRecLongFx = "$internalPath/IxsaTra/rec_long_fx.wav"
            filePathExported = "$dirPathExported/IxsaTra-export.mp3"
            filePathLatencyTest = "$internalPath/IxsaTra/latencytest.wav"
        }
    }
}
