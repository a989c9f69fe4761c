// Host stand-in: the part of Android's activity host that starts the activity of a tab. Each tab's
// activity is built and resumed by Robolectric, kept per tab id, and embedded like on a device
// (its window lives in the parent's, so it has no title bar of its own).
package host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity activity = activities.get(id);
		if (activity == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			Class<? extends Activity> cls =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			controller.get().getWindow().setContainer(parent.getWindow());
			activity = controller.create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		currentId = id;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return activities.get(currentId);
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
