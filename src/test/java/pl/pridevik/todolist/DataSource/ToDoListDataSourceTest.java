package pl.pridevik.todolist.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.pridevik.todolist.DataBaseObj.TodoListDB;

/** The list rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListDataSourceTest {

	private ToDoListDataSource ds;

	@Before
	public void setUp() {
		ds = new ToDoListDataSource(RuntimeEnvironment.getApplication());
		ds.open();
	}

	@After
	public void tearDown() {
		ds.close();
	}

	private static List<String> names(Cursor c) {
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("TODO_OPIS")));
		c.close();
		return names;
	}

	private long lp(long id) {
		return ds.getTodo(id).getTodoLp();
	}

	/**
	 * A link's lp is its place within one group and is kept on the link row found by
	 * getTodoCrossId, not on the task itself.
	 */
	private long linkLp(long task, long sub) {
		return ds.getToDoCross(ds.getTodoCrossId(task, sub)).getLp();
	}

	@Test
	public void visibilityFiltersActiveAllAndArchiveForGroupsAndTasks() {
		long open = ds.insertTodo("open", 0);
		ds.setDone(ds.insertTodo("done", 0));
		ds.setArchive(ds.insertTodo("archived", 0));
		ds.insertSubTodo("sub open", 0, open);
		ds.setDone(ds.insertSubTodo("sub done", 0, open));
		ds.setArchive(ds.insertSubTodo("sub archived", 0, open));

		assertEquals(Arrays.asList("open"), names(ds.getAllTodos(0)));
		// View 1 shows done and open tasks but not archived ones, and lists "done" before "open",
		// which is not their insertion order.
		assertEquals(Arrays.asList("done", "open"), names(ds.getAllTodos(1)));
		assertEquals(Arrays.asList("archived"), names(ds.getAllTodos(2)));
		assertEquals(Arrays.asList("sub open"), names(ds.getAllTask(0, 0)));
		assertEquals(Arrays.asList("sub done", "sub open"), names(ds.getAllSubTodos(open, 1, 0)));
		assertEquals(Arrays.asList("sub archived"), names(ds.getAllSubTodos(-1, 2, 0)));
	}

	@Test
	public void sortingByDateOrdersByDueDateThenTime() throws Exception {
		long group = ds.insertTodo("group", 0);
		// Two tasks share 2030-01-01, so their times, 07:00 and 18:00, decide their order under
		// the date sort.
		String[][] due = { { "late", "2030-02-01", "08:00" }, { "early", "2030-01-01", "18:00" },
				{ "early morning", "2030-01-01", "07:00" } };
		for (String[] d : due) {
			TodoListDB t = ds.getTodo(ds.insertSubTodo(d[0], 0, group));
			t.setTodoDataTodo(new SimpleDateFormat("yyyy-MM-dd").parse(d[1]));
			t.setTodoCzasTodo(new SimpleDateFormat("HH:mm").parse(d[2]));
			ds.updateTodo(t);
		}
		List<String> byDate = Arrays.asList("early morning", "early", "late");
		assertEquals(byDate, names(ds.getAllTask(1, 1)));
		assertEquals(byDate, names(ds.getAllSubTodos(group, 1, 1)));
	}

	@Test
	public void lpIsRenumberedWhenARowMovesUpOrDownOrIsDeleted() {
		long a = ds.insertTodo("a", 0), b = ds.insertTodo("b", 0), c = ds.insertTodo("c", 0), d = ds.insertTodo("d", 0);
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L), Arrays.asList(lp(a), lp(b), lp(c), lp(d)));

		// Moving a from 1 to 3 pulls b and c up one place (2 to 1, 3 to 2) and leaves d at 4.
		ds.updateTodoLp(a, 1, 3);
		assertEquals(Arrays.asList(3L, 1L, 2L, 4L), Arrays.asList(lp(a), lp(b), lp(c), lp(d)));
		// Moving d from 4 to 1 pushes the rows at 1 to 3 down one: b 1 to 2, c 2 to 3, a 3 to 4.
		ds.updateTodoLp(d, 4, 1);
		assertEquals(Arrays.asList(4L, 2L, 3L, 1L), Arrays.asList(lp(a), lp(b), lp(c), lp(d)));
		// updateRowLp swaps the two given numbers: a takes 2 and b takes 4, while c and d stay.
		ds.updateRowLp(a, 4, b, 2);
		assertEquals(Arrays.asList(2L, 4L, 3L, 1L), Arrays.asList(lp(a), lp(b), lp(c), lp(d)));

		// Deleting d at lp 1 closes the gap (a 2 to 1, c 3 to 2, b 4 to 3), and getLp then gives
		// 4, one past the three rows left.
		ds.deleteTodo(d);
		assertEquals(Arrays.asList(1L, 3L, 2L), Arrays.asList(lp(a), lp(b), lp(c)));
		assertEquals(4, ds.getLp());
	}

	@Test
	public void linksKeepTheirOwnLpPerGroupWhenAssignedMovedAndUnassigned() {
		long g1 = ds.insertTodo("g1", 0), g2 = ds.insertTodo("g2", 0);
		long x = ds.insertSubTodo("x", 0, g1), y = ds.insertSubTodo("y", 0, g1), z = ds.insertSubTodo("z", 0, g1);
		long other = ds.insertSubTodo("other", 0, g2);
		assertEquals(Arrays.asList(1L, 2L, 3L, 1L), Arrays.asList(linkLp(g1, x), linkLp(g1, y), linkLp(g1, z), linkLp(g2, other)));

		// Assigning x to g2 as well adds a second link, placed after "other" at lp 2.
		ds.setAssignToTask(true, g2, x);
		assertTrue(ds.getAssignTask(g2, x));
		assertEquals(2, linkLp(g2, x));

		// updateSubTodoLp takes the link id and renumbers only g1's links, so g2's numbering stays
		// 1 and 2.
		ds.updateSubTodoLp(ds.getTodoCrossId(g1, x), 1, 3);
		assertEquals(Arrays.asList(3L, 1L, 2L), Arrays.asList(linkLp(g1, x), linkLp(g1, y), linkLp(g1, z)));
		ds.updateSubTodoLp(ds.getTodoCrossId(g1, x), 3, 1);
		assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(linkLp(g1, x), linkLp(g1, y), linkLp(g1, z)));
		assertEquals(Arrays.asList(1L, 2L), Arrays.asList(linkLp(g2, other), linkLp(g2, x)));

		// Unassigning x from g1 closes its gap (y and z become 1 and 2), while its link to g2
		// remains.
		ds.setAssignToTask(false, g1, x);
		assertFalse(ds.getAssignTask(g1, x));
		assertEquals(Arrays.asList(1L, 2L), Arrays.asList(linkLp(g1, y), linkLp(g1, z)));
		assertEquals(Arrays.asList("x", "other"), names(ds.getAllSubTodos(g2, 1, 0)));
	}

	@Test
	public void subTaskCountsCountExistingTasksAndTheNotDoneOnes() {
		long g = ds.insertTodo("g", 0);
		long a = ds.insertSubTodo("a", 0, g);
		ds.setDone(ds.insertSubTodo("b", 0, g));
		ds.insertSubTodo("c", 0, g);
		assertEquals(3, ds.getCountAllSubTask(g));
		// The flag 0 counts the tasks not done (a and c), and 1 counts the done one (b).
		assertEquals(2, ds.getCountDoneSubTask(g, 0));
		assertEquals(1, ds.getCountDoneSubTask(g, 1));

		// Deleting task a takes it out of both counts; deleteAllSubTask then leaves g with none.
		ds.deleteTodo(a);
		assertEquals(2, ds.getCountAllSubTask(g));
		assertEquals(1, ds.getCountDoneSubTask(g, 0));
		ds.deleteAllSubTask(g);
		assertEquals(0, ds.getCountAllSubTask(g));
	}
}
