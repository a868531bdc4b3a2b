/*
 * Stand-in for the Nokia UI API's Sound, which only Nokia phones carry and no registry serves.
 * It keeps the tune, gain and loop count it is handed and whether it is playing; it makes no
 * noise. Only the members that SoundPlayer calls are here.
 */
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private final int type;
    private int gain;
    private int loops;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }

    public void play(int loops) {
        this.loops = loops;
        this.playing = true;
    }

    public void stop() {
        this.playing = false;
    }
}
