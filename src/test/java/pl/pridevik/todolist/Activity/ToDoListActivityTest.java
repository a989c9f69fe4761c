package pl.pridevik.todolist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.pridevik.todolist.Screens.idle;
import static pl.pridevik.todolist.Screens.nextStarted;
import static pl.pridevik.todolist.Screens.quickAction;
import static pl.pridevik.todolist.Screens.rows;
import static pl.pridevik.todolist.Screens.setPreference;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;
import pl.pridevik.todolist.Screens;

/** The Groups tab: the top-level tasks. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListActivityTest {

	/**
	 * Opened before each test and closed after it; the tests use it both to seed rows and to read
	 * back what the screen wrote.
	 */
	private ToDoListDataSource ds;
	/**
	 * Holds the controller of the most recent `open()`, so tests can pause, resume or destroy that
	 * screen later.
	 */
	private ActivityController<ToDoListActivity> controller;

	@Before
	public void setUp() {
		ds = new ToDoListDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		// Makes `AsyncTask` work run at once on the calling thread, so list loads and deletes
		// started by the screen have finished before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ds.close();
	}

	/**
	 * Builds the activity and takes it through create, start and resume in one `setup()` call,
	 * replacing `controller` each time.
	 */
	private ToDoListActivity open() {
		controller = Robolectric.buildActivity(ToDoListActivity.class).setup();
		return controller.get();
	}

	private ListView list(ToDoListActivity activity) {
		return activity.getListView();
	}

	/**
	 * Reads the text of the `TextView` with the given id inside `v`; it fails with a
	 * `ClassCastException` if that view is not a `TextView`.
	 */
	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsGroupsInOrderWithTheirDetailsFilteredAndSortedByPreferences() throws Exception {
		// Four groups are seeded: "Shop" with one open and one done sub-task, "Work" with a due
		// date, time and reminder date, "Done" marked done, and "Old" archived. Only the first
		// three should appear under the default "all" filter.
		long shop = ds.insertTodo("Shop", 0);
		ds.insertSubTodo("Milk", 0, shop);
		ds.setDone(ds.insertSubTodo("Bread", 0, shop));
		long work = ds.insertTodo("Work", 0);
		TodoListDB w = ds.getTodo(work);
		w.setTodoDataTodo(new SimpleDateFormat("yyyy-MM-dd").parse("2030-05-06"));
		w.setTodoCzasTodo(new SimpleDateFormat("HH:mm").parse("09:30"));
		w.setTodoPrzypData(w.getTodoDataTodo());
		ds.updateTodo(w);
		ds.setDone(ds.insertTodo("Done", 0));
		ds.setArchive(ds.insertTodo("Old", 0));

		ToDoListActivity activity = open();
		ListView list = list(activity);
		// The default order is newest first: the insert order is Shop, Work, Done, so the rows
		// read Done, Work, Shop. The archived "Old" is left out.
		assertEquals(Arrays.asList("Done", "Work", "Shop"), rows(list));
		assertEquals("All tasks", text(activity.getWindow().getDecorView(), R.id.tvTop));
		// Row indices follow the order asserted above: 0 is Done, 1 is Work, 2 is Shop.
		View shopRow = list.getChildAt(2), workRow = list.getChildAt(1), doneRow = list.getChildAt(0);
		// Shop has two sub-tasks, Milk open and Bread done, so the counter reads 1 open out of 2.
		assertEquals("1/2 not done/all", text(shopRow, R.id.tvSubTaskCountInfo));
		assertEquals(View.GONE, shopRow.findViewById(R.id.tvData).getVisibility());
		// The due time is shown before the date; both are checked by prefix and suffix only,
		// leaving the separator between them unchecked.
		assertTrue(text(workRow, R.id.tvData).startsWith("09:30 "));
		assertTrue(text(workRow, R.id.tvData).endsWith("06-05-2030"));
		// Work has a reminder date but no contacts and no calendar event, so only the reminder
		// icon is visible.
		assertEquals(View.VISIBLE, workRow.findViewById(R.id.imReminder).getVisibility());
		assertEquals(View.GONE, workRow.findViewById(R.id.imContact).getVisibility());
		assertEquals(View.GONE, workRow.findViewById(R.id.imCalendar).getVisibility());
		// A done group is drawn with its description struck through; an open one is not.
		assertTrue((((TextView) doneRow.findViewById(R.id.tvTodoOpis)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertFalse((((TextView) workRow.findViewById(R.id.tvTodoOpis)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.VISIBLE, doneRow.findViewById(R.id.ImageView01).getVisibility());

		// The value "0" of `visibleList` hides done groups, so Done drops out of the list.
		setPreference("visibleList", "0");
		controller.pause().resume();
		assertEquals(Arrays.asList("Work", "Shop"), rows(list(activity)));
		assertEquals("Active tasks", text(activity.getWindow().getDecorView(), R.id.tvTop));

		// The value "2" shows only archived groups. With `sortList` at "1", `ImageView01` is
		// hidden in the row.
		setPreference("visibleList", "2");
		setPreference("sortList", "1");
		controller.pause().resume();
		assertEquals(Arrays.asList("Old"), rows(list(activity)));
		assertEquals("Archived tasks", text(activity.getWindow().getDecorView(), R.id.tvTop));
		assertEquals(View.GONE, list(activity).getChildAt(0).findViewById(R.id.ImageView01).getVisibility());
	}

	@Test
	public void addSavesTheGroupAndOpensItsEditFormButNotWithEmptyText() {
		ToDoListActivity activity = open();
		TextView entry = (TextView) activity.findViewById(R.id.etNewTodo);
		// Opening the entry form shows the text field and hides the button bar.
		activity.findViewById(R.id.btnAddNew).performClick();
		assertEquals(View.VISIBLE, entry.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llControlButtons).getVisibility());

		// Saving with an empty field sets an error on the field and inserts nothing, which the
		// zero count from `getAllTodos(1)` confirms.
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("Type a description first", entry.getError().toString());
		assertEquals(0, ds.getAllTodos(1).getCount());

		entry.setText("Holiday");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(Arrays.asList("Holiday"), rows(list(activity)));
		Intent edit = nextStarted(activity);
		assertEquals(ToDoEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Holiday", ds.getTodo(edit.getLongExtra("todoId", 0)).getTodoOpis());
		assertEquals(View.GONE, entry.getVisibility());

		// Cancel closes the form again and brings the button bar back.
		activity.findViewById(R.id.btnAddNew).performClick();
		activity.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, entry.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llControlButtons).getVisibility());
	}

	@Test
	public void quickActionsAndTapWorkOnTheChosenGroup() {
		// Home is inserted before Shop, so in newest-first order Shop is row 0 and Home is row 1.
		long home = ds.insertTodo("Home", 0);
		long shop = ds.insertTodo("Shop", 0);
		ds.insertSubTodo("Milk", 0, shop);
		ToDoListActivity activity = open();
		ListView list = list(activity);

		// "Open" starts the sub-task screen and "Edit" starts the edit form, each with the id of
		// the row it was used on. A plain tap on row 0 also passes Shop's id.
		quickAction(list, 1, "Open");
		Intent open = nextStarted(activity);
		assertEquals(ToDoSubTaskActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(home, open.getLongExtra("todoId", 0));
		quickAction(list, 0, "Edit");
		Intent edit = nextStarted(activity);
		assertEquals(ToDoEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(shop, edit.getLongExtra("todoId", 0));
		shadowOf(list).performItemClick(0);
		assertEquals(shop, nextStarted(activity).getLongExtra("todoId", 0));

		// "Done" toggles: a second use on the same row clears the flag again.
		quickAction(list, 1, "Done");
		assertTrue(ds.getTodo(home).isTodoDone());
		quickAction(list, 1, "Done");
		assertFalse(ds.getTodo(home).isTodoDone());

		// Archiving removes the row under the default filter, so only Shop remains.
		quickAction(list, 1, "Archive");
		assertTrue(ds.getTodo(home).isTodoArchiwum());
		assertEquals(Arrays.asList("Shop"), rows(list));

		// "Delete" asks first. Confirming runs the deletion, which `idle()` lets finish.
		// Afterwards the group and its sub-task links are both gone and the adapter is empty.
		quickAction(list, 0, "Delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(ds.getTodo(shop));
		assertEquals(0, ds.getAllSubTodos(shop, 1, 0).getCount());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void draggingAGroupByItsHandleStoresTheNewOrder() {
		// One, Two, Three are shown newest first as Three, Two, One. Dragging row 0 to position 1
		// gives Two, Three, One.
		ds.insertTodo("One", 0);
		long two = ds.insertTodo("Two", 0);
		ds.insertTodo("Three", 0);
		ToDoListActivity activity = open();
		Screens.drag(list(activity), 0, 1);
		assertEquals(Arrays.asList("Two", "Three", "One"), rows(list(activity)));
		// Destroying the screen and opening a new one shows that the new order was stored, not
		// just held in the adapter.
		controller.pause().stop().destroy();

		activity = open();
		assertEquals(Arrays.asList("Two", "Three", "One"), rows(list(activity)));
		// With Two done and done groups hidden, the visible rows are Three, One. Dragging row 0 to
		// position 2 gives One, Three.
		ds.setDone(two);
		setPreference("visibleList", "0");
		controller.pause().resume();
		Screens.drag(list(activity), 0, 2);
		assertEquals(Arrays.asList("One", "Three"), rows(list(activity)));
	}

	@Test
	public void menuSendsTheListOpensPreferencesAndInfoAndBacksUpAndRestores() throws Exception {
		long shop = ds.insertTodo("Shop", 0);
		ds.insertSubTodo("Milk", 0, shop);
		ds.insertSubTodo("Bread", 0, shop);
		ds.insertTodo("Work", 0);
		ToDoListActivity activity = open();

		// The send item starts a chooser whose `EXTRA_INTENT` carries a plain-text mail. It lists
		// groups in screen order and sub-tasks numbered under their group, newest first: Bread
		// before Milk.
		shadowOf(activity).clickMenuItem(R.id.m_pdf);
		Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", mail.getType());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.matches("To-do list of \\d{4}-\\d\\d-\\d\\d [\\d:]{8}\n1. Work\n2. Shop\n\t2.1. Bread\n\t2.2. Milk\n"));

		shadowOf(activity).clickMenuItem(R.id.m_config);
		Intent prefs = nextStarted(activity);
		assertEquals(AppPreferences.class.getName(), prefs.getComponent().getClassName());
		// The preferences screen is started from the captured intent. Setting its two list
		// preferences there changes what the group list shows after the resume below.
		AppPreferences preferences = Robolectric.buildActivity(AppPreferences.class, prefs).setup().get();
		((ListPreference) preferences.findPreference("visibleList")).setValue("0");
		((ListPreference) preferences.findPreference("sortList")).setValue("1");
		// Shop is done and done groups are now hidden, so only Work is left, and `sortList` at "1"
		// hides `ImageView01`.
		ds.setDone(shop);
		controller.pause().resume();
		assertEquals(Arrays.asList("Work"), rows(list(activity)));
		assertEquals(View.GONE, list(activity).getChildAt(0).findViewById(R.id.ImageView01).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.m_info);
		assertEquals(InfoApp.class.getName(), nextStarted(activity).getComponent().getClassName());

		// A backup writes a file under the external storage directory and shows a toast once the
		// task that `idle()` waits for has finished.
		shadowOf(activity).clickMenuItem(R.id.m_backup);
		idle();
		assertEquals("Export successful!", ShadowToast.getTextOfLatestToast());
		File backups = new File(Environment.getExternalStorageDirectory(), "senseToDo/Backup");
		// Name of the single backup file, kept so it can be renamed below.
		String first = backups.list()[0];
		shadowOf(activity).clickMenuItem(R.id.m_backup_send);
		// The send-backup item opens a dialog listing one entry per backup file.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

		ds.insertTodo("Later", 0);
		// After "Later" is inserted, the first backup is renamed with a "2000_01_01_" prefix
		// before the second backup is taken. The list then holds two files, and the older one,
		// which lacks "Later", can be picked out by that prefix.
		new File(backups, first).renameTo(new File(backups, "2000_01_01_" + first));
		shadowOf(activity).clickMenuItem(R.id.m_backup);
		idle();
		shadowOf(activity).clickMenuItem(R.id.m_backup_send);
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		String attached = mail.getParcelableExtra(Intent.EXTRA_STREAM).toString();
		assertTrue(attached, attached.startsWith("file://") && attached.endsWith("pridevikToDo.db"));

		setPreference("visibleList", "1");
		setPreference("sortList", "0");
		controller.pause().resume();
		// With all groups shown and the default sort, the rows are Later, Work, Shop, newest
		// first.
		assertEquals(Arrays.asList("Later", "Work", "Shop"), rows(list(activity)));
		shadowOf(activity).clickMenuItem(R.id.m_restore);
		AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, restore.getListView().getCount());
		// The dialog's order of entries is not assumed; the loop clicks whichever entry starts
		// with "2000_".
		for (int i = 0; i < 2; i++) {
			if (restore.getListView().getAdapter().getItem(i).toString().startsWith("2000_")) {
				shadowOf(restore).clickOnItem(i);
			}
		}
		idle();
		assertEquals("Restore successful!", ShadowToast.getTextOfLatestToast());
		// Restoring the older backup drops "Later", which was inserted after that backup was
		// taken.
		assertEquals(Arrays.asList("Work", "Shop"), rows(list(activity)));
	}
}
