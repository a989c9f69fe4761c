// Stand-in for the phone's Calendar provider (authority com.android.calendar): calendars and
// their events, as the app reads, adds and deletes them.
package host;

public class CalendarProvider extends SqliteProvider {

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT)",
				"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
						+ " description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT, hasAlarm INTEGER,"
						+ " eventTimezone TEXT)" };
	}

	@Override
	protected String readTable(String path) {
		return path;
	}
}
