/*
 * Stand-in for FMOD Ex's FMODAudioDevice, the audio output device of the FMOD engine. The engine and
 * the device are not rebuilt here: start and stop do nothing.
 */
package org.fmod;

public class FMODAudioDevice {
    public void start() {
    }

    public void stop() {
    }
}
