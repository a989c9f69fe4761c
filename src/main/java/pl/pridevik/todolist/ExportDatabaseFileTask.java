/*
 * Copies the app's SQLite database file into a timestamped backup on external storage as an
 * AsyncTask. onPreExecute shows a progress dialog, and doInBackground does the copy off the UI
 * thread and returns whether it worked. onPostExecute then dismisses the dialog and shows a
 * success or failure toast.
 */
package pl.pridevik.todolist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> { 
	 
    protected Context mContext; 
     
    private ProgressDialog dialog;
    
    public ExportDatabaseFileTask(Context ctx) {
        mContext = ctx; 
        // Built here so onPreExecute and onPostExecute show and dismiss the same dialog instance.
        dialog = new ProgressDialog(mContext);
    }
 
    protected void onPreExecute() { 
			dialog.setMessage("Exporting database...");
            dialog.show();
    } 
 
    // automatically done on worker thread (separate from UI thread) 
    protected Boolean doInBackground(final String... args) { 
        File dbFile = mContext.getDatabasePath("pridevikToDo.db"); 
        File exportDir = 
                new File(Environment.getExternalStorageDirectory() + 
                "/senseToDo/Backup/", ""); 
        if (!exportDir.exists()) { 
            exportDir.mkdirs(); 
        }
        
        //---toma data i ora---------------------
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_");
		String data = dateFormat.format(Calendar.getInstance().getTime());
		
		
        // The name is the formatted time with underscores throughout, followed by the database
        // file name, so each export gets its own file down to the second.
        File file = new File(exportDir, data+ dbFile.getName()); 
        try { 
            file.createNewFile(); 
            this.copyFile(dbFile, file); 
            return true; 
        } catch (IOException e) { 
            return false; 
        } 
        
    }
 
    // can use UI thread here 
    protected void onPostExecute(final Boolean success) { 
        if (dialog.isShowing()) { 
            dialog.dismiss(); 
        } 
            if (success) { 
                Toast.makeText(mContext, "Export successful!", 
                        Toast.LENGTH_SHORT).show(); 
            } else { 
                Toast.makeText(mContext, "Export failed", Toast.LENGTH_SHORT).show(); 
            } 
    } 
 
     
    static void copyFile(File src, File dst) throws IOException { 
        FileChannel inChannel = new FileInputStream(src).getChannel(); 
        FileChannel outChannel = null; 
        try { 
            outChannel = new FileOutputStream(dst).getChannel(); 
            // Copies from position 0 for the source's full size; FileOutputStream has already
            // truncated an existing destination.
            inChannel.transferTo(0, inChannel.size(), outChannel); 
        } finally { 
            // The finally closes whichever channels were opened, including the input when opening
            // the output fails.
            if (inChannel != null) 
                inChannel.close(); 
            if (outChannel != null) 
                outChannel.close(); 
        } 
    } 
}
