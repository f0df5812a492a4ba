package nokta.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A thin wrapper over one SharedPreferences file, with the getters and save overloads DataManager,
 * UserManager, LoginActivity and TimeTrialGameActivity call.
 */
public class SharedPreferencesStorage {

    private SharedPreferences preferences;

    public SharedPreferencesStorage(Context context) {
        // One file per application package, like the default preferences file.
        preferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
