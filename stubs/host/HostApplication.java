// Host stand-in: the application object of every run; it registers the stand-ins for the phone's
// Contacts and Calendar providers.
package host;

import android.app.Application;

import org.robolectric.Robolectric;

public class HostApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}
}
