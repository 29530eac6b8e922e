/*
 * Static MIDI music controller built on MMAPI players. play closes any previous player and records
 * the requested track and loop count. Only while playback is enabled does it load the track from
 * /mid/ and start it at the stored volume. setEnabled(false) stops playback but keeps the selected
 * track, and setEnabled(true) goes through resume, which reloads a closed player before starting.
 * loaded records whether player currently holds a prefetched player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public static byte STATE_CLOSED;
    public static byte STATE_LOADED; 
    public static byte STATE_PREFETCHED;
    public static byte STATE_STARTED; 
    public static byte STATE_STOPPED; 
    public static byte STATE_PAUSED; 
    private static Player player;
    /**
     * Track file names indexed by musicID, resolved under /mid/ on the classpath.
     */
    private static String[] musicFiles = {"cz1.mid","cz2.mid", "zd1.mid", "zd2.mid", "zd3.mid", "20.mid", "kg.mid" };
    /**
     * -1 means no track is selected. stop and setEnabled(false) leave this set, so resume can
     * restart the same track.
     */
    private static int currentMusic = -1;
    /**
     * Passed to Player.setLoopCount, where -1 means loop indefinitely.
     */
    private static int loopCount = -1;
    /**
     * Kept in 0..100, the VolumeControl level range, and reapplied on every start.
     */
    private static int volume = 60;
    private static boolean loaded;
    private static boolean playing;

    static {
        MusicPlayer.STATE_CLOSED = 0;
        MusicPlayer.STATE_LOADED = 1;
        MusicPlayer.STATE_PREFETCHED = 2;
        MusicPlayer.STATE_STARTED = 4;
        MusicPlayer.STATE_STOPPED = 5;
        MusicPlayer.STATE_PAUSED = 6;
    }
    
    private static void loadTrack(final int musicID, final int loopCount) {
        // Throws NullPointerException with a fixed message when the file table is missing.
        if (MusicPlayer.musicFiles == null) {
            throw new NullPointerException("micFile\u4e3a\u7a7a!");
        }
        if (musicID >= 0 && musicID < MusicPlayer.musicFiles.length) {
            // Looked up through String's class with an absolute path, so the file must sit at
            // /mid/<name> in the application resources.
            final InputStream inputStream = "".getClass().getResourceAsStream(new StringBuffer("/mid/").append(MusicPlayer.musicFiles[musicID]).toString());
            try {
                // Set before creating the player and cleared again on any failure. On failure the
                // player field keeps whatever it held before.
                MusicPlayer.loaded = true;
                MusicPlayer.player = Manager.createPlayer(inputStream, "audio/midi");
                MusicPlayer.player.realize();
                MusicPlayer.player.prefetch();
                MusicPlayer.player.setLoopCount(loopCount);
                return;
            }
            catch (Exception e) {
                MusicPlayer.loaded = false;
                try {
                    inputStream.close();
                }
                catch (Exception ex) {}
                return;
            }
        }
        // Out-of-range ids throw ArrayIndexOutOfBoundsException with the id appended to the
        // message.
        throw new ArrayIndexOutOfBoundsException(new StringBuffer("musicID\u4e0b\u6807\u8d8a\u754c!").append(musicID).toString());
    }
    
    public static void setVolume(final int volume) {
        // Clamps 150 to 100 and -5 to 0. The control is only touched while a player is loaded;
        // otherwise the value is applied on the next start.
        MusicPlayer.volume = volume;
        MusicPlayer.volume = Math.max(0, MusicPlayer.volume);
        MusicPlayer.volume = Math.min(100, MusicPlayer.volume);
        VolumeControl volumeControl = null;
        if (MusicPlayer.loaded) {
            volumeControl = (VolumeControl)MusicPlayer.player.getControl("VolumeControl");
            volumeControl.setLevel(MusicPlayer.volume);
        }
    }

    public static void play(final int musicID, final int loopCount) {
        if (musicID == -1) {
            return;
        }
        // Requesting the selected track does nothing, even if it was stopped, so restarting it
        // needs resume.
        if (musicID == MusicPlayer.currentMusic) {
            return;
        }
        if (MusicPlayer.currentMusic != -1) {
            try {
                MusicPlayer.player.close();
                MusicPlayer.loaded = false;
            }
            catch (Exception ex) {}
        }
        MusicPlayer.currentMusic = musicID;
        MusicPlayer.loopCount = loopCount;
        // While disabled, the choice is only recorded, and resume loads it later.
        if (!MusicPlayer.playing) {
            return;
        }
        loadTrack(MusicPlayer.currentMusic, MusicPlayer.loopCount);
        try {
            setVolume(MusicPlayer.volume);
            MusicPlayer.player.start();
        }
        catch (Exception ex) {}
    }

    public static boolean isEnabled() {
        return MusicPlayer.playing;
    }

    public static void setEnabled(final boolean playing) {
        MusicPlayer.playing = playing;
        // Disabling stops the player without closing it, so resume can start it again without
        // reloading.
        if (!playing) {
            if (MusicPlayer.currentMusic != -1) {
                try {
                    MusicPlayer.player.stop();
                }
                catch (Exception ex) {}
            }
            return;
        }
        resume();
    }

    public static void stop() {
        if (MusicPlayer.currentMusic == -1) {
            return;
        }
        try {
            // Closes the player but keeps currentMusic. A later play with the same id therefore
            // does nothing, while resume reloads the track.
            MusicPlayer.player.close();
            MusicPlayer.loaded = false;
        }
        catch (Exception ex) {}
    }

    public static int getCurrentMusic() {
        return MusicPlayer.currentMusic;
    }

    public static void resume() {
        if (!MusicPlayer.playing) {
            return;
        }
        if (MusicPlayer.currentMusic == -1) {
            return;
        }
        try {
            // A player closed by play or stop is reloaded here with the remembered loop count.
            if (!MusicPlayer.loaded) {
                loadTrack(MusicPlayer.currentMusic, MusicPlayer.loopCount);
            }
            setVolume(MusicPlayer.volume);
            MusicPlayer.player.start();
        }
        catch (Exception ex) {}
    }
}
