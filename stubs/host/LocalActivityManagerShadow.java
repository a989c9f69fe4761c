// Host stand-in: the part of Android's activity host that runs the activity of each tab. Each
// tab's activity is built by Robolectric, kept per tab id with its controller, and embedded like on
// a device (its window lives in the parent's, so it has no title bar of its own). As on a device,
// the launcher's lifecycle reaches the tabs: switching pauses the tab left and resumes the one
// chosen, the launcher's pause and resume reach the current tab, and its stop and destroy reach all.
package host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	/** The states a tab's activity can be in: stopped, started but paused, and resumed. */
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, ActivityController<? extends Activity>> controllers =
			new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private final Map<String, Integer> states = new HashMap<String, Integer>();
	private String currentId;
	/** The launcher's own state, which the current tab follows. */
	private int launcherState = CREATED;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		if (currentId != null && !currentId.equals(id) && launcherState == RESUMED) {
			moveToState(currentId, STARTED);
		}
		// An id that was started before keeps its activity whatever the new intent is; Android's
		// manager may recreate it instead.
		ActivityController<? extends Activity> controller = controllers.get(id);
		if (controller == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			Class<? extends Activity> cls =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(cls, intent);
			controller.get().getWindow().setContainer(parent.getWindow());
			controller.create().start().postCreate(null);
			controllers.put(id, controller);
			states.put(id, STARTED);
			if (launcherState == RESUMED) moveToState(id, RESUMED);
		} else {
			moveToState(id, launcherState);
		}
		currentId = id;
		return controller.get().getWindow();
	}

	private void moveToState(String id, int target) {
		ActivityController<? extends Activity> controller = controllers.get(id);
		int state = states.get(id);
		if (state == target) return;
		if (state == CREATED) controller.restart();
		if (state == RESUMED) controller.pause();
		if (target == RESUMED) controller.resume();
		if (target == CREATED) controller.stop();
		states.put(id, target);
	}

	@Implementation
	protected void dispatchResume() {
		launcherState = RESUMED;
		if (currentId != null) moveToState(currentId, RESUMED);
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		launcherState = STARTED;
		if (currentId != null) moveToState(currentId, STARTED);
	}

	@Implementation
	protected void dispatchStop() {
		launcherState = CREATED;
		for (String id : controllers.keySet()) moveToState(id, CREATED);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		dispatchStop();
		for (ActivityController<? extends Activity> controller : controllers.values()) controller.destroy();
		controllers.clear();
		states.clear();
		currentId = null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(currentId);
	}

	@Implementation
	protected Activity getActivity(String id) {
		return controllers.containsKey(id) ? controllers.get(id).get() : null;
	}
}
