/*
 * Robolectric tests that drive the edit form through its buttons and pickers, then check what
 * reached the database, the alarm manager, the calendar provider and the task's contact links.
 * setUp seeds one group with one subtask, and every test opens the form on that subtask, so the
 * assertions read that same row back through ds. The picker helpers press a form button, set the
 * latest dialog, confirm it and call idle before the caller asserts anything.
 */
package pl.pridevik.todolist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.pridevik.todolist.Screens.idle;
import static pl.pridevik.todolist.Screens.nextStarted;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;

/** The task edit form with its reminder, calendar event and contacts. */
@RunWith(RobolectricTestRunner.class)
public class ToDoEditActivityTest {

	private ToDoListDataSource ds;
	/**
	 * Resolver of the test application, used to insert contacts and calendars and to query events.
	 */
	private ContentResolver cr;
	/**
	 * Id of the subtask under test, as returned by insertSubTodo.
	 */
	private long task;

	@Before
	public void setUp() {
		ds = new ToDoListDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		task = ds.insertSubTodo("Milk", 0, ds.insertTodo("Shop", 0));
	}

	@After
	public void tearDown() {
		ds.close();
	}

	/**
	 * Each call builds a new form on the same task, so a second open shows what the previous Save
	 * wrote and nothing from a Cancel.
	 */
	private ToDoEditActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToDoEditActivity.class);
		intent.putExtra("todoId", task);
		return Robolectric.buildActivity(ToDoEditActivity.class, intent).setup().get();
	}

	private String text(ToDoEditActivity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private void pickDate(ToDoEditActivity form, int button, int year, int month, int day) {
		form.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so callers pass the calendar month and it is
		// shifted here: month 5 becomes 4.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void pickTime(ToDoEditActivity form, int button, int hour, int minute) {
		form.findViewById(button).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Returns null for a null date, so unset fields compare directly; the text is formatted in the
	 * default time zone.
	 */
	private static String format(String pattern, Date date) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Inserts a contact and, only when each is given, one phone row and one e-mail row linked by
	 * the contact id; the id is returned so a test can refer to the contact later.
	 */
	private long contact(String name, String phone, String email) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, v));
		if (phone != null) {
			v = new ContentValues();
			v.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
			v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
			cr.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		}
		if (email != null) {
			v = new ContentValues();
			v.put(ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
			v.put(ContactsContract.CommonDataKinds.Email.DATA, email);
			cr.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, v);
		}
		return id;
	}

	@Test
	public void dueDateAndTimeFillEachOtherClearAndAreSavedOnlyBySave() {
		ToDoEditActivity form = open();
		assertEquals("Milk", text(form, R.id.etTodoOpis));
		((TextView) form.findViewById(R.id.etTodoOpis)).setText("Milk 2L");
		pickDate(form, R.id.btnDataTodo, 2030, 5, 6);
		assertEquals("2030-05-06", text(form, R.id.btnDataTodo));
		// Picking only a date also fills the time button, with the current time in HH:mm.
		assertEquals(format("HH:mm", new Date()), text(form, R.id.btnCzasTodo));
		pickTime(form, R.id.btnCzasTodo, 9, 30);
		form.findViewById(R.id.btnSave).performClick();
		assertTrue(form.isFinishing());
		TodoListDB saved = ds.getTodo(task);
		assertEquals("Milk 2L", saved.getTodoOpis());
		// Date and time come back as two separate values and are joined here only to compare them
		// in one assert.
		assertEquals("2030-05-06 09:30", format("yyyy-MM-dd", saved.getTodoDataTodo()) + " " + format("HH:mm", saved.getTodoCzasTodo()));

		form = open();
		assertEquals("2030-05-06", text(form, R.id.btnDataTodo));
		form.findViewById(R.id.btnDelDataTodo).performClick();
		// Clearing resets both buttons to their placeholder labels; picking a time afterwards
		// fills the date with today, the mirror of the first case.
		assertEquals("Date", text(form, R.id.btnDataTodo));
		assertEquals("Time", text(form, R.id.btnCzasTodo));
		pickTime(form, R.id.btnCzasTodo, 8, 15);
		assertEquals(format("yyyy-MM-dd", new Date()), text(form, R.id.btnDataTodo));
		((TextView) form.findViewById(R.id.etTodoOpis)).setText("Not saved");
		form.findViewById(R.id.btnCancel).performClick();
		assertTrue(form.isFinishing());
		// Cancel discarded both the new text and the new time; the row still holds what the first
		// Save wrote.
		assertEquals("Milk 2L", ds.getTodo(task).getTodoOpis());
		assertEquals("09:30", format("HH:mm", ds.getTodo(task).getTodoCzasTodo()));

		form = open();
		form.findViewById(R.id.btnDelDataTodo).performClick();
		form.findViewById(R.id.btnSave).performClick();
		assertNull(ds.getTodo(task).getTodoDataTodo());
		assertNull(ds.getTodo(task).getTodoCzasTodo());
	}

	@Test
	public void savingAReminderSchedulesItsAlarmAndClearingItSchedulesNone() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		TimeZone zone = TimeZone.getDefault();
		// Pins the default zone for the scheduling part so the expected times below are parsed in
		// the same zone the form uses; finally restores the previous zone for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
		try {
			ToDoEditActivity form = open();
			pickDate(form, R.id.btnPrzypData, 2031, 11, 20);
			pickTime(form, R.id.btnPrzypCzas, 18, 45);
			form.findViewById(R.id.btnSave).performClick();
			// The task's reminder flag becomes 1 once a reminder is saved; after the reminder is
			// cleared further down it is 0.
			assertEquals(1, ds.getTodo(task).getTodoDodanoNotif());
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-11-20 18:45").getTime(), alarm.triggerAtTime);
			// The alarm wakes the device, is set for the picked wall-clock time in the pinned zone
			// and fires the app's broadcast action through its PendingIntent.
			assertEquals("pl.pridevik.todolist.broadcast.ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

			form = open();
			pickTime(form, R.id.btnPrzypCzas, 19, 15);
			form.findViewById(R.id.btnSave).performClick();
			// Changing only the time and saving again still leaves one scheduled alarm, now at the
			// new time, so the old alarm was replaced rather than joined by a second one.
			assertEquals(1, alarms.getScheduledAlarms().size());
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-11-20 19:15").getTime(), alarms.getNextScheduledAlarm().triggerAtTime);
		} finally {
			TimeZone.setDefault(zone);
		}

		ToDoEditActivity form = open();
		assertEquals("19:15", text(form, R.id.btnPrzypCzas));
		// Clearing the reminder resets its buttons; saving then removes the scheduled alarm as
		// well as the stored reminder fields.
		form.findViewById(R.id.btnDelPrzyp).performClick();
		assertEquals("Date", text(form, R.id.btnPrzypData));
		form.findViewById(R.id.btnSave).performClick();
		assertEquals(0, ds.getTodo(task).getTodoDodanoNotif());
		assertNull(ds.getTodo(task).getTodoPrzypData());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void calendarEventIsAddedToTheChosenCalendarShownAndDeleted() {
		// Two calendars give the spinner a choice; selecting position 1 must write calendar_id 2
		// into the event.
		for (String name : new String[] { "Home", "Work" }) {
			ContentValues v = new ContentValues();
			v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
			cr.insert(CalendarContract.Calendars.CONTENT_URI, v);
		}
		ToDoEditActivity form = open();
		Spinner calendars = (Spinner) form.findViewById(R.id.spCall);
		assertEquals(2, calendars.getCount());
		calendars.setSelection(1);

		// Adding is refused twice before it succeeds, first with no dates set and then with an end
		// an hour before the start; neither attempt links an event to the task.
		form.findViewById(R.id.btnAddCalendar).performClick();
		assertEquals("Set the start and end dates first", ShadowToast.getTextOfLatestToast());
		pickDate(form, R.id.btnCalendarOdData, 2030, 3, 4);
		pickTime(form, R.id.btnCalendarOdCzas, 10, 0);
		pickDate(form, R.id.btnCalendarDoData, 2030, 3, 4);
		pickTime(form, R.id.btnCalendarDoCzas, 9, 0);
		form.findViewById(R.id.btnAddCalendar).performClick();
		assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ds.getTodo(task).getTodoKalendarzEventId());

		pickTime(form, R.id.btnCalendarDoCzas, 11, 30);
		form.findViewById(R.id.btnAddCalendar).performClick();
		// The task stores the provider's event id, and the query reads that event back to check
		// its title and calendar.
		long event = ds.getTodo(task).getTodoKalendarzEventId();
		Cursor c = cr.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event),
				new String[] { "title", "calendar_id" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Milk", c.getString(0));
		assertEquals(2, c.getLong(1));
		c.close();
		assertEquals("Start : 2030-03-04 10:00", text(form, R.id.tvAddCalendarOdData));
		assertEquals("End : 2030-03-04 11:30", text(form, R.id.tvAddCalendarDoData));
		assertEquals("Calendar event - Work", text(form, R.id.tvTitleCalendar));
		// Once an event is linked the add button hides, and the summary texts show the chosen
		// range and calendar name.
		assertEquals(View.GONE, form.findViewById(R.id.btnAddCalendar).getVisibility());

		form = open();
		assertEquals("Start : 2030-03-04 10:00", text(form, R.id.tvAddCalendarOdData));
		// Deleting removes the provider event, sets the task's link to 0, shows the add button
		// again and resets the start button's label.
		form.findViewById(R.id.btnDeleteCalendarEvent).performClick();
		assertEquals(0, cr.query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
		assertEquals(0, ds.getTodo(task).getTodoKalendarzEventId());
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnAddCalendar).getVisibility());
		assertEquals("Start date", text(form, R.id.btnCalendarOdData));

		((Spinner) form.findViewById(R.id.spCall)).setSelection(0);
		// The form can add again after a delete: a new event in the first calendar changes the
		// title to that calendar's name.
		pickDate(form, R.id.btnCalendarOdData, 2030, 3, 5);
		pickTime(form, R.id.btnCalendarOdCzas, 10, 0);
		pickDate(form, R.id.btnCalendarDoData, 2030, 3, 5);
		pickTime(form, R.id.btnCalendarDoCzas, 11, 0);
		form.findViewById(R.id.btnAddCalendar).performClick();
		assertEquals("Calendar event - Home", text(form, R.id.tvTitleCalendar));
	}

	@Test
	public void anEventGoneFromTheCalendarIsUnlinkedWhenTheFormOpens() {
		// Links the task to an event id that the empty calendar provider does not hold.
		ds.updateTodoCalEvent(task, 42);
		ToDoEditActivity form = open();
		// Opening the form alone clears the dangling link, before any Save; the later Save keeps
		// it at 0.
		assertEquals(0, ds.getTodo(task).getTodoKalendarzEventId());
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnAddCalendar).getVisibility());
		form.findViewById(R.id.btnSave).performClick();
		assertEquals(0, ds.getTodo(task).getTodoKalendarzEventId());
	}

	@Test
	public void contactsAreFilteredLinkedUnlinkedAndReachedBySmsCallAndEmail() {
		// The first contact's number has spaces around it, so the SMS and call checks below can
		// show how each passes the number on.
		contact("Anna Nowak", " 600100200 ", "anna@example.com");
		contact("Bob Smith", null, null);
		long annette = contact("Annette Bo", "600300400", null);
		ToDoEditActivity form = open();
		ListView list = form.getListView();

		((TextView) form.findViewById(R.id.etfiltrContacts)).setText("Ann");
		// The filter text matches two of the three names, and the first contact is listed at index
		// 0.
		form.findViewById(R.id.btnFilterContact).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choose.getListView().getCount());
		assertEquals("Anna Nowak", choose.getListView().getAdapter().getItem(0));
		// Each tap toggles a link: tapping item 0 and then item 1 links two contacts, and tapping
		// item 0 again unlinks it, leaving one.
		shadowOf(choose).clickOnItem(0);
		shadowOf(choose).clickOnItem(1);
		assertEquals(2, ds.getContactTodo(task).getCount());
		shadowOf(choose).clickOnItem(0);
		assertEquals(1, ds.getContactTodo(task).getCount());
		choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		((TextView) form.findViewById(R.id.etfiltrContacts)).setText("");
		// With the filter field cleared all three contacts are listed; tapping the third and then
		// the first links both, so three linked rows show in insertion order.
		form.findViewById(R.id.btnFilterContact).performClick();
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, all.getListView().getCount());
		shadowOf(all).clickOnItem(2);
		shadowOf(all).clickOnItem(0);
		assertEquals(3, list.getAdapter().getCount());
		idle();
		String[] shown = { "Anna Nowak", "Bob Smith", "Annette Bo" };
		for (int i = 0; i < 3; i++) {
			assertEquals(shown[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvDisplayName)).getText().toString());
		}
		all.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		// Tapping a linked row opens an action menu where item 0 is SMS, 1 is call and 2 is
		// e-mail.
		shadowOf(list).performItemClick(0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		Intent sms = nextStarted(form);
		assertEquals(SmsEmailSenderActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("sms", sms.getStringExtra("type"));
		assertEquals(" 600100200 ", sms.getStringExtra("phone"));
		shadowOf(list).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = nextStarted(form);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call URI carries the number without its spaces, while the SMS extra above kept them.
		assertEquals(Uri.parse("tel:600100200"), call.getData());
		shadowOf(list).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent email = nextStarted(form);
		assertEquals("email", email.getStringExtra("type"));
		assertEquals("anna@example.com", email.getStringExtra("email"));

		// Row 1 is the contact with neither phone nor e-mail: SMS and call both fail on the
		// missing number, e-mail fails on the missing address, and no screen is started.
		String[] failures = { "The contact has no phone number", "The contact has no phone number", "The contact has no e-mail address" };
		for (int action = 0; action < 3; action++) {
			shadowOf(list).performItemClick(1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
			assertEquals(failures[action], ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted(form));
		}

		// Deleting asks for confirmation; once confirmed, the row leaves both the list and the
		// stored links, and deleteContact then returns false for a link that no longer exists.
		list.getChildAt(2).findViewById(R.id.ibDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, ds.getContactTodo(task).getCount());
		assertFalse(ds.deleteContact(annette, task));
	}
}
