package pl.pridevik.todolist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.pridevik.todolist.Service.ServiceCommunicator;

@RunWith(RobolectricTestRunner.class)
public class MainAppActivityTest {

	@Test
	public void launcherShowsTasksAndGroupsTabsAndStartsTheService() {
		MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
		TabHost tabs = activity.getTabHost();

		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals("Tasks", tabs.getCurrentTabTag());
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof ToDoSubTaskActivity);
		assertEquals(0xFFEE9A00, ((ColorDrawable) tabs.getTabWidget().getChildAt(0).getBackground()).getColor());
		assertEquals(0xFF000000, ((ColorDrawable) tabs.getTabWidget().getChildAt(1).getBackground()).getColor());

		tabs.setCurrentTab(1);
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof ToDoListActivity);
		assertEquals(0xFFEE9A00, ((ColorDrawable) tabs.getTabWidget().getChildAt(1).getBackground()).getColor());

		assertEquals(ServiceCommunicator.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
