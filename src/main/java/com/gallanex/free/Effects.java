/*
 * Wraps a native audio effects engine built on the FMOD library. Constructing an instance loads
 * the native libraries, starts the FMOD audio device and begins the engine, leaving the state
 * START. Callers pick a preset through applyEffects, and each preset method combines private
 * native stages such as pitch, echo, high-pass and low-pass filters, tremolo, flange and
 * distortion. Most presets clear earlier effects with cRemoveEffects first, while a few stack onto
 * whatever is already active. stopEffects or stopEffectsSave ends the engine and stops the device,
 * and startEffects starts them again.
 */
package com.gallanex.free;

import org.fmod.FMODAudioDevice;

public class Effects {

    /**
     * Enumerador para instanciar objetos do tipo estado
     */
    public enum Estado {
        /**
         * The state only switches between these two values: startEffects sets START and both stop
         * methods set STOP.
         */
        STOP, START,
    }

    private Estado estado;
    private FMODAudioDevice mFMODAudioDevice;

    public Effects() {
        //Carrega a biblioteca da FMOD e também a da nossa aplicação
        System.loadLibrary("fmodex");
        // Both libraries are loaded before the FMOD device is created or any native method is
        // called, because a native call made before its library is loaded fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("main");
        mFMODAudioDevice = new FMODAudioDevice();
        // Because the constructor starts the engine, a new instance is ready for applyEffects
        // without a separate start call.
        startEffects();
    }

    /**
     * Maps a preset position to its effect: -1 clears all effects, 0 through 18 select one preset
     * each, and any other value matches no case and changes nothing.
     */
    public void applyEffects(int position) {
        switch (position) {
            case -1:
                cRemoveEffects();
                break;
            case 0:
                effectReverse();
                break;
            case 1:
                effectHelium();
                break;
            case 2:
                effectHexafluoride();
                break;
            case 3:
                effectCave();
                break;
            case 4:
                effectRobot();
                break;
            case 5:
                effectAlien();
                break;
            case 6:
                effectMonster();
                break;
            case 7:
                effectSmurf();
                break;
            case 8:
                effectOldRadio();
                break;
            case 9:
                effectOnlyVocals();
                break;
            case 10:
                effectDrunk();
                break;
            case 11:
                effectMinion();
                break;
            case 12:
                effectExorcism();
                break;
            case 13:
                effectBee();
                break;
            case 14:
                effectKid();
                break;
            case 15:
                effectChurch();
                break;
            case 16:
                effectFan();
                break;
            case 17:
                effectUnderwater();
                break;
            case 18:
                effectWalkieTalkie();
                break;
        }
    }

    public void effectAlien() {
        cRemoveEffects();
        cApplyPitch(1.70f, 1024);
        cApplyEcho(65, 0.6f, 1f, 1f);
    }

    /**
     * Does not clear first, so the pitch and frequency change are added on top of any effects
     * already active.
     */
    public void effectBee() {
        cApplyPitch(2.0f, 2048);
        cChangeFrequency(77175);
    }

    public void effectCave() {
        cRemoveEffects();
        cApplyEcho(200, 0.4f, 1f, 0.5f);
    }

    /**
     * Chains five stages in this order: neutral pitch 1.0, echo, a band kept between a 300
     * high-pass and a 3000 low-pass, then light distortion at 0.2.
     */
    public void effectChurch() {
        cRemoveEffects();
        cApplyPitch(1.0f, 2048);
        cApplyEcho(60, 0.5f, 1f, 0.5f);
        cApplyHighPass(300, 7);
        cApplyLowPass(3000, 7);
        cApplyDistortion(0.2f);
    }

    /**
     * Also stacks onto active effects; the frequency passed is 44100 * 0.4, which is 17640.
     */
    public void effectDrunk() {
        cApplyPitch(2.0f, 2048);
        cChangeFrequency(44100 * 0.4f);
    }

    /**
     * Reverses the audio and lowers pitch to 0.65 without clearing, so a preset applied earlier
     * stays combined with this one.
     */
    public void effectExorcism() {
        cReverseAudio();
        cApplyPitch(0.65f, 2048);
    }

    public void effectFan() {
        cRemoveEffects();
        cApplyTremolo(20, 0.8f, 1, 0, 1);
        cApplyDistortion(0.3f);
    }

    public void effectHelium() {
        cRemoveEffects();
        cApplyPitch(2.0f, 2048);
    }

    public void effectHexafluoride() {
        cRemoveEffects();
        cApplyPitch(0.7f, 2048);
    }

    public void effectKid() {
        cRemoveEffects();
        cApplyPitch(1.5f, 2048);
    }

