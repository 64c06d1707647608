// Stand-in for the Nokia UI API's Sound, the phone's sound device, which no registry serves. It
// decodes no tone data and makes no sound; play and stop log one line each.
package com.nokia.mid.sound;

public class Sound {

    private final String name;

    public Sound(byte[] data, int type) {
        name = "tune of " + data.length + " bytes";
    }

    public Sound(int freq, long duration) {
        name = "tone " + freq + " Hz " + duration + " ms";
    }

    public void play(int loop) {
        System.out.println("Sound play " + name + ", loop " + loop);
    }

    public void stop() {
        System.out.println("Sound stop " + name);
    }
}
