/*
 * Robolectric tests for the reminder screen, which is opened with a `taskId` extra. `setUp`
 * creates the group "Shop" with the sub-task "Buy milk" and gives the task a reminder through
 * `updateNotifTime`. It also stores a due date and time on the task. The tests check what the
 * screen shows, and that postpone, cancel, done and edit each write to the database, schedule an
 * alarm or start an activity and then finish the screen.
 */
package pl.pridevik.todolist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.pridevik.todolist.Screens.idle;
import static pl.pridevik.todolist.Screens.nextStarted;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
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

import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;

/** The reminder screen that a notification opens. */
@RunWith(RobolectricTestRunner.class)
public class ToDoNotifActivityTest {

	private ToDoListDataSource ds;
	private long group;
	private long task;

	@Before
	public void setUp() throws Exception {
		ds = new ToDoListDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		group = ds.insertTodo("Shop", 0);
		task = ds.insertSubTodo("Buy milk", 0, group);
		// Gives the task the reminder that the cancel test later sees cleared:
		// `getTodoDodanoNotif` goes back to 0 and the reminder date to null.
		ds.updateNotifTime(task, -60000);
		TodoListDB t = ds.getTodo(task);
		t.setTodoDataTodo(new SimpleDateFormat("yyyy-MM-dd").parse("2030-05-06"));
		t.setTodoCzasTodo(new SimpleDateFormat("HH:mm").parse("09:30"));
		ds.updateTodo(t);
	}

	@After
	public void tearDown() {
		ds.close();
	}

	/**
	 * Builds the screen with an explicit intent carrying the id under `taskId` and takes it to the
	 * resumed state.
	 */
	private ToDoNotifActivity open(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToDoNotifActivity.class);
		intent.putExtra("taskId", id);
		return Robolectric.buildActivity(ToDoNotifActivity.class, intent).setup().get();
	}

	private String text(ToDoNotifActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTaskItsDueDateGroupAndContacts() {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, "Anna Nowak");
		// Inserts a contact into the Robolectric contacts provider and links its parsed id to the
		// task. The screen's contact list should then show that name.
		ds.insertContactTodo(task, ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContactsContract.Contacts.CONTENT_URI, v)));
		ToDoNotifActivity screen = open(task);
		assertEquals("Buy milk", text(screen, R.id.etTodoOpis));
		assertTrue(text(screen, R.id.tvData).endsWith("06-05-2030 09:30"));
		assertEquals("Shop", text(screen, R.id.tvGroupName));
		// Contact rows load after the screen starts; `idle()` lets that work run before the first
		// row is read.
		idle();
		assertEquals("Anna Nowak", ((TextView) screen.getListView().getChildAt(0).findViewById(R.id.tvDisplayName)).getText().toString());
		// On this screen the contact row hides its delete button.
		assertEquals(View.GONE, screen.getListView().getChildAt(0).findViewById(R.id.ibDelete).getVisibility());

		// A group has no parent and no due date, so the group-name and date views are hidden.
		ToDoNotifActivity groupScreen = open(group);
		assertEquals(View.GONE, groupScreen.findViewById(R.id.tvGroupName).getVisibility());
		assertEquals(View.GONE, groupScreen.findViewById(R.id.tvData).getVisibility());
	}

	@Test
	public void postponeReschedulesTheReminder() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is replaced for this test and put back in `finally`, so tests that run
		// later still see the original zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
		try {
			ToDoNotifActivity screen = open(task);
			screen.findViewById(R.id.btnNotifHangUp).performClick();
			AlertDialog delays = ShadowAlertDialog.getLatestAlertDialog();
			// Item 5 of the delay list is "1 h".
			assertEquals("1 h", delays.getListView().getAdapter().getItem(5));
			long before = System.currentTimeMillis();
			shadowOf(delays).clickOnItem(5);
			assertTrue(screen.isFinishing());
			TodoListDB t = ds.getTodo(task);
			assertEquals(1, t.getTodoDodanoNotif());
			// The stored reminder is split into a date and an `HH:mm` time and rebuilt here into
			// one instant in milliseconds.
			long due = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(new SimpleDateFormat("yyyy-MM-dd").format(t.getTodoPrzypData())
					+ " " + new SimpleDateFormat("HH:mm").format(t.getTodoPrzypCzas())).getTime();
			// The reminder is stored to the minute, so the rebuilt instant can fall up to a minute
			// before "now plus one hour". For example, if `before` is T, the due time must lie
			// after T + 3,540,000 ms (59 min) and no later than the current time plus 3,600,000 ms
			// (60 min).
			assertTrue(due > before + 3540000 && due <= System.currentTimeMillis() + 3600000);
			// The alarm must wake the device at exactly that minute and fire the broadcast action
			// checked on the next lines.
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) screen.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertEquals(due, alarm.triggerAtTime);
			assertEquals("pl.pridevik.todolist.broadcast.ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void cancelClearsTheReminderAndDoneAlsoMarksTheTaskDone() {
		ToDoNotifActivity screen = open(task);
		// Cancel clears the reminder fields but leaves the done flag as it was.
		screen.findViewById(R.id.btnNotifCancel).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(0, ds.getTodo(task).getTodoDodanoNotif());
		assertEquals(null, ds.getTodo(task).getTodoPrzypData());
		assertTrue(!ds.getTodo(task).isTodoDone());

		// Sets a new reminder so the done path starts from a task that has one again.
		ds.updateNotifTime(task, 60000);
		screen = open(task);
		screen.findViewById(R.id.btnNotifDone).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(ds.getTodo(task).isTodoDone());
		assertEquals(0, ds.getTodo(task).getTodoDodanoNotif());
	}

	@Test
	public void editOrATapOnTheDescriptionOpensTheEditForm() {
		for (int view : new int[] { R.id.btnNotifEditTask, R.id.etTodoOpis }) {
			ToDoNotifActivity screen = open(task);
			screen.findViewById(view).performClick();
			Intent edit = nextStarted(screen);
			assertEquals(ToDoEditActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals(task, edit.getLongExtra("todoId", 0));
			assertTrue(screen.isFinishing());
		}
	}
}
