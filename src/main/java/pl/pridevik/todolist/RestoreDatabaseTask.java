package pl.pridevik.todolist;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import pl.pridevik.todolist.Activity.ToDoListActivity;

/**
 * Copies a chosen backup file over the app's SQLite file, reporting the result in a toast, and
 * reloads the list that started it after a successful copy.
 */
public class RestoreDatabaseTask extends AsyncTask<String, Void, Boolean> {

	private ToDoListActivity mList;
	private String restoreFile;

	public RestoreDatabaseTask(ToDoListActivity list, String file) {
		mList = list;
		restoreFile = file;
	}

	/**
	 * The arguments given to execute are ignored; the file comes from the constructor and
	 * overwrites the file at the app's database path.
	 */
	protected Boolean doInBackground(final String... args) {
		try {
			ExportDatabaseFileTask.copyFile(new File(restoreFile), mList.getDatabasePath("pridevikToDo.db"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	protected void onPostExecute(final Boolean success) {
		if (success) {
			Toast.makeText(mList, "Restore successful!", Toast.LENGTH_SHORT).show();
			// The list reloads only after a copy that threw no IOException.
			mList.RefreshActivitry();
		} else {
			Toast.makeText(mList, "Restore failed", Toast.LENGTH_SHORT).show();
		}
	}
}
