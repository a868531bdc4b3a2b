package unnamed;

import com.nokia.mid.sound.Sound;

import java.util.Hashtable;

/**
 * Sound player class that handles audio playback for the game.
 * Supports caching of sound resources and provides playback control.
 */
public final class SoundPlayer {
    // Cache for storing loaded sound resources
    private Hashtable soundCache;

    // Currently playing sound
    private Sound currentSound;

    // Temporary storage for sound data
    private byte[] soundBytes;

    // Flag to enable/disable sound caching
    private boolean cacheEnabled;

    /**
     * Initializes a new SoundPlayer instance
     * Sets up the sound cache and initializes member variables
     */
    public SoundPlayer() {
        this.soundCache = new Hashtable();
        this.currentSound = null;
        this.soundBytes = null;
        this.cacheEnabled = true;

        if (!this.cacheEnabled) {
            this.soundCache = null;
            System.gc();
        }
    }

    /**
     * Play a sound file
     * 
     * @param sndPath   Path to the sound file; ".ott" is appended when it has no extension
     * @param loopCount Number of times to loop the sound
     * @param volume    Volume level (0-100)
     */
    public final void play(String sndPath, int loopCount, int volume) {
        String format;
        // The extension is taken after the last dot, so "a.b.ott" has format "ott". A path with no
        // dot, or only a leading one, gets ".ott" appended, and null becomes "null.ott".
        if (sndPath != null && sndPath.indexOf(".") > 0) {
            format = sndPath.substring(sndPath.lastIndexOf('.') + 1).toLowerCase();
        } else {
            format = "ott";
            sndPath = sndPath + "." + format;
        }

        // Validate volume
        if (volume <= 0) {
            // Returns before stop, so a zero or negative volume leaves any current sound playing.
            return;
        }

        if (volume > 100) {
            volume = 100;
        }

        // Validate loop count
        if (loopCount <= 0 || loopCount > 99) {
            // Zero, negative and above-99 counts all become 99.
            loopCount = 99;
        }

        // Stop any currently playing sound
        this.stop();

        try {
            // Only the "ott" format is ever played; other extensions fall through without error.
            boolean needToLoad = true;

            // Check if sound is in cache
            if (this.cacheEnabled) {
                if (this.soundCache.containsKey(sndPath)) {
                    if (format.equals("ott")) {
                        this.currentSound = (Sound) this.soundCache.get(sndPath);
                        // Scale volume to Sound system's range (250)
                        this.currentSound.setGain(volume * 250 / 100);
                        this.currentSound.play(loopCount);
                    }
                    needToLoad = false;
                } else {
                    needToLoad = true;
                }
            }

            // Load and play sound if not in cache
            if (needToLoad && format.equals("ott")) {
                this.soundBytes = BaseGameCanvas.readResource(sndPath);
                Sound sound = new Sound(this.soundBytes, 1);
                // Gain runs from 0 to 250: volume 60 gives 60 * 250 / 100 = 150.
                sound.setGain(volume * 250 / 100);
                sound.play(loopCount);
                this.currentSound = sound;

                // Cache sound for future use if caching is enabled
                if (this.cacheEnabled) {
                    // Stored only after loading and playing succeeded; any failure is absorbed by
                    // the catch below and nothing is cached.
                    this.soundCache.put(sndPath, this.currentSound);
                }

                // Clear temporary sound data
                this.soundBytes = null;
            }
        } catch (Exception error) {
        }
    }

    /**
     * Stop the currently playing sound
     */
    public final void stop() {
        if (this.currentSound != null) {
            try {
                this.currentSound.stop();
            } catch (Exception error) {
            }
            // Cleared even when stop throws, so the next play starts without the old sound.
            this.currentSound = null;
            System.gc();
        }
    }
}
