/*
 * Wraps a fixed number of MMAPI players, one per channel, with their volume controls. Players are
 * loaded from resources with loadPlayer, readied by initPlayer, and started by playSound only
 * while sound is enabled. The player and control arrays are static, so every SoundManager and the
 * static methods share the channels made by the last constructor.
 */
package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager
{
    public static final byte SOUND_MENU = 0;
    public static final byte SOUND_SELECT = 1;
    public static final byte SOUND_GAME_OVER = 2;
    /**
     * loadPlayer's mimeType argument indexes this array; SOUND_MENU, which is 0, selects
     * audio/midi.
     */
    private String[] MIME_TYPES = {"audio/midi", "audio/x-wav", "audio/amr"};
    public boolean soundEnabled;
    static Player[] players;
    static VolumeControl[] volumeControls;

    public SoundManager(int numChannels)
    {
        players = new Player[numChannels];
        volumeControls = new VolumeControl[numChannels];
    }

    public void setSoundEnabled(int enabled)
    {
        // Any nonzero level enables sound; GameMidlet passes its volume level.
        if (enabled == 0)
        {
            soundEnabled = false;
        }
        else
        {
            soundEnabled = true;
        }
    }

    public void stopAll()
    {
        for (int i = 0; i < players.length; i++)
        {
            if (players[i] != null)
            {
                try
                {
                    players[i].stop();
                }
                catch (Exception e)
                {
                }
                // deallocate leaves the player in its slot, so playSound can still realize and
                // start it later.
                players[i].deallocate();
            }
        }
    }

    public void loadPlayer(int index, String resourcePath, int mimeType)
    {
        try
        {
            // A failed create leaves the slot's previous player, or null, in place.
            players[index] = Manager.createPlayer(getClass()
                    .getResourceAsStream(resourcePath), MIME_TYPES[mimeType]);
        }
        catch (Exception e)
        {
        }
    }

    public static void initPlayer(int index)
    {
        try
        {
            players[index].realize();
            players[index].prefetch();
            // The control is null when the player offers no VolumeControl; the exception in
            // playSound's setLevel is then caught, and start is skipped.
            volumeControls[index] = (VolumeControl) players[index]
                    .getControl("VolumeControl");
        }
        catch (Exception ex)
        {
        }
    }

    public void playSound(int index)
    {
        try
        {
            if (soundEnabled)
            {
                players[index].realize();
                volumeControls[index].setLevel(GameMidlet.volumeLevel * 10);
                players[index].start();
            }
        }
        catch (Exception ex)
        {
        }
    }

    public static void setVolume(int index, int level)
    {
        // Level is scaled by ten and capped at 99: level 6 gives 60, level 10 or more gives 99. It
        // is applied only while the player is started, so never to a slot that failed to load.
        int volume = level * 10;
        if (volume >= 100)
        {
            volume = 99;
        }
        if (players[index] != null && players[index].getState() == Player.STARTED)
        {
            volumeControls[index].setLevel(volume);
        }
    }
}
