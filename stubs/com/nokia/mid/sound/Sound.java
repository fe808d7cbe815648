/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: a tone of the phone's speaker.
 * A plain stand-in; the host plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    /**
     * Plays nothing, unlike Nokia's Sound, which sounds the tone.
     */
    public Sound(int frequency, long duration) {
    }

    public void play(int loop) {
    }

    public void release() {
    }
}
