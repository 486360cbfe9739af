/*
 * Reads player settings from the app's default shared preferences and writes one of them back.
 * Each getter looks up its key from string resources on every call, and it falls back to false or
 * an empty string when the key is absent. The preferences and the editor are static and are
 * created on the first getInstance call. The constructor is private, so every use goes through
 * that method.
 */
package player;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gqzb.cr.R;
import com.utils.AppMain;

public class PlayerPrefs {
    private final String tag = this.getClass().getSimpleName();
    private static PlayerPrefs instance;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    private PlayerPrefs() {
    }

    /**
     * The first call builds the instance and binds the preferences and editor to the application
     * context; later calls return the same object.
     */
    public static PlayerPrefs getInstance() {
        if (instance == null) {
            instance = new PlayerPrefs();
            prefs = PreferenceManager.getDefaultSharedPreferences(AppMain.getAppCtx());
            prefsEditor = prefs.edit();
        }
        return instance;
    }

    public boolean isBackgroundPlayEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_background_play);
        return prefs.getBoolean(key, false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_detached_surface_texture);
        return prefs.getBoolean(key, false);
    }

    public boolean isNoViewEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_no_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isSurfaceViewEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_surface_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_texture_view);
        return prefs.getBoolean(key, false);
    }

    public boolean
    isMediaCodecResolutionChangeHandled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_media_codec_handle_resolution_change);
        return prefs.getBoolean(key, false);
    }

    public String getPixelFormat() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_pixel_format);
        return prefs.getString(key, "");
    }

    public int getPlayer() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_player);
        // The setting is stored as a string and parsed here. A value of "2" gives 2, while an
        // empty or non-numeric value makes valueOf throw, which leaves the default of 0.
        String value = prefs.getString(key, "");
        int player = 0;
        try {
            player = Integer.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return player;
    }

    public boolean isUsingMediaCodec() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_media_codec);
        return prefs.getBoolean(key, false);
    }

    public boolean isUsingMediaCodecAutoRotate() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_media_codec_auto_rotate);
        return prefs.getBoolean(key, false);
    }

    public boolean isUsingMediaDataSource() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_mediadatasource);
        return prefs.getBoolean(key, false);
    }

    public boolean isUsingOpenSlEs() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_opensl_es);
        return prefs.getBoolean(key, false);
    }

    public void setUsingMediaCodec(boolean enable) {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_media_codec);
        // commit writes synchronously, so a read right afterwards sees the new value; the one
        // shared editor is reused across calls.
        prefsEditor.putBoolean(key, enable).commit();
    }
}
