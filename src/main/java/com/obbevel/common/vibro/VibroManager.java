/*
 * Gates short device buzzes behind one shared instance. Each buzz first checks the ringer mode and
 * a stored on/off preference. init must run before anything else, because every other method reads
 * the audio manager, vibrator and handler fields that it fills.
 */
package com.obbevel.common.vibro;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obbevel.common.ICommonHandler;

public class VibroManager {
    private final static VibroManager INSTANCE = new VibroManager();

    /**
     * Default buzz length in milliseconds, used by the no-argument vibrate.
     */
    private static final int VIBRO_COMMON_LENGTH = 40;

    public static VibroManager getInstance() {
        return INSTANCE;
    }

    private ICommonHandler handler;
    private Vibrator vibrator;
    AudioManager mgr;

    private VibroManager() {}

    public boolean getSystemVibroOn() {
        // Normal and vibrate ringer modes give true and only silent mode gives false; the stored
        // preference is not read here.
        return mgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Silent ringer mode overrides the stored preference. Otherwise the "obbevel.game.canVibrate"
     * flag decides, and it counts as on when never saved.
     */
    public boolean getVibroOn() {
        if (mgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(handler.getContext());
            return prefs.getBoolean("obbevel.game.canVibrate", true);
        }
        else
            return false;
    }

    public void init(ICommonHandler handler) {
        this.handler = handler;
        mgr = (AudioManager) handler.getContext().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) handler.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public final void vibrate() {
        vibrate(VIBRO_COMMON_LENGTH);
    }

    public final void vibrate(final int length) {
        if (getVibroOn()) {
            // A failure inside the vibrator call is swallowed, so it does not reach the game code.
            try {
                vibrator.vibrate(length);
            }
            catch (Exception ignored) {}
        }
    }
}
