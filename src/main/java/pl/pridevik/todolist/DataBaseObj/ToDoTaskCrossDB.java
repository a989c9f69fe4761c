package pl.pridevik.todolist.DataBaseObj;

/**
 * Links a task to a subtask, with lp holding that link's value as read from the database.
 */
public class ToDoTaskCrossDB {
	
	private long id;
    private long todoId;
    private long subTodoId;
    private long lp;
    

	public ToDoTaskCrossDB(long _id, long _todoId, long _subTodoId, long _lp)
	{
		id = _id;
		todoId = _todoId;
		subTodoId = _subTodoId;
		lp = _lp;
	}

	public long getId() {
		return id;
	}

	public long getTodoId() {
		return todoId;
	}

	public long getSubTodoId() {
		return subTodoId;
	}
	
	public long getLp() {
		return lp;
	}
	
	public void setSubTodoId(long subTodoId) {
		this.subTodoId = subTodoId;
	}

	public void setTodoId(long todoId) {
		this.todoId = todoId;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public void setLp(long lp) {
		this.lp = lp;
	}



}
