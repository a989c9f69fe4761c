package pl.pridevik.todolist.DataBaseObj;

import java.util.Date;

/**
 * One task row. Reminder and due moments are each split into a separate date field and time field,
 * which callers combine themselves.
 */
public class TodoListDB {
	
	private long todoId;
	private String todoOpis;
	private Date todoData;
	private boolean todoDone;
	private long todoLp;
	/**
	 * The parent task id; the notification screen treats both 0 and -1 as "no parent".
	 */
	private long todoIdNad;
	private boolean todoArchiwum;
	private Date todoPrzypData;
	private Date todoPrzypCzas;
	private Date todoKalendDataOd;
	private Date todoKalendDataDo;
	private Date todoCzasTodo;
	private Date todoDataTodo;
	private Date todoKalendarzCzasOd;
	private Date todoKalendarzCzasDo;
	private long todoKalendarzEventId;
	/**
	 * The notification flag; the short constructor sets it to 0.
	 */
	private int todoDodanoNotif;
		
	public TodoListDB(long todoId, String todoOpis, Date todoData,
			boolean todoDone, long todoLp, long todoIdNad,
			boolean todoArchiwum, Date todoPrzypData, Date todoPrzypCzas,
			Date todoKalendDataOd, Date todoKalendDataDo, Date todoDataTodo, Date todoCzasTodo, Date todoKalendarzCzasOd, Date todoKalendarzCzasDo, long todoKalendarzEventId,
			int todoDodanoNotif) {
		super();
		this.todoId = todoId;
		this.todoOpis = todoOpis;
		this.todoData = todoData;
		this.todoDone = todoDone;
		this.todoLp = todoLp;
		this.todoIdNad = todoIdNad;
		this.todoArchiwum = todoArchiwum;
		this.todoPrzypData = todoPrzypData;
		this.todoPrzypCzas = todoPrzypCzas;
		this.todoKalendDataOd = todoKalendDataOd;
		this.todoKalendDataDo = todoKalendDataDo;
		this.todoDataTodo = todoDataTodo;
		this.todoCzasTodo = todoCzasTodo;
		this.todoKalendarzCzasOd = todoKalendarzCzasOd;
		this.todoKalendarzCzasDo = todoKalendarzCzasDo;
		this.todoKalendarzEventId = todoKalendarzEventId;
		this.todoDodanoNotif = todoDodanoNotif;
	}
	
	/**
	 * Builds a new top-level or child task with only description, lp and parent set: the creation
	 * date is now, it is not done, and all reminder and calendar fields are empty.
	 */
	public TodoListDB(long todoId, String todoOpis, long todoLp, long todoIdNad) {
		super();
		this.todoId = todoId;
		this.todoOpis = todoOpis;
		this.todoData = new Date();;
		this.todoDone = false;
		this.todoLp = todoLp;
		this.todoIdNad = todoIdNad;
		this.todoArchiwum = false;
		this.todoPrzypData = null;
		this.todoPrzypCzas = null;
		this.todoKalendDataOd = null;
		this.todoKalendDataDo = null;
		this.todoCzasTodo = null;
		this.todoDataTodo = null;
		this.todoKalendarzCzasOd = null;
		this.todoKalendarzCzasDo = null;
		this.todoKalendarzEventId = 0;
		this.todoDodanoNotif = 0;
	}

	public TodoListDB(String todoOpis, Date todoData,
			int todoPriorytet, boolean todoDone, long todoLp, long todoIdNad,
			boolean todoArchiwum, Date todoPrzypData, Date todoPrzypCzas,
			Date todoKalendDataOd, Date todoKalendDataDo,
			Date todoKalendarzCzasOd, Date todoKalendarzCzasDo,
			long todoKalendarzEventId) {
		super();
		this.todoOpis = todoOpis;
		this.todoData = todoData;
		this.todoDone = todoDone;
		this.todoLp = todoLp;
		this.todoIdNad = todoIdNad;
		this.todoArchiwum = todoArchiwum;
		this.todoPrzypData = todoPrzypData;
		this.todoPrzypCzas = todoPrzypCzas;
		this.todoKalendDataOd = todoKalendDataOd;
		this.todoKalendDataDo = todoKalendDataDo;
		this.todoKalendarzCzasOd = todoKalendarzCzasOd;
		this.todoKalendarzCzasDo = todoKalendarzCzasDo;
		this.todoKalendarzEventId = todoKalendarzEventId;
	}

