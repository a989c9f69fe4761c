/*
 * Defines and manages the SQLite schema of the to-do app: four tables (tasks, a settings table
 * seeded with one row, a task-to-subtask link table and a task-to-contact link table), each built
 * from column-name and column-type constants that other classes import to write queries.
 * SQLiteOpenHelper calls onCreate when no database file exists, which creates all tables and seeds
 * the settings row. It calls onUpgrade when the stored version is below DB_VERSION, which applies
 * the change steps the old file still lacks. The constructor also makes a folder under external
 * storage.
 */
package pl.pridevik.todolist.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DEBUG_TAG = "SqLiteDBSample";

    /**
     * Both values go to SQLiteOpenHelper; raising DB_VERSION makes it call onUpgrade on existing
     * installs, so each schema change needs a matching step there.
     */
    private static final String DB_NAME = "pridevikToDo.db";
    private static final int DB_VERSION = 5;

    // TO-DO table
    public static final String DB_TODO_TABLE = "t_todo";

    public static final String COLUMN_ID = "TODO_AID";
    public static final String COLUMN_TODO_ID = "TODO_TODO_AID";
    public static final String COLUMN_LP = "TODO_LP";
    public static final String COLUMN_DATA = "TODO_DATE";
    public static final String COLUMN_OPIS = "TODO_OPIS";
    public static final String COLUMN_DONE = "TODO_CZY_DONE";
    public static final String COLUMN_ARCHIWUM = "TODO_CZY_ARCHIWUM";
    public static final String COLUMN_PRZYP_DATA = "TODO_PRZYPOMNIJ_DATA";
    public static final String COLUMN_PRZYP_CZAS = "TODO_PRZYPOMNIJ_CZAS";
    public static final String COLUMN_DODANO_NOTIF = "DODANO_NOTIF";
    public static final String COLUMN_DATA_TODO = "TODO_DATA_TODO";
    public static final String COLUMN_CZAS_TODO = "TODO_CZAS_TODO";
    public static final String COLUMN_KALEND_DATA_OD = "TODO_KALENDARZ_DATA_OD";
    public static final String COLUMN_KALEND_CZAS_OD = "TODO_KALENDARZ_CZAS_OD";
    public static final String COLUMN_KALEND_DATA_DO = "TODO_KALENDARZ_DATA_DO";
    public static final String COLUMN_KALEND_CZAS_DO = "TODO_KALENDARZ_CZAS_DO";
    public static final String COLUMN_KALEND_EVENT = "TODO_KALENDARZ_EVENT_ID";

    public static final String OPTIONS_ID   = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String OPTIONS_TODO_ID = "INTEGER";
    public static final String OPTIONS_LP = "INTEGER DEFAULT 0";
    public static final String OPTIONS_DATA = "DATE";
    public static final String OPTIONS_OPIS = "TEXT NOT NULL";
    public static final String OPTIONS_DONE = "INTEGER DEFAULT 0";
    public static final String OPTIONS_ARCHIWUM = "INTEGER DEFAULT 0";
    public static final String OPTIONS_PRZYP_DATA = "DATE";
    public static final String OPTIONS_PRZYP_CZAS = "DATE";
    public static final String OPTIONS_DODANO_NOTIF = "INTEGER DEFAULT 0";
    public static final String OPTIONS_DATA_TODO = "DATE";
    public static final String OPTIONS_CZAS_TODO = "DATE";
    public static final String OPTIONS_KALEND_DATA_OD = "DATE";
    public static final String OPTIONS_KALEND_CZAS_OD = "DATE";
    public static final String OPTIONS_KALEND_DATA_DO = "DATE";
    public static final String OPTIONS_KALEND_CZAS_DO = "DATE";
    public static final String OPTIONS_KALEND_EVENT = "INTEGER";

    /**
     * Run only from onCreate, so only for a new database file; a column added here reaches
     * existing installs only if onUpgrade also adds it, as change4 does for the sorting column.
     */
    private static final String DB_CREATE_TODO_TABLE =
            "CREATE TABLE " + DB_TODO_TABLE + "( " +
                    COLUMN_ID               + " "+ OPTIONS_ID + ", " +
                    COLUMN_TODO_ID          + " " + OPTIONS_TODO_ID + ", " +
                    COLUMN_LP               + " " + OPTIONS_LP + ", " +
                    COLUMN_DATA             + " " + OPTIONS_DATA + ", " +
                    COLUMN_OPIS             + " " + OPTIONS_OPIS + ", " +
                    COLUMN_DONE             + " " + OPTIONS_DONE + ", " +
                    COLUMN_ARCHIWUM         + " " + OPTIONS_ARCHIWUM + ", " +
                    COLUMN_PRZYP_DATA       + " " + OPTIONS_PRZYP_DATA + ", " +
                    COLUMN_PRZYP_CZAS       + " " + OPTIONS_PRZYP_CZAS + ", " +
                    COLUMN_DODANO_NOTIF     + " " + OPTIONS_DODANO_NOTIF + ", " +
                    COLUMN_DATA_TODO        + " " + OPTIONS_DATA_TODO + ", " +
                    COLUMN_CZAS_TODO        + " " + OPTIONS_CZAS_TODO + ", " +
                    COLUMN_KALEND_DATA_OD   + " " + OPTIONS_KALEND_DATA_OD + ", " +
                    COLUMN_KALEND_CZAS_OD   + " " + OPTIONS_KALEND_CZAS_OD + ", " +
                    COLUMN_KALEND_DATA_DO   + " " + OPTIONS_KALEND_DATA_DO + ", " +
                    COLUMN_KALEND_CZAS_DO   + " " + OPTIONS_KALEND_CZAS_DO + ", " +
                    COLUMN_KALEND_EVENT   + " " + OPTIONS_KALEND_EVENT + ");";

    private static final String DROP_TODO_TABLE = "DROP TABLE IF EXISTS " + DB_TODO_TABLE;

    // CONFIG TABLE
    public static final String DB_CONFIG_TABLE = "t_todo_config";

    public static final String CONFIG_COLUMN_ID = "CFG_AID";
    public static final String CONFIG_COLUMN_CALENDAR_ID = "CFG_CALENDAR_ID";
    public static final String CONFIG_COLUMN_VISIBLE_TASK = "CFG_VISIBLE_TASK";
    public static final String CONFIG_COLUMN_LAST_SYNC_TASK = "CFG_LAST_SYNC_TASK";
    public static final String CONFIG_COLUMN_USE_CALENDAR = "CFG_USE_CALENDAR";
    public static final String CONFIG_COLUMN_SORTING = "CFG_SORTING";

    public static final String CONFIG_OPTIONS_ID   = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String CONFIG_OPTIONS_VISIBLE_TASK = "INTEGER DEFAULT 0";
    public static final String CONFIG_OPTIONS_CALENDAR_ID = "INTEGER";
    public static final String CONFIG_OPTIONS_LAST_SYNC_TASK = "DATE";
    public static final String CONFIG_OPTIONS_USE_CALENDAR = "INTEGER DEFAULT 0";
    public static final String CONFIG_OPTIONS_SORTING = "INTEGER DEFAULT 0";


    /**
     * New installs get the sorting column here, while change4 adds it with the same type to older
     * files, so both end with the same schema.
     */
    private static final String DB_CREATE_CONFIG_TABLE =
            "CREATE TABLE " + DB_CONFIG_TABLE + "( " +
                    CONFIG_COLUMN_ID                + " " + CONFIG_OPTIONS_ID + ", "+
                    CONFIG_COLUMN_VISIBLE_TASK      + " " + CONFIG_OPTIONS_VISIBLE_TASK + ", " +
                    CONFIG_COLUMN_CALENDAR_ID       + " " + CONFIG_OPTIONS_CALENDAR_ID + ", " +
                    CONFIG_COLUMN_LAST_SYNC_TASK    + " "+ CONFIG_OPTIONS_LAST_SYNC_TASK + ", " +
                    CONFIG_COLUMN_USE_CALENDAR      + " "+ CONFIG_OPTIONS_USE_CALENDAR + ", " +
                    CONFIG_COLUMN_SORTING           + " "+ CONFIG_OPTIONS_SORTING +");";

    private static final String DROP_CONFIG_TABLE = "DROP TABLE IF EXISTS " + DB_CONFIG_TABLE;

    // TO-DO CROSS TABLE
    public static final String DB_TODO_CROSS_TABLE = "t_todo_todo";

    public static final String TODO_CROSS_COLUMN_ID = "CTD_AID";
    public static final String TODO_CROSS_COLUMN_TODO_ID = "CTD_TODO_AID";
    public static final String TODO_CROSS_COLUMN_SUBTODO_ID = "CTD_TODO_SUB_AID";
    public static final String TODO_CROSS_COLUMN_LP = "CTD_LP";

    public static final String TODO_CROSS_OPTIONS_ID   = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String TODO_CROSS_OPTIONS_TODO_ID = "INTEGER";
    public static final String TODO_CROSS_OPTIONS_SUBTODO_ID = "INTEGER";
    public static final String TODO_CROSS_OPTIONS_LP = "INTEGER";

    /**
     * Links a task id to a subtask id with its own order number; no foreign keys are declared, so
     * SQLite does not check that either id exists.
     */
    private static final String DB_CREATE_TODO_CROSS_TABLE =
            "CREATE TABLE " + DB_TODO_CROSS_TABLE + "( " +
                    TODO_CROSS_COLUMN_ID                + " " + TODO_CROSS_OPTIONS_ID + ", "+
                    TODO_CROSS_COLUMN_TODO_ID           + " " + TODO_CROSS_OPTIONS_TODO_ID + ", " +
                    TODO_CROSS_COLUMN_SUBTODO_ID        + " " + TODO_CROSS_OPTIONS_SUBTODO_ID + ", " +
                    TODO_CROSS_COLUMN_LP                + " "+ TODO_CROSS_OPTIONS_LP +");";

    private static final String DROP_TODO_CROSS_TABLE = "DROP TABLE IF EXISTS " + DB_TODO_CROSS_TABLE;

    // TO-DO CONTACT TABLE
    public static final String DB_TODO_CONTACT_TABLE = "t_todo_contact";

    public static final String TODO_CONTACT_COLUMN_ID = "TCO_AID";
    public static final String TODO_CONTACT_COLUMN_TODO_ID = "TCO_TODO_AID";
    public static final String TODO_CONTACT_COLUMN_CONTACT_ID = "TCO_CONTACT_AID";

    public static final String TODO_CONTACT_OPTIONS_ID   = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String TODO_CONTACT_OPTIONS_TODO_ID = "INTEGER";
    public static final String TODO_CONTACT_OPTIONS_CONTACT_ID = "INTEGER";


    /**
     * Links a task id to a contact id as plain integers, again without constraints.
     */
    private static final String DB_CREATE_TODO_CONTACT_TABLE =
            "CREATE TABLE " + DB_TODO_CONTACT_TABLE + "( " +
                    TODO_CONTACT_COLUMN_ID         + " " + TODO_CONTACT_OPTIONS_ID + ", "+
                    TODO_CONTACT_COLUMN_TODO_ID    + " " + TODO_CONTACT_OPTIONS_TODO_ID + ", " +
                    TODO_CONTACT_COLUMN_CONTACT_ID + " " + TODO_CONTACT_OPTIONS_CONTACT_ID + ");";

    private static final String DROP_TODO_CONTACT_TABLE = "DROP TABLE IF EXISTS " + DB_TODO_CONTACT_TABLE;

    /**
     * Folder created directly under the external storage root by the constructor.
     */
    public static final String APP_DIR_NAME = "senseToDo";

    /**
     * Creating the helper does not open the database; SQLiteOpenHelper defers onCreate or
     * onUpgrade until the first getWritableDatabase or getReadableDatabase call. The folder check
     * runs on every construction and its result is dropped.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        createDirIfNotExists("/" + APP_DIR_NAME);
    }

    /**
     * Table order is free since no table references another; insertDefault must follow the config
     * table creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE_TODO_TABLE);
        db.execSQL(DB_CREATE_CONFIG_TABLE);
        db.execSQL(DB_CREATE_TODO_CROSS_TABLE);
        db.execSQL(DB_CREATE_TODO_CONTACT_TABLE);
        insertDefault(db);
    }

    /**
     * The checks are separate ifs, not else-ifs, so an old file runs every later step in turn:
     * version 1 runs change2, change3 and change4; version 2 runs change3 and change4; version 3
     * runs only change4; version 4 runs none.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion == 1 ) change2(db);
        if(oldVersion <= 2)  change3(db);
        // The sorting column came with version 4, so only older files get it added.
        if(oldVersion < 4)  change4(db);

    }

    public void copyDataBase() {

    }

    public void insertDefault(SQLiteDatabase db) {
        ContentValues newTodoValues = new ContentValues();
        Date date = new Date();
        newTodoValues.put(CONFIG_COLUMN_LAST_SYNC_TASK,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        newTodoValues.put(CONFIG_COLUMN_USE_CALENDAR, 0);
        db.insert(DB_CONFIG_TABLE, null, newTodoValues);
    }

    /**
     * Resolves path against the external storage root, so "/senseToDo" becomes a folder directly
     * below it. Returns true when something already exists there or mkdirs creates it with any
     * missing parents, and false only when it was absent and mkdirs failed.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Sets the order column of tasks and subtask links to each row's id, so existing rows are
     * ordered by insertion; a task with id 7 gets order 7.
     */
    public void change2(SQLiteDatabase db){
        db.execSQL("UPDATE "+DB_TODO_TABLE+" SET "+COLUMN_LP+" = "+COLUMN_ID);
        db.execSQL("UPDATE "+DB_TODO_CROSS_TABLE+" SET "+TODO_CROSS_COLUMN_LP+" = "+TODO_CROSS_COLUMN_ID);
    }

    /**
     * Same renumbering as change2; for version 1 files it runs right after change2, and repeating
     * it yields the same values since each order is again set to its id.
     */
    public void change3(SQLiteDatabase db){
        db.execSQL("UPDATE "+DB_TODO_TABLE+" SET "+COLUMN_LP+" = "+COLUMN_ID);
        db.execSQL("UPDATE "+DB_TODO_CROSS_TABLE+" SET "+TODO_CROSS_COLUMN_LP+" = "+TODO_CROSS_COLUMN_ID);
    }

    /**
     * ADD COLUMN with a DEFAULT gives existing settings rows 0, the same sorting value a new
     * install starts with.
     */
    public void change4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DB_CONFIG_TABLE + " ADD COLUMN " + CONFIG_COLUMN_SORTING +" "+ CONFIG_OPTIONS_SORTING);
    }


}
