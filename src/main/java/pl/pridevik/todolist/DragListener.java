/*
 * Callbacks for dragging a list row: start and stop get its view; moves get coordinates.
 */
package pl.pridevik.todolist;

import android.view.View;
import android.widget.ListView;

public interface DragListener {

	void onDrag(int x, int y, ListView listView);

	void onStartDrag(View itemView);

	void onStopDrag(View itemView);

}
