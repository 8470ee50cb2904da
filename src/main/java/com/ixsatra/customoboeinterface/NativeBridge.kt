/*
 * Loads the native "autotuner" library and declares the JNI functions that drive a native audio
 * engine. Every call except lastMix takes the engine handle kept in mEngineHandle. create() builds
 * the engine and stores that handle, so it must succeed before the handle-based calls are used.
 * The enum's single constant gives one instance whose init block loads the library.
 */
package com.ixsatra.customoboeinterface

enum class NativeBridge {
    INSTANCE;

    init {
        println("oski dbggg loaded")
        // The external functions below bind to symbols in this library, so calling one before the
        // library is loaded throws UnsatisfiedLinkError.
        System.loadLibrary("autotuner")
    }

    companion object {
        internal external fun setAPI(apiType : Int, mEngineHandle: Long): Boolean
        external fun setSmallestInBytes(engineHandle: Long, smallest: Long)
        external fun setAudioApi(engineHandle: Long, isAaudio: Boolean)
        external fun setIsLiveAudio(engineHandle: Long, isLive: Boolean): Boolean
        external fun isAAudioSupported(engineHandle: Long): Boolean
        external fun startEngine(engineHandle: Long, isEffectOn: Boolean)
        /**
         * The return type is nullable, so callers must handle a null result from native code.
         */
        external fun getStreamEngineData(engineHandle: Long): LongArray?
        external fun setToggleRecording(engineHandle: Long): Boolean
        external fun setTogglePlaying(engineHandle: Long): Boolean
        external fun setToggleMute(engineHandle: Long, whichTrack: Int): Boolean
        external fun setToggleSolo(engineHandle: Long, whichTrack: Int): Int
        external fun setMainLoop(engineHandle: Long, smallest: Long)
        external fun getLoopObjectInfos(engineHandle: Long, arr: LongArray)
        external fun getAmplitudes(engineHandle: Long, whichLoop: Int): FloatArray?
        external fun resetLoop(engineHandle: Long,whichLoop: Int): Int
        external fun setRecordingTrack(engineHandle: Long, whichTrack: Int)
        external fun getCurrentOutputLatencyMillis(engineHandle: Long): Double
        external fun setTrackVolume(engineHandle: Long,whichTrack: Int, volVoc: Float): Boolean
        external fun setVolumeMusic(engineHandle: Long,volMusic: Float): Boolean
        external fun stopAll(engineHandle: Long)
        external fun setPlayerPosition(handle: Long, pos: Long): Boolean
        external fun setTrackLenInBytes(mEngineHandle: Long, lenInBytes: Long)
        external fun startAll(engineHandle: Long)
        external fun isAudioEngineRunning(engineHandle: Long): Boolean
        external fun getActualSamplerate(engineHandle: Long): Int
        external fun setLatencyInBytes(mEngineHandle: Long, latencyInBytes: Long)
        external fun setVolumeVocalOutput(mEngineHandle: Long, percentageVocalOutput: Float)
        /**
         * This call takes no engine handle. It works only from the file paths, the four mix
         * percentages and a latency in bytes.
         */
        external fun lastMix(absoluteFile: String, recAbsoluteFile1: String, recAbsoluteFile2: String, recAbsoluteFile3: String, file: String,
        percentageOrig: Float, percentageRec1: Float, percentageRec2 : Float, percentageRec3: Float, theLatencyInBytes: Int)
        external fun setDelay(mEngineHandle: Long, fl: Float, identifiedPos: Int)
        external fun setReverb(mEngineHandle: Long, fl: Float, identifiedPos: Int)
        external fun setFilter(mEngineHandle: Long, fl: Float, identifiedPos: Int)
        external fun setPitch(mEngineHandle: Long, fl: Float, identifiedPos: Int)
        external fun setVolume(mEngineHandle: Long,fl: Float, identifiedPos: Int)
        external fun getWaveCurve(engineHandle: Long): FloatArray
        external fun getWaveFft(engineHandle: Long): FloatArray
        external fun getLoopAmplitudes(engineHandle: Long,whichLoop: Int,filesize: Long, refArr: FloatArray? )
        external fun getRawPitch(mEngineHandle: Long): Float
        external fun getMidiNote(mEngineHandle: Long): Float
        external fun getSmallestBarInMs(mEngineHandle: Long): Int
        external fun isEngineReady(engineHandle: Long): Boolean

        /**
         * This is private, so create() is the only route to a new engine, and its guard prevents a
         * second one while a handle is held.
         */
        private external fun createEngine(passFileSrc: Array<String>, fileSizeArray: IntArray, bufferSize: Int, sampleRate: Int, isAaudio: Boolean): Long
        /**
         * A value of 0 means no engine exists. Any other value is the native handle passed to the
         * calls above.
         */
        var mEngineHandle: Long = 0
        fun create(passFileSrc: Array<String>, fileSizeArray: IntArray, bufferSize: Int, sampleRate:Int, isAaudio: Boolean): Boolean {
            println("oski engine is create ")
            // If a handle already exists, a second call skips creation and ignores its new
            // arguments.
            if (mEngineHandle == 0L) {
                mEngineHandle = createEngine(passFileSrc, fileSizeArray, bufferSize,sampleRate, isAaudio)
            }
            // If createEngine returned 0, this gives false and the field stays 0, so a later call
            // tries to create the engine again.
            return mEngineHandle != 0L
        }
    }
}
