/*
 * Tests the single config row and the schema upgrade of database files left at schema versions 2
 * and 4. `oldFile` writes such a file directly with `SQLiteDatabase` under the app's database
 * name. The data sources and `DatabaseHelper` then open that file, which runs the upgrade. The
 * tests check that the version ends at 5, that a sorting column exists, that order numbers are
 * filled in and that existing rows survive.
 */
package pl.pridevik.todolist.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.pridevik.todolist.DataBaseObj.ToDoConfigDB;

/** The config row, and database files of older versions. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aNewDatabaseHoldsOneConfigRowThatUpdateConfigRewrites() {
		ToDoConfigDataSource config = new ToDoConfigDataSource(context);
		config.open();
		ToDoConfigDB row = config.getConfig();
		assertFalse(row.isTodoConfigUseCalendar());
		assertTrue(Math.abs(row.getTodoConfigLastSynchronize().getTime() - System.currentTimeMillis()) < 60000);

		Date sync = new Date(1900000000000L);
		assertTrue(config.updateConfig(row.getTodoConfigId(), 2, 7, sync, true));
		row = config.getConfig();
		assertEquals(2, row.getTodoConfigVisibleTask());
		assertEquals(7, row.getTodoConfigCalendarId());
		assertEquals(sync, row.getTodoConfigLastSynchronize());
		assertTrue(row.isTodoConfigUseCalendar());

		row.setTodoConfigUseCalendar(false);
		assertTrue(config.updateConfig(row));
		assertFalse(config.getConfig().isTodoConfigUseCalendar());
		// Updating an id that has no row returns false; the id one past the only row's id is used.
		assertFalse(config.updateConfig(row.getTodoConfigId() + 1, 1, 1, sync, true));
		config.close();
	}

	/** Writes a database file as an older version of the app left it. */
	private void oldFile(int version, boolean withSorting) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("pridevikToDo.db"), null);
		db.execSQL("CREATE TABLE t_todo (TODO_AID INTEGER PRIMARY KEY AUTOINCREMENT, TODO_TODO_AID INTEGER,"
				+ " TODO_LP INTEGER DEFAULT 0, TODO_DATE DATE, TODO_OPIS TEXT NOT NULL, TODO_CZY_DONE INTEGER DEFAULT 0,"
				+ " TODO_CZY_ARCHIWUM INTEGER DEFAULT 0, TODO_PRZYPOMNIJ_DATA DATE, TODO_PRZYPOMNIJ_CZAS DATE,"
				+ " DODANO_NOTIF INTEGER DEFAULT 0, TODO_DATA_TODO DATE, TODO_CZAS_TODO DATE, TODO_KALENDARZ_DATA_OD DATE,"
				+ " TODO_KALENDARZ_CZAS_OD DATE, TODO_KALENDARZ_DATA_DO DATE, TODO_KALENDARZ_CZAS_DO DATE,"
				+ " TODO_KALENDARZ_EVENT_ID INTEGER)");
		db.execSQL("CREATE TABLE t_todo_config (CFG_AID INTEGER PRIMARY KEY AUTOINCREMENT, CFG_VISIBLE_TASK INTEGER DEFAULT 0,"
				+ " CFG_CALENDAR_ID INTEGER, CFG_LAST_SYNC_TASK DATE, CFG_USE_CALENDAR INTEGER DEFAULT 0"
				+ (withSorting ? ", CFG_SORTING INTEGER DEFAULT 0)" : ")"));
		db.execSQL("CREATE TABLE t_todo_todo (CTD_AID INTEGER PRIMARY KEY AUTOINCREMENT, CTD_TODO_AID INTEGER,"
				+ " CTD_TODO_SUB_AID INTEGER, CTD_LP INTEGER)");
		db.execSQL("CREATE TABLE t_todo_contact (TCO_AID INTEGER PRIMARY KEY AUTOINCREMENT, TCO_TODO_AID INTEGER,"
				+ " TCO_CONTACT_AID INTEGER)");
		// Shop is row 1 with parent 0; Milk and Bread are rows 2 and 3 with parent 1.
		String[][] tasks = { { "Shop", "0" }, { "Milk", "1" }, { "Bread", "1" } };
		for (String[] task : tasks) {
			ContentValues v = new ContentValues();
			v.put("TODO_OPIS", task[0]);
			v.put("TODO_TODO_AID", Integer.parseInt(task[1]));
			v.put("TODO_LP", 0);
			v.put("TODO_DATE", "2014-03-01 10:00:00");
			db.insert("t_todo", null, v);
		}
		// Links sub-tasks 2 and 3 to group 1 through link rows 1 and 2.
		for (int sub = 2; sub <= 3; sub++) {
			ContentValues v = new ContentValues();
			v.put("CTD_TODO_AID", 1);
			v.put("CTD_TODO_SUB_AID", sub);
			v.put("CTD_LP", 0);
			db.insert("t_todo_todo", null, v);
		}
		ContentValues cfg = new ContentValues();
		cfg.put("CFG_LAST_SYNC_TASK", "2014-03-01 10:00:00");
		db.insert("t_todo_config", null, cfg);
		// Sets the file's schema version, which decides which upgrade steps run when the app's
		// helper next opens it.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void aVersion2FileGetsTheSortingColumnAndLpFromIdsKeepingItsData() {
		oldFile(2, false);
		ToDoListDataSource ds = new ToDoListDataSource(context);
		ds.open();
		assertEquals("Milk", ds.getTodo(2).getTodoOpis());
		assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(ds.getTodo(1).getTodoLp(), ds.getTodo(2).getTodoLp(), ds.getTodo(3).getTodoLp()));
		// Link row 2 (Shop to Bread) likewise gets order number 2.
		assertEquals(2, ds.getToDoCross(2).getLp());
		assertEquals(2, ds.getCountAllSubTask(1));
		ds.close();

		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		// Opening the upgraded file reports version 5. The added `CFG_SORTING` holds 0 and the
		// stored last-sync text is unchanged.
		assertEquals(5, db.getVersion());
		Cursor c = db.rawQuery("SELECT CFG_SORTING, CFG_LAST_SYNC_TASK FROM t_todo_config", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		assertEquals("2014-03-01 10:00:00", c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void aVersion4FileThatHasTheSortingColumnOpensToo() {
		// The version-4 file already has `CFG_SORTING`; the upgrade must still open it and keep
		// the config row with id 1.
		oldFile(4, true);
		ToDoConfigDataSource config = new ToDoConfigDataSource(context);
		config.open();
		assertEquals(1, config.getConfig().getTodoConfigId());
		config.close();
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		assertEquals(5, db.getVersion());
		db.close();
	}
}
