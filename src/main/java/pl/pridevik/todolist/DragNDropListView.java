package pl.pridevik.todolist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged by their handle (attribute draggerId). The drag listener
 * follows the finger; a release reports a drop, or a removal when the finger left the list
 * sideways. Any other touch is handled as in a plain ListView.
 */
public class DragNDropListView extends ListView {

	private DragListener dragListener;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private int draggerId;
	private boolean dragMode = false;
	private int startPosition;
	private View dragView;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without a draggerId attribute the id read is 0, and startDrag then never begins a drag.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.draggerId });
		draggerId = a.getResourceId(0, 0);
		a.recycle();
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void removeDragListener() {
		dragListener = null;
	}

	public void removeDropListener() {
		dropListener = null;
	}

	public void removeRemoveListener() {
		removeListener = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getActionMasked();
		// A down on a handle is consumed here, so ListView never sees it and cannot begin a scroll
		// or row click from it.
		if (action == MotionEvent.ACTION_DOWN && startDrag(x, y)) {
			return true;
		}
		// Outside a drag every event, including the down that missed a handle, goes to ListView
		// unchanged.
		if (!dragMode) {
			return super.onTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (dragListener != null) dragListener.onDrag(x, y, this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragMode = false;
			if (dragListener != null) dragListener.onStopDrag(dragView);
			// Only the horizontal position decides removal: a release left of 0 or right of the
			// width removes, whatever y is.
			if (x < 0 || x > getWidth()) {
				if (removeListener != null) removeListener.onRemove(startPosition);
			} else if (dropListener != null) {
				int end = pointToPosition(x, y);
				// A release over no row, e.g. below the last one, drops at getCount() - 1, which
				// is 4 for five rows.
				dropListener.onDrop(startPosition, end == INVALID_POSITION ? getCount() - 1 : end);
			}
			break;
		}
		return true;
	}

	/** Starts a drag when the touch lands on a visible drag handle of a row. */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || draggerId == 0) return false;
		// pointToPosition gives an adapter position; subtracting the first visible position turns
		// it into a child index.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(draggerId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
		Rect r = new Rect();
		handle.getHitRect(r);
		// The hit rect is relative to the handle's parent, so it is moved into list coordinates
		// before testing the touch point.
		offsetDescendantRectToMyCoords((View) handle.getParent(), r);
		if (!r.contains(x, y)) return false;
		dragMode = true;
		startPosition = position;
		dragView = row;
		if (dragListener != null) dragListener.onStartDrag(row);
		return true;
	}
}
