/*
 * Builds a popup from the quickaction layout and appends one inflated row per added ActionItem to
 * its tracks container, then shows it below an anchor view. Each row records its zero-based
 * position when it is added, so positions follow insertion order. Clicking a row notifies the
 * listener, if one is set, and dismisses the popup either way.
 */
package pl.pridevik.todolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup with a row of action items, shown at a long-pressed list row. A tap on an item reports
 * its position and action id to the listener and closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private PopupWindow window;
	private ViewGroup tracks;
	private int itemCount = 0;
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		View root = LayoutInflater.from(context).inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		// The last argument makes the popup focusable, so it takes focus while it is shown.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		View item = LayoutInflater.from(context).inflate(R.layout.action_item, tracks, false);
		((ImageView) item.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		// Post-increment: the first item gets position 0, the second 1, and so on, and this row's
		// click handler keeps the value captured here.
		final int pos = itemCount++;
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				window.dismiss();
			}
		});
		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
