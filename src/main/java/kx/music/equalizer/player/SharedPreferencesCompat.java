/*
 * Saves a SharedPreferences.Editor through apply() when the Editor interface has that method,
 * found once by reflection, and through commit() otherwise.
 */
package kx.music.equalizer.player;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
	/**
	 * Looked up once when the class loads; null when Editor has no apply method.
	 */
	private static final Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		try {
			Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
			return cls.getMethod("apply");
		} catch (NoSuchMethodException ignored) {}
		return null;
	}

	public static void apply(SharedPreferences.Editor editor) {
		if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException ignored) {
			} catch (IllegalAccessException ignored) {

            }
        }
		// Reached when apply is missing or the reflective call throws; commit writes
		// synchronously.
		editor.commit();
	}
}
