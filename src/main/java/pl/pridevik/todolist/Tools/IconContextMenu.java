/*
 * Collects titles, icons and action tags in three parallel lists and wraps them in an AlertDialog
 * list whose adapter builds each row from those lists on demand. Tapping a row passes that row's
 * action tag, not its position, to the click handler. Cancelling the dialog removes the Activity's
 * managed dialog registered under the id given to the constructor. The lists share indexes, so
 * addItem must grow all three together.
 */
package pl.pridevik.todolist.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu dialog whose rows show an icon beside a title; a tap reports the row's action id.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private Activity parentActivity;
	private int dialogId;
	/**
	 * Index i of titles, icons and actions describes the same row, because addItem appends to all
	 * three in one call.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<Drawable> icons = new ArrayList<Drawable>();
	private List<Integer> actions = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		this.parentActivity = parent;
		this.dialogId = id;
	}

	public void addItem(Resources res, int titleResId, int iconResId, int actionTag) {
		titles.add(res.getString(titleResId));
		icons.add(res.getDrawable(iconResId));
		actions.add(actionTag);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return titles.size();
			}

			public Object getItem(int position) {
				return titles.get(position);
			}

			public long getItemId(int position) {
				return actions.get(position);
			}

			// Builds a fresh TextView on every call and ignores convertView. Padding is ten
			// density-independent pixels converted to pixels, so a density of 2.0 gives 20 px. The
			// icon sits to the left of the title.
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = new TextView(parentActivity);
				float scale = parentActivity.getResources().getDisplayMetrics().density;
				int pad = (int) (10 * scale);
				row.setPadding(pad, pad, pad, pad);
				row.setCompoundDrawablePadding(pad);
				row.setTextSize(18);
				row.setText(titles.get(position));
				row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
				return row;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(menuTitle);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (clickHandler != null) {
					clickHandler.onClick(actions.get(which));
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// removeDialog drops the Activity's cached dialog for this id, so the next
				// showDialog for it builds a new one.
				parentActivity.removeDialog(dialogId);
			}
		});
		return builder.create();
	}
}
