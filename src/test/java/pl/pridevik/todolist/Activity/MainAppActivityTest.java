/*
 * Robolectric tests of the tabbed launcher: its two tabs, the activities they host, their colours
 * and the service it starts. They also check that a change made on a full screen opened from one
 * tab, or made in the other tab, shows up once the user comes back or switches tabs. Each test
 * seeds rows through ds before building the launcher so the lists load that data. Tests that use
 * tab or over must first assign launcher.
 */
package pl.pridevik.todolist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.pridevik.todolist.Screens.nextStarted;
import static pl.pridevik.todolist.Screens.quickAction;
import static pl.pridevik.todolist.Screens.row;
import static pl.pridevik.todolist.Screens.rows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;
import pl.pridevik.todolist.Service.ServiceCommunicator;

@RunWith(RobolectricTestRunner.class)
public class MainAppActivityTest {

	/**
	 * Direct handle on the app's database, opened before and closed after each test, used to seed
	 * tasks and read results back.
	 */
	private ToDoListDataSource ds;
	private ActivityController<MainAppActivity> launcher;

	@Before
	public void setUp() {
		ds = new ToDoListDataSource(RuntimeEnvironment.getApplication());
		ds.open();
	}

	@After
	public void tearDown() {
		ds.close();
	}

	/**
	 * Switching tabs makes the hosted activity of that tab the local activity manager's current
	 * one, which is then returned; index 0 is the Tasks tab and index 1 the groups tab.
	 */
	private Activity tab(int index) {
		launcher.get().getTabHost().setCurrentTab(index);
		return launcher.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Opens a full screen over the launcher, lets the user act on it, and goes Back, as Android does. */
	private <T extends Activity> void over(Intent intent, Class<T> screenClass, Consumer<T> action) {
		// Mirrors a real screen change: the launcher pauses, the new screen starts through resume,
		// then the launcher stops. On return the screen pauses before the launcher restarts and
		// resumes, and the screen is stopped and destroyed only afterwards, so whatever the
		// launcher does on restart and resume runs after the user's change.
		launcher.pause();
		ActivityController<T> screen = Robolectric.buildActivity(screenClass, intent).setup();
		launcher.stop();
		action.accept(screen.get());
		screen.pause();
		launcher.restart().resume();
		screen.stop().destroy();
	}

	@Test
	public void launcherShowsTasksAndGroupsTabsAndStartsTheService() {
		MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
		TabHost tabs = activity.getTabHost();

		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals("Tasks", tabs.getCurrentTabTag());
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof ToDoSubTaskActivity);
		// The selected tab carries the highlight colour and the other tab is opaque black;
		// switching tabs below moves the highlight.
		assertEquals(0xFFEE9A00, ((ColorDrawable) tabs.getTabWidget().getChildAt(0).getBackground()).getColor());
		assertEquals(0xFF000000, ((ColorDrawable) tabs.getTabWidget().getChildAt(1).getBackground()).getColor());

		tabs.setCurrentTab(1);
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof ToDoListActivity);
		assertEquals(0xFFEE9A00, ((ColorDrawable) tabs.getTabWidget().getChildAt(1).getBackground()).getColor());

		assertEquals(ServiceCommunicator.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void preferencesChosenFromTheGroupsTabApplyWhenTheUserComesBack() {
		// One done task and one open task, so the visibility preference has something to hide; the
		// list first shows the open task above the done one.
		ds.setDone(ds.insertTodo("Done", 0));
		ds.insertTodo("Open", 0);
		launcher = Robolectric.buildActivity(MainAppActivity.class).setup();
		ToDoListActivity groups = (ToDoListActivity) tab(1);
		assertEquals(Arrays.asList("Open", "Done"), rows(groups.getListView()));

		shadowOf(groups).clickMenuItem(R.id.m_config);
		over(nextStarted(groups), AppPreferences.class,
				preferences -> ((ListPreference) preferences.findPreference("visibleList")).setValue("0"));
		// With visibleList set to "0" only the open task is listed, and the header text changes to
		// match.
		assertEquals(Arrays.asList("Open"), rows(groups.getListView()));
		assertEquals("Active tasks", ((TextView) groups.findViewById(R.id.tvTop)).getText().toString());
	}

	@Test
	public void aTaskAddedOrDoneInOneTabShowsInTheOtherAfterSwitchingToIt() {
		ds.insertSubTodo("Milk", 0, ds.insertTodo("Shop", 0));
		launcher = Robolectric.buildActivity(MainAppActivity.class).setup();
		ToDoSubTaskActivity tasks = (ToDoSubTaskActivity) launcher.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(Arrays.asList("Milk"), rows(tasks.getListView()));

		ToDoListActivity groups = (ToDoListActivity) tab(1);
		quickAction(groups.getListView(), 0, "Open");
		over(nextStarted(groups), ToDoSubTaskActivity.class, group -> {
			group.findViewById(R.id.btnAddNewSubTask).performClick();
			((TextView) group.findViewById(R.id.etNewTodo)).setText("Bread");
			group.findViewById(R.id.btnSave).performClick();
		});
		// Same instance, so the Tasks tab kept its activity across the switch and refreshed its
		// list instead of being recreated; the new task is listed above the existing one.
		assertSame(tasks, tab(0));
		assertEquals(Arrays.asList("Bread", "Milk"), rows(tasks.getListView()));

		quickAction(tasks.getListView(), 0, "Done");
		tab(1);
		// Marking the only task in the Tasks tab done leaves one of the group's two subtasks open,
		// and the groups row shows this once its tab is current again.
		assertEquals("1/2 not done/all",
				((TextView) row(groups.getListView(), 0).findViewById(R.id.tvSubTaskCountInfo)).getText().toString());
	}
}
