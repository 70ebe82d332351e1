/*
 * The app's native library "main": the natives of com.gallanex.free.Effects.
 *
 * As in FMOD, the DSP chain is global and the channel belongs to one play: each cApply* appends its
 * effect to the chain, in call order, and cRemoveEffects empties it; cChangeFrequency sets the
 * channel's playback rate and cReverseAudio makes it play backwards; each cPlaySound or cPlaySave
 * starts a fresh channel. The audio work is done by libsox.
 *
 * The input is the recording <external storage>/VoiceChanger/Temp/Temp.wav; a save writes
 * <external storage>/VoiceChanger/Temp/Modificado.wav.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sox.h>

#define RATE 44100
#define MAX_DSP 16
#define MAX_ARGS 16

typedef struct {
    char name[16];
    char args[160];
} dsp_t;

static dsp_t chain[MAX_DSP];
static int chain_length;

/* The channel: playback speed (1 at 44100 Hz) and direction */
static double channel_speed = 1.0;
static int channel_reversed;

static char input_path[1024];
static char output_path[1024];

static int sound_playing;
static double sound_start;
static double sound_seconds;

static int save_pending;

static double now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

/* Asks android.os.Environment for the external storage folder, as the Java side does. */
static void read_paths(JNIEnv *env) {
    jclass environment = (*env)->FindClass(env, "android/os/Environment");
    jmethodID getDir = (*env)->GetStaticMethodID(env, environment, "getExternalStorageDirectory",
                                                 "()Ljava/io/File;");
    jobject dir = (*env)->CallStaticObjectMethod(env, environment, getDir);
    jclass file = (*env)->FindClass(env, "java/io/File");
    jmethodID getPath = (*env)->GetMethodID(env, file, "getAbsolutePath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    const char *root = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(input_path, sizeof(input_path), "%s/VoiceChanger/Temp/Temp.wav", root);
    snprintf(output_path, sizeof(output_path), "%s/VoiceChanger/Temp/Modificado.wav", root);
    (*env)->ReleaseStringUTFChars(env, path, root);
}

static void new_channel(void) {
    channel_speed = 1.0;
    channel_reversed = 0;
}

static void append(const char *name, const char *format, ...) {
    va_list ap;
    if (chain_length == MAX_DSP) {
        return;
    }
    snprintf(chain[chain_length].name, sizeof(chain[chain_length].name), "%s", name);
    va_start(ap, format);
    vsnprintf(chain[chain_length].args, sizeof(chain[chain_length].args), format, ap);
    va_end(ap);
    chain_length++;
}

/* Adds one libsox effect with its options. */
static int add(sox_effects_chain_t *sox_chain, const char *name, int argc, char **argv,
               sox_signalinfo_t *signal, sox_signalinfo_t *out_signal) {
    sox_effect_t *effect = sox_create_effect(sox_find_effect(name));
    int result = sox_effect_options(effect, argc, argv) == SOX_SUCCESS
                 && sox_add_effect(sox_chain, effect, signal, out_signal) == SOX_SUCCESS;
    free(effect);
    return result;
}

/* Adds one libsox effect; args is a space-separated list of its options. */
static int add_effect(sox_effects_chain_t *sox_chain, const char *name, const char *args,
                      sox_signalinfo_t *signal, sox_signalinfo_t *out_signal) {
    char copy[160];
    char *argv[MAX_ARGS];
    int argc = 0;

    snprintf(copy, sizeof(copy), "%s", args);
    for (char *arg = strtok(copy, " "); arg != NULL && argc < MAX_ARGS; arg = strtok(NULL, " ")) {
        argv[argc++] = arg;
    }
    return add(sox_chain, name, argc, argv, signal, out_signal);
}

/*
 * Renders the recording through the channel (reverse, then speed and back to 44100 Hz) and then
 * the chain, into a 16-bit mono WAV at 44100 Hz.
 */
static void render(void) {
    sox_signalinfo_t out_signal = {RATE, 1, 16, 0, NULL};
    sox_encodinginfo_t out_encoding = {SOX_ENCODING_SIGN2, 16, 0, sox_option_default,
                                       sox_option_default, sox_option_default, sox_false};
    sox_format_t *in = sox_open_read(input_path, NULL, NULL, NULL);
    sox_format_t *out;
    sox_effects_chain_t *sox_chain;
    sox_signalinfo_t signal;
    char *args[1];
    char speed[32];
    int ok;

    if (in == NULL) {
        return;
    }
    out = sox_open_write(output_path, &out_signal, &out_encoding, "wav", NULL, NULL);
    if (out == NULL) {
        sox_close(in);
        return;
    }
    sox_chain = sox_create_effects_chain(&in->encoding, &out->encoding);
    signal = in->signal;

    args[0] = (char *) in;
    ok = add(sox_chain, "input", 1, args, &signal, &in->signal);

    if (channel_reversed) {
        ok = ok && add_effect(sox_chain, "reverse", "", &signal, &signal);
    }
    if (channel_speed != 1.0) {
        snprintf(speed, sizeof(speed), "%f", channel_speed);
        ok = ok && add_effect(sox_chain, "speed", speed, &signal, &signal);
    }
    ok = ok && add_effect(sox_chain, "rate", "", &signal, &out_signal);
    for (int i = 0; i < chain_length && ok; i++) {
        ok = add_effect(sox_chain, chain[i].name, chain[i].args, &signal, &signal);
        /* pitch changes the tempo and relabels the rate: resampling to 44100 Hz completes it */
        if (ok && strcmp(chain[i].name, "pitch") == 0) {
            ok = add_effect(sox_chain, "rate", "", &signal, &out_signal);
        }
    }

    args[0] = (char *) out;
    ok = ok && add(sox_chain, "output", 1, args, &signal, &out_signal);

    if (ok) {
        sox_flow_effects(sox_chain, NULL, NULL);
    } else {
        fprintf(stderr, "main: could not build the effects chain\n");
    }
    sox_delete_effects_chain(sox_chain);
    sox_close(out);
    sox_close(in);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    sox_globals.verbosity = 1;
    sox_init();
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cBegin(JNIEnv *env, jobject self) {
    read_paths(env);
    chain_length = 0;
    sound_playing = 0;
    new_channel();
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cEnd(JNIEnv *env, jobject self) {
    sound_playing = 0;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cRemoveEffects(JNIEnv *env, jobject self) {
    chain_length = 0;
}

/* The sound goes to the audio device: it plays for its length at the channel's speed. */
JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cPlaySound(JNIEnv *env, jobject self) {
    sox_format_t *in = sox_open_read(input_path, NULL, NULL, NULL);
    new_channel();
    sound_seconds = 0;
    if (in != NULL) {
        sound_seconds = in->signal.length / (double) in->signal.channels / in->signal.rate;
        sox_close(in);
    }
    sound_start = now();
    sound_playing = 1;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cStop(JNIEnv *env, jobject self) {
    sound_playing = 0;
}

JNIEXPORT jboolean JNICALL Java_com_gallanex_free_Effects_cIsPlayingSound(JNIEnv *env, jobject self) {
    return sound_playing && now() - sound_start < sound_seconds / channel_speed;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cInitSave(JNIEnv *env, jobject self) {
    read_paths(env);
    save_pending = 0;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cPlaySave(JNIEnv *env, jobject self) {
    new_channel();
    save_pending = 1;
}

/* Renders at the first call, so that effects applied after cPlaySave count, then reports the end. */
JNIEXPORT jboolean JNICALL Java_com_gallanex_free_Effects_cIsPlayingSave(JNIEnv *env, jobject self) {
    if (save_pending) {
        save_pending = 0;
        render();
    }
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cEndSave(JNIEnv *env, jobject self) {
    save_pending = 0;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cReverseAudio(JNIEnv *env, jobject self) {
    channel_reversed = 1;
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cChangeFrequency(JNIEnv *env, jobject self,
                                                                      jfloat frequency) {
    channel_speed = frequency / RATE;
}

/* ratio -> cents; the FFT window (samples at 44100 Hz) -> the segment in ms */
JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cApplyPitch(JNIEnv *env, jobject self,
                                                                 jfloat pitch, jint windowSize) {
    append("pitch", "%f %f", 1200 * log2(pitch), windowSize * 1000.0 / RATE);
}

/*
 * FMOD's echo feeds back into its delay line; libsox's echo has taps instead: one tap a repeat,
 * each fainter by the feedback, while louder than -40 dB. dry -> gain-in; wet -> the first repeat.
 */
JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cApplyEcho(JNIEnv *env, jobject self,
                                                                jint delay, jfloat feedback,
                                                                jfloat dryLevel, jfloat wetLevel) {
    char args[160];
    int length = snprintf(args, sizeof(args), "%f 1", dryLevel);
    double decay = wetLevel;
    for (int tap = 1; tap <= 7 && decay >= 0.01; tap++, decay *= feedback) {
        length += snprintf(args + length, sizeof(args) - length, " %d %f", delay * tap, decay);
    }
    append("echo", "%s", args);
}

/* frequency -> speed; depth 0-1 -> percent. wave, spread and waveform have no libsox counterpart. */
JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cApplyTremolo(JNIEnv *env, jobject self,
                                                                   jfloat frequency, jfloat depth,
                                                                   jfloat wave, jfloat spread,
                                                                   jfloat waveform) {
    append("tremolo", "%f %f", frequency, depth * 100);
}

/* depth 0-1 -> the sweep's 0-10 ms; rate -> speed, within flanger's 0.1-10 Hz */
JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cApplyFlange(JNIEnv *env, jobject self,
                                                                  jfloat depth, jfloat rate) {
    append("flanger", "0 %f 0 71 %f", depth * 10, fmin(fmax(rate, 0.1), 10));
}

/* two-pole filters; resonance -> Q */
JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cApplyHighPass(JNIEnv *env, jobject self,
                                                                    jint cutoffFrequency,
                                                                    jfloat resonance) {
    append("highpass", "-2 %d %fq", cutoffFrequency, resonance);
}

JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cApplyLowPass(JNIEnv *env, jobject self,
                                                                   jint cutoffFrequency,
                                                                   jfloat resonance) {
    append("lowpass", "-2 %d %fq", cutoffFrequency, resonance);
}

/* level 0-1 -> overdrive's gain, 0-100 dB */
JNIEXPORT void JNICALL Java_com_gallanex_free_Effects_cApplyDistortion(JNIEnv *env, jobject self,
                                                                      jfloat level) {
    append("overdrive", "%f", level * 100);
}
