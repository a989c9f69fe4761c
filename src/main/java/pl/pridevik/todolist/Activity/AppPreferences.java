package pl.pridevik.todolist.Activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.pridevik.todolist.R;

/**
 * Settings screen: which tasks the lists show (visibleList) and how they are sorted (sortList).
 */
public class AppPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys and defaults come from the XML resource, and chosen values are kept in the default
		// shared preferences.
		addPreferencesFromResource(R.xml.preferences);
	}
}
