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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;
import pl.pridevik.todolist.Screens;

/** A group's sub-task list, and the Tasks tab (the same screen with todoId -1). */
@RunWith(RobolectricTestRunner.class)
public class ToDoSubTaskActivityTest {

	private ToDoListDataSource ds;
	/**
	 * Points at the screen from the most recent `open()`; a later `open()` replaces it, so keep
	 * the old controller first if it is still needed.
	 */
	private ActivityController<ToDoSubTaskActivity> controller;

	@Before
	public void setUp() {
		ds = new ToDoListDataSource(RuntimeEnvironment.getApplication());
		ds.open();
	}

	@After
	public void tearDown() {
		ds.close();
	}

	private ToDoSubTaskActivity open(long todoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToDoSubTaskActivity.class);
		intent.putExtra("todoId", todoId);
		controller = Robolectric.buildActivity(ToDoSubTaskActivity.class, intent).setup();
		return controller.get();
	}

	private String text(ToDoSubTaskActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void panelShowsTheGroupAndTheListItsSubTasksFilteredAndBackCloses() throws Exception {
		// Shop gets a creation date and three sub-tasks: Milk open, Bread done and Eggs archived.
		// "Elsewhere" belongs to Work and must not appear in Shop's list.
		long shop = ds.insertTodo("Shop", 0);
		TodoListDB group = ds.getTodo(shop);
		group.setTodoData(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-02 10:15"));
		ds.updateTodo(group);
		ds.insertSubTodo("Milk", 0, shop);
		ds.setDone(ds.insertSubTodo("Bread", 0, shop));
		ds.setArchive(ds.insertSubTodo("Eggs", 0, shop));
		ds.insertSubTodo("Elsewhere", 0, ds.insertTodo("Work", 0));

		ToDoSubTaskActivity activity = open(shop);
		assertEquals("Shop", text(activity, R.id.tvSubTodoOpis));
		// The panel shows the group's creation date in the same pattern it was parsed from here.
		assertEquals("2030-01-02 10:15", text(activity, R.id.tvData));
		// Newest first, with Eggs hidden as archived: Bread, then Milk.
		assertEquals(Arrays.asList("Bread", "Milk"), rows(activity.getListView()));
		assertEquals("All tasks", text(activity, R.id.tvTop));

		// The value "0" keeps only open sub-tasks (Milk); "2" keeps only archived ones (Eggs).
		setPreference("visibleList", "0");
		controller.pause().resume();
		assertEquals(Arrays.asList("Milk"), rows(activity.getListView()));
		setPreference("visibleList", "2");
		controller.pause().resume();
		assertEquals(Arrays.asList("Eggs"), rows(activity.getListView()));

		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addLinksTheSubTaskToTheGroupAndOpensItsEditForm() {
		long shop = ds.insertTodo("Shop", 0);
		ToDoSubTaskActivity activity = open(shop);
		TextView entry = (TextView) activity.findViewById(R.id.etNewTodo);
		activity.findViewById(R.id.btnAddNewSubTask).performClick();
		// An empty save sets the field error and links nothing to the group.
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("Type a description first", entry.getError().toString());
		assertEquals(0, ds.getCountAllSubTask(shop));

		entry.setText("Milk");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(Arrays.asList("Milk"), rows(activity.getListView()));
		Intent edit = nextStarted(activity);
		assertEquals(ToDoEditActivity.class.getName(), edit.getComponent().getClassName());
		// The saved sub-task is linked to Shop, and the edit form is started for its id.
		assertTrue(ds.getAssignTask(shop, edit.getLongExtra("todoId", 0)));

		activity.findViewById(R.id.btnAddNewSubTask).performClick();
		activity.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, entry.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llControlButtons).getVisibility());
	}

	@Test
	public void quickActionsAssignDoneArchiveDeleteAndTapEdit() {
		long shop = ds.insertTodo("Shop", 0);
		long work = ds.insertTodo("Work", 0);
		// Milk is inserted after Bread, so row 0 is Milk and row 1 is Bread.
		long bread = ds.insertSubTodo("Bread", 0, shop);
		long milk = ds.insertSubTodo("Milk", 0, shop);
		ToDoSubTaskActivity activity = open(shop);
		ListView list = activity.getListView();

		shadowOf(list).performItemClick(0);
		assertEquals(milk, nextStarted(activity).getLongExtra("todoId", 0));
		quickAction(list, 1, "Edit");
		assertEquals(bread, nextStarted(activity).getLongExtra("todoId", 0));

		// The assign dialog is a multiple-choice list of groups, with Work at 0 and Shop at 1.
		// Groups the task already belongs to are checked. Clicking an item toggles its link, so
		// Milk is first added to Work and then removed from Shop.
		quickAction(list, 0, "Assign");
		AlertDialog assign = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Work", assign.getListView().getAdapter().getItem(0));
		assertTrue(assign.getListView().isItemChecked(1));
		assertFalse(assign.getListView().isItemChecked(0));
		shadowOf(assign).clickOnItem(0);
		assertTrue(ds.getAssignTask(work, milk));
		assertEquals(1, ds.getAllSubTodos(work, 1, 0).getCount());
		shadowOf(assign).clickOnItem(1);
		assertFalse(ds.getAssignTask(shop, milk));
		assign.cancel();
		// Bread's dialog shows only Shop checked, so the clicks above changed only Milk's links.
		quickAction(list, 1, "Assign");
		assign = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(assign.getListView().isItemChecked(1));
		assertFalse(assign.getListView().isItemChecked(0));
		assign.cancel();
		controller.pause().resume();
		// After the resume, Milk no longer belongs to Shop and only Bread is listed.
		assertEquals(Arrays.asList("Bread"), rows(list));

		quickAction(list, 0, "Done");
		assertTrue(ds.getTodo(bread).isTodoDone());
		quickAction(list, 0, "Archive");
		assertTrue(ds.getTodo(bread).isTodoArchiwum());
		// Archiving hides Bread under the default filter, leaving the list empty.
		assertEquals(0, list.getAdapter().getCount());

		// Keeps Shop's controller, since `open(work)` below replaces `controller`; it is destroyed
		// at the end of the test.
		ActivityController<ToDoSubTaskActivity> workList = controller;
		activity = open(work);
		quickAction(activity.getListView(), 0, "Delete");
		// Confirming the delete dialog removes Milk itself, not just its link to Work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(ds.getTodo(milk));
		assertEquals(0, ds.getCountAllSubTask(work));
		workList.pause().stop().destroy();
	}

	@Test
	public void draggingReordersTheSubTasksAndMenuSendsAndDeletesAll() {
		long shop = ds.insertTodo("Shop", 0);
		ds.insertSubTodo("Milk", 0, shop);
		ds.insertSubTodo("Bread", 0, shop);
		ds.insertSubTodo("Eggs", 0, shop);
		ToDoSubTaskActivity activity = open(shop);
		// Milk, Bread, Eggs are shown newest first as Eggs, Bread, Milk. Dragging row 0 to
		// position 1 gives Bread, Eggs, Milk, and reopening the screen shows the same stored
		// order.
		Screens.drag(activity.getListView(), 0, 1);
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk"), rows(activity.getListView()));
		controller.pause().stop().destroy();
		activity = open(shop);
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk"), rows(activity.getListView()));

		shadowOf(activity).clickMenuItem(R.id.m_pdf);
		Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", mail.getType());
		// The mailed text numbers the sub-tasks in their shown order.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("To-do list of \\d{4}-\\d\\d-\\d\\d [\\d:]{8}\n1. Bread\n2. Eggs\n3. Milk\n"));

		// The delete-all item clears every sub-task link of the group; the test then checks the
		// toast text, the empty adapter and the zero count.
		shadowOf(activity).clickMenuItem(R.id.m_dellAll);
		assertEquals("Delete the task?", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.getListView().getAdapter().getCount());
		assertEquals(0, ds.getCountAllSubTask(shop));
	}

	@Test
	public void tasksTabListsEveryTaskWithAParentWithoutTheGroupPanel() {
		long shop = ds.insertTodo("Shop", 0);
		ds.insertSubTodo("Milk", 0, shop);
		ds.insertSubTodo("Report", 0, ds.insertTodo("Work", 0));
		// With -1, the group panel and back button are hidden and the add button is as wide as the
		// display.
		ToDoSubTaskActivity activity = open(-1);
		assertEquals(View.GONE, activity.findViewById(R.id.llPanelGroup).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnBack).getVisibility());
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.findViewById(R.id.btnAddNewSubTask).getLayoutParams().width);
		// Both sub-tasks are listed whatever their group, newest first.
		assertEquals(Arrays.asList("Report", "Milk"), rows(activity.getListView()));

		activity.findViewById(R.id.btnAddNewSubTask).performClick();
		((TextView) activity.findViewById(R.id.etNewTodo)).setText("Call mum");
		activity.findViewById(R.id.btnSave).performClick();
		// A task added here appears at the top of the list.
		assertEquals(Arrays.asList("Call mum", "Report", "Milk"), rows(activity.getListView()));

		// Dragging row 2 (Milk) to position 1 gives Call mum, Milk, Report.
		Screens.drag(activity.getListView(), 2, 1);
		assertEquals(Arrays.asList("Call mum", "Milk", "Report"), rows(activity.getListView()));
		// Marking a task done keeps its place in the list.
		quickAction(activity.getListView(), 0, "Done");
		assertEquals(Arrays.asList("Call mum", "Milk", "Report"), rows(activity.getListView()));

		setPreference("sortList", "1");
		controller.pause().resume();
		assertEquals(View.GONE, Screens.row(activity.getListView(), 0).findViewById(R.id.ImageView01).getVisibility());
	}
}
