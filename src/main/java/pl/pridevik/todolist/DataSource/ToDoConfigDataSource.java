package pl.pridevik.todolist.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.pridevik.todolist.DataBaseObj.ToDoConfigDB;

import static pl.pridevik.todolist.DataSource.DatabaseHelper.CONFIG_COLUMN_CALENDAR_ID;
import static pl.pridevik.todolist.DataSource.DatabaseHelper.CONFIG_COLUMN_ID;
import static pl.pridevik.todolist.DataSource.DatabaseHelper.CONFIG_COLUMN_LAST_SYNC_TASK;
import static pl.pridevik.todolist.DataSource.DatabaseHelper.CONFIG_COLUMN_USE_CALENDAR;
import static pl.pridevik.todolist.DataSource.DatabaseHelper.CONFIG_COLUMN_VISIBLE_TASK;
import static pl.pridevik.todolist.DataSource.DatabaseHelper.DB_CONFIG_TABLE;

public class ToDoConfigDataSource {

    // Database fields
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    /**
     * Projection for getConfig; it leaves out the sorting column, which updateConfig does not
     * write either.
     */
    private String[] allColumns = { CONFIG_COLUMN_ID, CONFIG_COLUMN_CALENDAR_ID,
            CONFIG_COLUMN_VISIBLE_TASK, CONFIG_COLUMN_LAST_SYNC_TASK, CONFIG_COLUMN_USE_CALENDAR };

    public ToDoConfigDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);

    }

    /**
     * Prefers a writable handle and falls back to a read-only one if opening for writing throws
     * SQLException; write-ahead logging is switched on after either path.
     */
    public void open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();

        } catch (SQLException e) {
            db = dbHelper.getReadableDatabase();
        }
        db.enableWriteAheadLogging();
    }

    /**
     * Closes the database the helper opened; db keeps the old handle, so open must run again
     * before further queries.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Queries all rows without a filter and converts only the first; returns null when the table
     * is empty. A stored calendar flag above 0 becomes true. If the sync text does not match
     * "yyyy-MM-dd HH:mm:ss", the parse error is printed and the time falls back to the moment of
     * this call.
     */
    public ToDoConfigDB getConfig() {
        Cursor cursor =
                db.query(DB_CONFIG_TABLE, allColumns, null, null, null, null, null);

        ToDoConfigDB todoConfig = null;
        if (cursor != null && cursor.moveToFirst()) {
            long    id = cursor.getLong(cursor.getColumnIndex(CONFIG_COLUMN_ID)),
                    calendar_id = cursor.getLong(cursor.getColumnIndex(CONFIG_COLUMN_CALENDAR_ID));
            boolean use_caledar;
            if (cursor.getInt(cursor.getColumnIndex(CONFIG_COLUMN_USE_CALENDAR)) > 0)
                use_caledar = true;
            else use_caledar = false;
            int visible_task = cursor.getInt(cursor.getColumnIndex(CONFIG_COLUMN_VISIBLE_TASK));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date last_sync_task = new Date();
            try {
                last_sync_task = dateFormat.parse(cursor.getString(
                                                        cursor.getColumnIndex(CONFIG_COLUMN_LAST_SYNC_TASK)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            todoConfig = new ToDoConfigDB(id, visible_task, calendar_id, last_sync_task, use_caledar);
        }
        if (cursor != null) cursor.close();

        return todoConfig;
    }

    /**
     * Unpacks the object's getters into the field-wise overload, so both paths write the same
     * columns.
     */
    public boolean updateConfig(ToDoConfigDB todoConfig) {
        long    id          = todoConfig.getTodoConfigId();
        boolean use_caledar = todoConfig.isTodoConfigUseCalendar();
        long    calendar_id = todoConfig.getTodoConfigCalendarId();
        int visible_task    = todoConfig.getTodoConfigVisibleTask();
        Date last_sync_task = todoConfig.getTodoConfigLastSynchronize();

        return updateConfig(id, visible_task, calendar_id, last_sync_task, use_caledar);
    }

    /**
     * Maps the flag to 1 or 0 and formats the sync time with the pattern getConfig parses, so a
     * saved time reads back to the second. Returns true when a row with that id changed, false
     * when none matched.
     */
    public boolean updateConfig(long id, int _visible_task, long _calendar_id, Date _last_sync_task, boolean _use_calendar) {
        String    where = CONFIG_COLUMN_ID + "=" + id;
        ContentValues updateTodoValues = new ContentValues();
        int use_calendar = 0;
        if(_use_calendar) use_calendar = 1;
        else              use_calendar = 0;

        updateTodoValues.put(CONFIG_COLUMN_USE_CALENDAR, use_calendar);
        updateTodoValues.put(CONFIG_COLUMN_VISIBLE_TASK, _visible_task);
        updateTodoValues.put(CONFIG_COLUMN_CALENDAR_ID, _calendar_id);
        updateTodoValues.put(CONFIG_COLUMN_LAST_SYNC_TASK,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_last_sync_task));

        return db.update(DB_CONFIG_TABLE, updateTodoValues, where, null) > 0;
    }
}
