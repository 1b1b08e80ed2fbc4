/*
 * All music goes through playTrack. It stops the current player and records the new track, then,
 * while music is on, starts that track's looping MIDI player, which is created once and kept.
 * Opening and closing the menu and the music setting all replay a remembered track through it.
 * Effect tones sound only while music is on. The record-store methods test for and delete the
 * journey store that GameMIDlet reads and writes.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.rms.RecordStore;

/**
 * Plays the game's music and sound effects, and keeps the record store of the saved journey.
 * Track 0 is the story, 1 the menu and 2 the arrow puzzle, each a looping /music<n>.mid.
 */
public final class SoundManager
{
    static final String RECORD= "journey";

    /**
     * One player per track, created the first time the track plays.
     */
    Player[] players= new Player[3];
    /**
     * The track that plays while music is on, or -1 for none.
     */
    int track= -1;
    /**
     * Starts at -1, so closing a menu that interrupted nothing leaves the music silent.
     */
    private int trackBeforeMenu= -1;

    public void playTrack(int track)
    {
        stopTrack();
        // The track is kept even when music is off or the track is -1, so setMusic(true) can start
        // it later.
        this.track= track;

        if (!GameCanvas.musicOn || track < 0)
            return;
        try
        {
            if (players[track] == null)
            {
                players[track]= Manager.createPlayer(getClass().getResourceAsStream("/music"+ track+ ".mid"), "audio/midi");
                players[track].setLoopCount(-1);
            }
            players[track].start();
        }
        catch (Exception e)
        {
            // A phone with no audio device plays no music, and the game goes on.
        }
    }

    public void stopTrack()
    {
        try
        {
            if (track >= 0 && players[track] != null)
                players[track].stop();
        }
        catch (Exception e)
        {
        }
        track= -1;
    }

    /**
     * The menu remembers the track it interrupts, so that onMenuClose can play it again.
     */
    public void onMenuOpen()
    {
        // Opening the menu over the menu track keeps the earlier one: story 0, then the menu
        // twice, still returns to 0.
        if (track != 1)
            trackBeforeMenu= track;
        playTrack(1);
    }

    public void onMenuClose()
    {
        playTrack(trackBeforeMenu);
    }

    /**
     * Off stops the current track and on plays it again.
     */
    public void setMusic(boolean on)
    {
        GameCanvas.musicOn= on;
        playTrack(track);
    }

    public void playSound()
    {
        onDock(0);
    }

    /**
     * A short tone, n semitones above the one playSound plays.
     */
    public void onDock(int n)
    {
        if (GameCanvas.musicOn)
        {
            try
            {
                // ToneControl.C4 is note 60, so playSound sounds note 72 for 100 ms at volume 80.
                Manager.playTone(ToneControl.C4+ 12+ n, 100, 80);
            }
            catch (Exception e)
            {
            }
        }
    }

    public boolean hasRecord()
    {
        // listRecordStores gives null when the MIDlet has no stores, and the loop counts that as
        // none.
        String[] names= RecordStore.listRecordStores();

        for (int i= 0; names != null && i < names.length; i++)
            if (RECORD.equals(names[i]))
                return true;
        return false;
    }

    public void deleteRecord()
    {
        try
        {
            RecordStore.deleteRecordStore(RECORD);
        }
        catch (Exception e)
        {
        }
    }
}
