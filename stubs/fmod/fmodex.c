/*
 * Stand-in for FMOD Ex's native library "fmodex", the audio engine. The engine is not rebuilt here:
 * this empty library only lets System.loadLibrary("fmodex") find one. The app's effects are done by
 * its own library "main" (src/main/jni/main.c).
 */
int fmodex_stand_in;
