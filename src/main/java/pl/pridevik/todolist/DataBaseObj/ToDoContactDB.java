package pl.pridevik.todolist.DataBaseObj;

/**
 * Links one task to one contact: its own row id, the owning task id and the contact id.
 */
public class ToDoContactDB {

	public ToDoContactDB(long todoContactId, long todoContactToDoId,
			long todoContactContactId) {
		super();
		this.todoContactId = todoContactId;
		this.todoContactToDoId = todoContactToDoId;
		this.todoContactContactId = todoContactContactId;
	}

	
	public long getTodoContactId() {
		return todoContactId;
	}

	public long getTodoContactToDoId() {
		return todoContactToDoId;
	}

	public long getTodoContactContactId() {
		return todoContactContactId;
	}

	public void setTodoContactId(long todoContactId) {
		this.todoContactId = todoContactId;
	}

	public void setTodoContactToDoId(long todoContactToDoId) {
		this.todoContactToDoId = todoContactToDoId;
	}

	public void setTodoContactContactId(long todoContactContactId) {
		this.todoContactContactId = todoContactContactId;
	}


	private long todoContactId;
	private long todoContactToDoId;
	private long todoContactContactId;
	
}
