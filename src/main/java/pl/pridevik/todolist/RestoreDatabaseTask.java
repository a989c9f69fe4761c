package pl.pridevik.todolist;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Copies a chosen backup file over the app's SQLite file, reporting the result in a toast.
 */
public class RestoreDatabaseTask extends AsyncTask<String, Void, Boolean> {

	private Context mContext;
	private String restoreFile;

	public RestoreDatabaseTask(Context ctx, String file) {
		mContext = ctx;
		restoreFile = file;
	}

	protected Boolean doInBackground(final String... args) {
		try {
			ExportDatabaseFileTask.copyFile(new File(restoreFile), mContext.getDatabasePath("pridevikToDo.db"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	protected void onPostExecute(final Boolean success) {
		if (success) {
			Toast.makeText(mContext, "Restore successful!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "Restore failed", Toast.LENGTH_SHORT).show();
		}
	}
}