    /**
     * Same pattern as effectBee but with pitch 1.0, and likewise keeps earlier effects.
     */
    public void effectMinion() {
        cApplyPitch(1.0f, 2048);
        cChangeFrequency(77175);
    }

    public void effectMonster() {
        cRemoveEffects();
        cApplyPitch(0.55f, 2048);
    }

    /**
     * Uses a narrower band than effectChurch, 300 to 1500, with distortion raised to 0.8.
     */
    public void effectOldRadio() {
        cRemoveEffects();
        cApplyHighPass(300, 7);
        cApplyLowPass(1500, 7);
        cApplyDistortion(0.8f);
    }

    public void effectOnlyVocals() {
        cRemoveEffects();
        cApplyHighPass(460, 6);
    }

    /**
     * Only reverses; earlier effects are kept because nothing is cleared.
     */
    public void effectReverse() {
        cReverseAudio();
    }

    /**
     * Applies tremolo, then pitch 0.8 with a 1024 window, then flange, in that order.
     */
    public void effectRobot() {
        cRemoveEffects();
        cApplyTremolo(15, 0.7f, 1, 0, 1);
        cApplyPitch(0.8f, 1024);
        cApplyFlange(0.6f, 0.1f);
    }

    public void effectSmurf() {
        cRemoveEffects();
        cApplyPitch(1.3f, 512);
        cApplyTremolo(20, 0.3f, 1, 1, 0);
    }

    public void effectUnderwater() {
        cRemoveEffects();
        cApplyHighPass(100, 7);
        cApplyLowPass(500, 7);
    }

    public void effectWalkieTalkie() {
        cRemoveEffects();
        cApplyHighPass(500, 7);
        cApplyLowPass(2000, 7);
        cApplyDistortion(0.1f);
    }

    /**
     * Not null after construction, because the constructor calls startEffects.
     */
    public Estado getEstado() {
        return estado;
    }

    /**
     * Este método inicia o mecanismo dos efeitos e atualiza o estado
     * para START
     */
    public void startEffects() {
        // The device is started before cBegin, and the stop methods reverse this order, ending the
        // engine before stopping the device.
        mFMODAudioDevice.start();
        cBegin();
        estado = Estado.START;
    }

    /**
     * Este método para o mecanismo dos efeitos e atualiza o estado para
     * STOP
     */
    public void stopEffects() {
        // Unlike stopEffectsSave, this clears the active effects before the engine ends.
        cRemoveEffects();
        cEnd();
        mFMODAudioDevice.stop();
        estado = Estado.STOP;
    }

    /**
     * Same steps as stopEffects except that cRemoveEffects is not called first.
     */
    public void stopEffectsSave() {
        cEnd();
        mFMODAudioDevice.stop();
        estado = Estado.STOP;
    }

    /**
     * Funcões Nativas *
     */

    // Inicia o mecanismo dos efeitos
    public native void cBegin();

    // Remove todos os efeitos
    public native void cRemoveEffects();

    // Finaliza o mecanismo dos efeitos
    public native void cEnd();

    public native void cEndSave();

    // Reproduz o audio original
    public native void cPlaySound();

    // Reproduz o audio do arquivo
    public native void cPlaySave();

    // Para a reprodução o audio
    public native void cStop();

    // Atualiza o mecanismo dos efeitos
    public native void cUpdate();

    // Aplica o efeito reverse
    public native void cReverseAudio();

    // Altera a frequência de reprodução
    private native void cChangeFrequency(float frequency);

    // Aplica o efeito comprimir expandir
    private native void cApplyPitch(float pitch, int windowSize);

    // Aplica o efeito eco
    private native void cApplyEcho(int delay, float feedback, float dryLevel,
                                  float wetLevel);

    // Aplica o efeito tremulação
    private native void cApplyTremolo(float frequency, float depth, float wave,
                                     float spread, float waveform);

    // Aplica o efeito flanger
    private native void cApplyFlange(float depth, float rate);

    // Aplica o efeito revebaração
    private native void cApplyReeverb(float inRoomReverbDb, float lowFrequencyTimeRatio,
                                     float highFrequencyTimeRatio, float decayTimeSeconds);

    // Aplica o efeito oscilador
    private native void cApplyOscillator(int frequency, float gain);

    // Aplica o efeito passa alta
    private native void cApplyHighPass(int cutoffFrequency, float resonance);

    // Aplica o efeito passa baixa
    private native void cApplyLowPass(int cutoffFrequency, float resonance);

    // Aplica o efeito coro
    private native void cApplyChorus(float wetHigh, float wetPair, float delay);

    // Aplica o efeito distorção
    private native void cApplyDistortion(float level);

    public native boolean cIsPlayingSave();

    public native boolean cIsPlayingSound();

    public native void cInitSave();
}
