package pl.pridevik.todolist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What the screen tests do as a user: taps, long presses, drags, and reading the shown rows. */
public final class Screens {

	private Screens() {
	}

	public static void idle() {
		// Runs what is queued on the main looper, such as list layout and posted clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	/** Descriptions of the rows the list shows, top to bottom. */
	public static List<String> rows(ListView list) {
		idle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only attached children are read, so rows scrolled out of view are missing.
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTodoOpis)).getText().toString());
		}
		return texts;
	}

	public static View row(ListView list, int position) {
		idle();
		// Children are indexed from the first visible position, not from the adapter's start.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Long-presses a row and taps the quick action with that title. */
	public static void quickAction(ListView list, int position, String title) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View item = tracks.getChildAt(i);
			if (((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no quick action " + title);
	}

	/** Drags a row by its handle onto another row and lets go, as a finger would. */
	public static void drag(ListView list, int from, int to) {
		View handle = row(list, from).findViewById(R.id.ImageView01);
		// Horizontal middle of the drag handle, so the touch lands on it and not on the row's
		// text.
		int x = handle.getLeft() + handle.getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		// All four events share one down time so they form a single gesture; the first move stays
		// at the start point before going to the target.
		touch(list, MotionEvent.ACTION_DOWN, t, x, rowMiddle(list, from));
		touch(list, MotionEvent.ACTION_MOVE, t, x, rowMiddle(list, from));
		touch(list, MotionEvent.ACTION_MOVE, t, x, rowMiddle(list, to));
		touch(list, MotionEvent.ACTION_UP, t, x, rowMiddle(list, to));
		idle();
	}

	/** Rows are all one height, so a position past the last row lies below the list's rows. */
	private static int rowMiddle(ListView list, int position) {
		View row = row(list, list.getFirstVisiblePosition());
		// For example, with the top row at 0, rows 100 px high and position 2, this gives 0 + 200
		// + 50 = 250.
		return row.getTop() + row.getHeight() * (position - list.getFirstVisiblePosition()) + row.getHeight() / 2;
	}

	private static void touch(ListView list, int action, long downTime, int x, int y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
