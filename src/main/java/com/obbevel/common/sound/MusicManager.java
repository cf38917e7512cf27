/*
 * Plays one looping background track through a single static MediaPlayer held by a singleton.
 * Either init, or resume with a handler, must run first to store the handler, the resource id and
 * the AudioManager. play and resume start sound only when getMusicOn passes: the system music
 * volume and ringer mode, plus a saved volume and an on/off preference. stop releases the player
 * and clears it, so the next play builds a fresh one. The volume-key hooks stop or restart music
 * as the system music stream crosses zero.
 */
package com.obbevel.common.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obbevel.common.IGameHandler;

public class MusicManager {
    private static MediaPlayer mp;
    private IGameHandler handler;
    private static final MusicManager INSTANCE = new MusicManager();

    AudioManager mgr;

    /**
     * -1 means no track chosen; play() and resume return early on it.
     */
    int resourceID = -1;
    int position = -1;

    private MusicManager() {

    }

    public static MusicManager getInstance() {
        return INSTANCE;
    }

    /**
     * The null check comes first, so before init this returns false without touching the handler.
     * Short-circuiting means the preferences are read only once the earlier checks pass.
     */
    public boolean getMusicOn() {
        if(mgr == null) {
            return false;
        }
        if(mgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
            return false;

        return mgr.getRingerMode()==AudioManager.RINGER_MODE_NORMAL
                && getVolume() > 0
                && android.preference.PreferenceManager
                .getDefaultSharedPreferences(handler.getContext())
                .getBoolean("obbevel.game.canPlayMusic", true);
    }


    public boolean getSystemsMusicOn() {
        if(mgr == null) {
            return false;
        }
        return  mgr.getRingerMode()==AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * The stored value is scaled by 1/100 in play(), so the default 20 gives a player volume of
     * 0.2. It needs init first, because it reads the handler's context.
     */
    public int getVolume() {
        return android.preference.PreferenceManager
                .getDefaultSharedPreferences(handler.getContext())
                .getInt("obbevel.game.canMusic", 20);
    }


    public void init(IGameHandler handler, int resourceId) {
        this.handler=handler;
        resourceID = resourceId;
        mgr = (AudioManager)handler.getContext().getSystemService(Context.AUDIO_SERVICE);
    }


    public void pause() {
        if(mp != null && mp.isPlaying()) {
            mp.pause();
        }
    }


    /**
     * Switching to a different resource releases the current player, so play() creates one for the
     * new id. The same id keeps the existing player.
     */
    public void play(int resourceId) {
        try {
            if (resourceId != resourceID)
                stop();
            resourceID = resourceId;
            play();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, rather than pauses, only when music is playing and the system music volume has
     * reached 0.
     */
    public void processVolumeDown() {
        if( mgr!=null){

            if (mp != null && mp.isPlaying()) {
                if( mgr.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
                    stop();
                    return;
                }
            }
        }
    }

    /**
     * Restarts the given track only if nothing is playing and the music volume is now above 0.
     * Failures are ignored.
     */
    public void processVolumeUp(IGameHandler handler, int resourceId) {
        if( mgr!=null) {

            if (mp == null || !mp.isPlaying()) {
                if (mgr.getStreamVolume(AudioManager.STREAM_MUSIC)>0) {
                    try {
                        play(resourceId);
                    }catch (Exception e){
                    }
                    return;
                }
            }

        }

    }


    public void release() {
        stop();
    }


    public void resume(IGameHandler handler){
        resume(handler,resourceID);
    }

    public void resume(IGameHandler handler, int resourceId){

        if(resourceId==-1){
            return;
        }

        if(mgr == null){// do init
            init(handler,resourceId);
        }

        // An existing paused player continues from where it paused; without one, a new player is
        // created.
        if (getMusicOn()) {
            if (mp == null)
               play(resourceId);
            else if (mp != null)
                mp.start();
        }
    }


    /**
     * mp is cleared even when stop or release throws, so a later play never reuses a broken
     * player.
     */
    public void stop() {
        try {
            if(mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mp=null;
        }
    }


    public void play() {

        // Returns early if music is already playing, so repeated calls do not restart the track.
        if (getMusicOn() && mgr!=null) {
            if (mp != null && mp.isPlaying())
                return;
        }

        if(resourceID == -1){
            return;
        }


        if (getMusicOn()) {
            if(handler != null) {
                if (mp != null) {
                    mp.start();
                } else {
                    try {
                        // MediaPlayer.create returns null on failure, hence the check. Looping
                        // keeps the track repeating until stop or pause.
                        mp = MediaPlayer.create(handler.getContext(), resourceID);
                        if (mp != null) {
                            mp.setLooping(true);
                            mp.setVolume(getVolume() / 100f, getVolume() / 100f);
                            mp.start();
                        }
                    } catch (Resources.NotFoundException e) {
                    }
                }
            }
        }


    }
}
