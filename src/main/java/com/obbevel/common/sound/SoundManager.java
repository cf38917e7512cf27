/*
 * Plays short sound effects through a SoundPool held by a singleton. init frees any old pool,
 * stores the handler and AudioManager, and calls initSoundPool, which loads each SoundType's
 * resource into soundIds in enum order. playSound takes an index into soundIds and plays that
 * sample, scaled by the current music-stream volume, but only when getSoundOn passes. lastSound
 * lets cleanUp and release stop the newest stream before freeing the pool, and reinit rebuilds the
 * pool when it is missing.
 */
package com.obbevel.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.obbevel.common.IGameHandler;

public class SoundManager {
    private static final int NUM_SOUNDS = 13;
    private static final SoundManager INSTANCE = new SoundManager();
    private int[] soundIds;
    private IGameHandler handler;
    private SoundPool soundPool;

    /**
     * Stream id returned by the most recent play, or -1 before any play; used to stop that stream
     * on release.
     */
    int lastSound=-1;
    AudioManager mgr;


    private SoundManager() {

    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }


    // Sounds
    public static final int SOUND_STARTUP = 0;
    public static final int SOUND_BLOW_ELEM = 1;
    public static final int SOUND_APPEAR_NEW = 2;
    public static final int SOUND_WIN = 3;
    public static final int SOUND_GAME_OVER = 4;
    public static final int SOUND_BALOON_SWASH = 5;
    public static final int SOUND_BALOON_POPUP = 6;
    public static final int SOUND_EAT_DOT = 7;
    public static final int SOUND_EAT_CHARACTER = 8;
    public static final int SOUND_GO = 9;
    public static final int SOUND_GO3 = 10;
    public static final int SOUND_CLICK = 11;
    public static final int SOUND_EAT_ALL = 12;


    /**
     * soundIds is cleared first, so getSoundOn turns false at once. Any exception, including when
     * no pool exists, is swallowed, so this can be called repeatedly.
     */
    public final void cleanUp(){
        soundIds=null;
        try {
            if(lastSound!=-1 && soundPool!=null)
                soundPool.stop(lastSound);
            soundPool.release();
            soundPool=null;
        }catch(Exception e){
         //NOP
        }
    }

    /**
     * Requires a loaded pool, normal ringer mode and the sound preference (default true). The
     * handler is read only after mgr is known non-null, i.e. after init.
     */
    public boolean getSoundOn() {
        return mgr!=null && soundPool!=null && soundIds!=null && mgr.getRingerMode()==AudioManager.RINGER_MODE_NORMAL
                && PreferenceManager
                .getDefaultSharedPreferences(handler.getContext())
                .getBoolean("obbevel.game.canSound", true);
    }

    public boolean getSystemsSoundOn() {
        return mgr!=null && soundPool!=null && soundIds!=null && mgr.getRingerMode()==AudioManager.RINGER_MODE_NORMAL;
    }


    public void setSoundOnOff(boolean off) {
    }

    /**
     * The old pool's stream is stopped and the pool released before a new one is built, so no
     * earlier pool stays open. The handler is set before initSoundPool, which reads it.
     */
    public void init(IGameHandler handler) {

        if(soundPool!=null){
            if(lastSound!=-1){
                soundPool.stop(lastSound);
            }
            soundPool.release();
            soundPool=null;
        }
        this.handler = handler;
        mgr = (AudioManager) handler.getContext().getSystemService(Context.AUDIO_SERVICE);
        initSoundPool();
    }


    public void initSoundPool() {
        try {
            // At most 4 effects can sound at once.
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
                }
            });
            // index advances even when a SoundType has no resource (0), so each slot keeps its
            // enum position and such slots stay 0. Loading is asynchronous, so a sample played
            // straight after init may not sound yet.
            soundIds = new int[SoundType.values().length];
            int index = 0;
            for (SoundType soundType : SoundType.values()) {
                if (handler.getSoundResource(soundType) != 0) {
                    try {
                        soundIds[index] = soundPool.load(handler.getContext(), handler.getSoundResource(soundType), 1);
                    } catch (Exception e) {
                    }
                }
                index++;
            }
        }catch (Exception e) {
        }
    }

    public final void playSound( int sound){
        playSound(sound, false);
    }

    /**
     * Rebuilds only when the pool or audio manager is missing, so calling this on every resume is
     * cheap.
     */
    public void reinit(IGameHandler handler){
        if(soundPool==null || mgr==null ||  handler==null) {
            init(handler);
        }
    }

    /**
     * Frees only the pool; soundIds and mgr stay set, and getSoundOn is false until reinit builds
     * a new pool.
     */
    public void release(){
        if(soundPool!=null){
            try {
                if(lastSound!=-1){
                    soundPool.stop(lastSound);
                }
                soundPool.release();
                soundPool=null;
            }catch(Exception e){}
            soundPool = null;
        }
    }

    public final void playSound(  int sound, boolean loop) {
        if (getSoundOn()) {
          try{

              // Volume is the music stream's fraction of its maximum, e.g. 7 of 15 gives about
              // 0.47 on both channels.
              float volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
              float max = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
              volume /= max;

              // A loop count of -1 repeats until stopped, and 0 plays once. An out-of-range index
              // throws and is swallowed.
              lastSound=soundPool.play(soundIds[sound], volume, volume, 1, loop ? -1 : 0, 1.0f);
          }
                catch(Exception e){}
        }
    }

}
