/*
 * Holds one row of settings as a mutable value: a row id, an int count for visible tasks, a
 * calendar id, the last synchronization Date and a flag for calendar use. The constructor takes
 * every field in declaration order, and the getters and setters read and replace them with no
 * checks. The Date is stored by reference, so the caller and this object share the same instance.
 */
package pl.pridevik.todolist.DataBaseObj;

import java.util.Date;

public class ToDoConfigDB {
	
	private long todoConfigId;
	private int todoConfigVisibleTask;
	private long todoConfigCalendarId;
	private Date todoConfigLastSynchronize;
	private boolean todoConfigUseCalendar;

		
	public ToDoConfigDB(long _todoConfigId, int _todoConfigVisibleTask, long _todoConfigCalendarId, Date _todoConfigLastSynchronize, boolean _todoConfigUseCalendar)
	{
		todoConfigId = _todoConfigId;
		todoConfigVisibleTask = _todoConfigVisibleTask;
		todoConfigCalendarId = _todoConfigCalendarId;
		todoConfigLastSynchronize = _todoConfigLastSynchronize;
		todoConfigUseCalendar = _todoConfigUseCalendar;
	}

	public long getTodoConfigId() {
		return todoConfigId;
	}

	public int getTodoConfigVisibleTask() {
		return todoConfigVisibleTask;
	}

	public long getTodoConfigCalendarId() {
		return todoConfigCalendarId;
	}

	/**
	 * Returns the stored Date itself; changing it changes this object's value too.
	 */
	public Date getTodoConfigLastSynchronize() {
		return todoConfigLastSynchronize;
	}

	public boolean isTodoConfigUseCalendar() {
		return todoConfigUseCalendar;
	}

	public void setTodoConfigId(long todoConfigId) {
		this.todoConfigId = todoConfigId;
	}

	public void setTodoConfigVisibleTask(int todoConfigVisibleTask) {
		this.todoConfigVisibleTask = todoConfigVisibleTask;
	}

	public void setTodoConfigCalendarId(long todoConfigCalendarId) {
		this.todoConfigCalendarId = todoConfigCalendarId;
	}

	public void setTodoConfigLastSynchronize(Date todoConfigLastSynchronize) {
		this.todoConfigLastSynchronize = todoConfigLastSynchronize;
	}

	public void setTodoConfigUseCalendar(boolean todoConfigUseCalendar) {
		this.todoConfigUseCalendar = todoConfigUseCalendar;
	}

}
