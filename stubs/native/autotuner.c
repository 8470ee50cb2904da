/*
 * Stand-in for the app's native Oboe audio engine "autotuner" (loaded by NativeBridge).
 * It plays and records nothing: it keeps the engine's state and reads the levels the meters
 * show straight from the 16-bit PCM files.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *path[5]; /* music WAV, recording tracks 1..3, mixed file */
    jint bufferSize, sampleRate, solo, recTrack;
    jboolean playing, recording, live, mute[4];
    jlong pos, latencyInBytes, trackLen;
    jfloat trackVol[4], vocalOutput;
} Engine;

#define E ((Engine *)(intptr_t)h)
#define F(ret, name, ...) JNIEXPORT ret JNICALL \
    Java_com_ixsatra_customoboeinterface_NativeBridge_00024Companion_##name(JNIEnv *env, jobject self, jlong h, ##__VA_ARGS__)

JNIEXPORT jlong JNICALL Java_com_ixsatra_customoboeinterface_NativeBridge_00024Companion_createEngine(
        JNIEnv *env, jobject self, jobjectArray files, jintArray sizes, jint bufferSize, jint sampleRate, jboolean isAaudio) {
    Engine *e = calloc(1, sizeof(Engine));
    jsize n = (*env)->GetArrayLength(env, files);
    for (jsize i = 0; i < n && i < 5; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, files, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        e->path[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    e->bufferSize = bufferSize;
    e->sampleRate = sampleRate;
    e->solo = -1;
    return (jlong)(intptr_t)e;
}

/* Peak |sample| of one drawBuffer (2048 bytes) from the 16-bit stereo frame that holds byte
 * offset pos (the 44-byte header keeps frames on multiples of 4), full scale = 1092. */
static jlong level(const char *path, jlong pos) {
    unsigned char b[2048];
    size_t n = 0;
    int peak = 0;
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (!f) return 0;
    if (fseek(f, (long)(pos & ~3L), SEEK_SET) == 0) n = fread(b, 1, sizeof b, f);
    fclose(f);
    for (size_t i = 0; i + 1 < n; i += 2) {
        int s = abs((int16_t)(b[i] | b[i + 1] << 8));
        if (s > peak) peak = s;
    }
    return peak * 1092L / 32767;
}

F(jboolean, isEngineReady) { return h != 0; }
F(jboolean, isAudioEngineRunning) { return h != 0; }
F(jboolean, setTogglePlaying) { return h && (E->playing = !E->playing); }
F(jboolean, setToggleRecording) { return h && (E->recording = !E->recording); }
F(jboolean, setToggleMute, jint t) { return h && (E->mute[t] = !E->mute[t]); }
F(jint, setToggleSolo, jint t) { return h ? (E->solo = E->solo == t ? -1 : t) : -1; }
F(void, setRecordingTrack, jint t) { if (h) E->recTrack = t; }
F(jboolean, setPlayerPosition, jlong pos) { return h && (E->pos = pos, 1); }
F(jboolean, setIsLiveAudio, jboolean live) { return h && (E->live = live); }
F(void, setLatencyInBytes, jlong v) { if (h) E->latencyInBytes = v; }
F(jdouble, getCurrentOutputLatencyMillis) { return h ? 2.0 * E->bufferSize * 1000.0 / E->sampleRate : 0; }
F(jboolean, setTrackVolume, jint t, jfloat vol) { return h && (E->trackVol[t] = vol, 1); }
F(void, setVolumeVocalOutput, jfloat pct) { if (h) E->vocalOutput = pct; }
F(void, setTrackLenInBytes, jlong v) { if (h) E->trackLen = v; }

/* vocal level, music level, position in bytes, recording (AudioConstants' order) */
F(jlongArray, getStreamEngineData) {
    if (!h) return NULL;
    jlong d[4] = {0, 0, E->pos, E->recording};
    if (E->playing) {
        d[0] = level(E->path[1 + E->recTrack], E->pos);
        d[1] = level(E->path[0], E->pos);
    }
    jlongArray a = (*env)->NewLongArray(env, 4);
    (*env)->SetLongArrayRegion(env, a, 0, 4, d);
    return a;
}
