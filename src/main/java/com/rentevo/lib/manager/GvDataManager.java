package com.rentevo.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Shared preferences by name and the app's drawables by resource name. The activity hands in its
 * context with setContext before any drawable is asked for.
 */
public class GvDataManager {
	private static GvDataManager m_instance;
	private Context m_context;

	public static synchronized GvDataManager shared() {
		if (m_instance == null) {
			m_instance = new GvDataManager();
		}
		return m_instance;
	}

	public void setContext(Context context) {
		m_context = context;
	}

	/**
	 * The private preferences file of that name, the same one context.getSharedPreferences(name, 0)
	 * opens.
	 */
	public SharedPreferences getSharedPreference(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getSharedPreferenceEditor(Context context, String name) {
		return getSharedPreference(context, name).edit();
	}

	public Drawable getDrawable(String name) {
		Resources res = m_context.getResources();
		return res.getDrawable(res.getIdentifier(name, "drawable", m_context.getPackageName()), null);
	}
}
