/*
 * Wraps SharedPreferences with a cache of instances keyed by file name, plus static string helpers
 * that use the default "sp_file" file. All reads and writes go through one static prefs field,
 * which each constructor call replaces, so instances share whichever file was opened last. Writes
 * use apply unless a commit flag asks for a synchronous commit.
 */
package app.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenmezo.gushi.config.App;

@SuppressLint("ApplySharedPref")
public final class SpUtils {
    /**
     * Keyed by file name only, so the mode given on the first getInstance call for a name is the
     * one that sticks.
     */
    private static final androidx.collection.SimpleArrayMap<String, SpUtils> instances = new androidx.collection.SimpleArrayMap<>();
    private static SharedPreferences prefs;


    private SpUtils(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static SpUtils getDefault(Context context) {
        return getInstance(context, "sp_file", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context, String fileName, int mode) {
        // Null, empty and whitespace-only names all map to the "spUtils" file.
        if (isBlank(fileName)) {
            fileName = "spUtils";
        }
        SpUtils spUtils = instances.get(fileName);
        if (spUtils == null) {
            spUtils = new SpUtils(context, fileName, mode);
            instances.put(fileName,spUtils);
        }
        return spUtils;
    }


    /**
     * 通过对应的key在默认的SharedPreferences里获取值
     * @param key
     * @return
     */
    public static String getString(String key){
       return getStringOrDefault(key,null);
    }

    /**
     * 通过对应的key在默认的SharedPreferences里获取值，如果没有缓存，就返回默认值
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public static String getStringOrDefault(String key,String defaultValue) {
        // Opens the default file only when no instance has been created yet; otherwise it reads
        // the file prefs already holds.
        if (prefs == null) {
            getDefault(App.getContext());
        }
        return prefs.getString(key, defaultValue);
    }

    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        // Scans from the end and stops at the first non-whitespace character, so "" and "  " are
        // blank but " a " is not.
        for (int i = s.length(); --i >=0;) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 通过对应的key在默认的SharedPreferences里设置值
     * @param key key
     * @param value value
     */
    public static void putStringDefault(String key,String value){
        // Goes through the cached default instance, and putString2 writes with apply.
        getDefault(App.getContext()).putString2(key,value);
    }

    public boolean containsKey(String key) {
        // Instance methods rely on prefs, which the constructor of any instance has set.
        return prefs.contains(key);
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        // A missing key reads as -1, which cannot be told apart from a stored -1.
        return getIntOrDefault(key, -1);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt2(String key, int value) {
        putIntWithCommit(key, value, false);
    }

    public void putIntWithCommit(String key, int value, boolean isCommit) {
        if (isCommit) {
            // commit writes to disk synchronously and its success result is discarded. apply
            // queues the write and returns at once, though reads see the new value immediately.
            prefs.edit().putInt(key, value).commit();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public void putString2(String key, String value) {
        putStringWithCommit(key, value, false);
    }

    public void putStringWithCommit(String key, String value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void putBoolean2(String key, boolean value) {
        putBooleanWithCommit(key, value, false);
    }

    public void putBooleanWithCommit(String key, boolean value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public void remove2(String key) {
        removeWithCommit(key, false);
    }

    public void removeWithCommit(String key, boolean isCommit) {
        if (isCommit) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().remove(key).apply();
        }
    }
}