	public long getTodoId() {
		return todoId;
	}

	public Date getTodoKalendarzCzasOd() {
		return todoKalendarzCzasOd;
	}

	public Date getTodoKalendarzCzasDo() {
		return todoKalendarzCzasDo;
	}

	public long getTodoKalendarzEventId() {
		return todoKalendarzEventId;
	}

	

	public String getTodoOpis() {
		return todoOpis;
	}

	public Date getTodoData() {
		return todoData;
	}

	public boolean isTodoDone() {
		return todoDone;
	}

	public long getTodoLp() {
		return todoLp;
	}

	public boolean isTodoArchiwum() {
		return todoArchiwum;
	}

	public long getTodoIdNad() {
		return todoIdNad;
	}

	public Date getTodoPrzypData() {
		return todoPrzypData;
	}

	public Date getTodoPrzypCzas() {
		return todoPrzypCzas;
	}

	public Date getTodoKalendDataOd() {
		return todoKalendDataOd;
	}

	public Date getTodoKalendDataDo() {
		return todoKalendDataDo;
	}
	
	public int getTodoDodanoNotif() {
		return todoDodanoNotif;
	}
	
	public Date getTodoDataTodo() {
		return todoDataTodo;
	}
	
	public Date getTodoCzasTodo() {
		return todoCzasTodo;
	}


	public void setTodoId(long todoId) {
		this.todoId = todoId;
	}

	public void setTodoKalendarzCzasOd(Date todoKalendarzCzasOd) {
		this.todoKalendarzCzasOd = todoKalendarzCzasOd;
	}

	public void setTodoKalendarzCzasDo(Date todoKalendarzCzasDo) {
		this.todoKalendarzCzasDo = todoKalendarzCzasDo;
	}

	public void setTodoKalendarzEventId(long todoKalendarzEventId) {
		this.todoKalendarzEventId = todoKalendarzEventId;
	}



	public void setTodoOpis(String todoOpis) {
		this.todoOpis = todoOpis;
	}

	public void setTodoData(Date todoData) {
		this.todoData = todoData;
	}

	public void setTodoDone(boolean todoDone) {
		this.todoDone = todoDone;
	}

	public void setTodoLp(long todoLp) {
		this.todoLp = todoLp;
	}

	public void setTodoIdNad(long todoIdNad) {
		this.todoIdNad = todoIdNad;
	}

	public void setTodoArchiwum(boolean todoArchiwum) {
		this.todoArchiwum = todoArchiwum;
	}

	public void setTodoPrzypData(Date todoPrzypData) {
		this.todoPrzypData = todoPrzypData;
	}

	public void setTodoPrzypCzas(Date todoPrzypCzas) {
		this.todoPrzypCzas = todoPrzypCzas;
	}

	public void setTodoKalendDataOd(Date todoKalendDataOd) {
		this.todoKalendDataOd = todoKalendDataOd;
	}

	public void setTodoKalendDataDo(Date todoKalendDataDo) {
		this.todoKalendDataDo = todoKalendDataDo;
	}

	public void setTodoDodanoNotif(int todoDodanoNotif) {
		this.todoDodanoNotif = todoDodanoNotif;
	}
	
	public void setTodoDataTodo(Date todoDataTodo) {
		this.todoDataTodo = todoDataTodo;
	}
	
	public void setTodoCzasTodo(Date todoCzasTodo) {
		this.todoCzasTodo = todoCzasTodo;
	}
}
