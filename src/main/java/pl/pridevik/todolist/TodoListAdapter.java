package pl.pridevik.todolist;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;

public class TodoListAdapter extends ArrayAdapter<TodoListDB> implements RemoveListener,DropListener {

	private Activity context;
	private ToDoListDataSource todoDs;
	private List<TodoListDB> todos;
	private int ilayout;
	private Resources res;
	/**
	 * When true, each row shows the drag handle image; it is set once at construction.
	 */
	private boolean sorting;

	/**
	 * Replaces the list that getCount, getView, onDrop and onRemove read. It does not change the
	 * list passed to the ArrayAdapter superclass.
	 */
	public void setTodos(List<TodoListDB> _todos)
	{
		this.todos=_todos;
	}

	public int getCount(){
		return todos.size();
	}
	
	public TodoListAdapter(Activity context, List<TodoListDB> todos, ToDoListDataSource todoDs, int layout,Resources _res,boolean Sorting) {
		super(context, layout,todos);
		this.context = context;
		this.todos = todos;
		this.todoDs = todoDs;
		this.ilayout=layout;
		this.res=_res;
		this.sorting=Sorting;
	}

	public long getItemId(int position){
		return position;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder = null;
		if (rowView == null) {
			LayoutInflater layoutInflater = context.getLayoutInflater();
			rowView = layoutInflater.inflate(ilayout, null, true);
			viewHolder = new ViewHolder();
			viewHolder.tvTodoOpis = (TextView) rowView.findViewById(R.id.tvTodoOpis);
			viewHolder.tvTodoData = (TextView) rowView.findViewById(R.id.tvData);
			viewHolder.tvSubTaskCountInfo = (TextView) rowView.findViewById(R.id.tvSubTaskCountInfo);
			viewHolder.imContact = (ImageView) rowView.findViewById(R.id.imContact);
			viewHolder.imReminder = (ImageView) rowView.findViewById(R.id.imReminder);
			viewHolder.imCalendar = (ImageView) rowView.findViewById(R.id.imCalendar);
			viewHolder.imDnd = (ImageView) rowView.findViewById(R.id.ImageView01);
			rowView.setTag(viewHolder);
		}
		else
		{
			 viewHolder= (ViewHolder) rowView.getTag();
		}
	
		TodoListDB todo = todos.get(position);

		viewHolder.tvTodoOpis.setText(todo.getTodoOpis());
		// Only items whose getTodoIdNad() is 0 get the count line. With 2 from
		// getCountDoneSubTask(id, 0) and 5 from getCountAllSubTask, it reads "2/5 " followed by
		// the captionCountTask string. Other items hide the line, so a recycled row keeps no stale
		// count.
		if(todo.getTodoIdNad()==0)
		{
			int AllSubTask = todoDs.getCountAllSubTask(todo.getTodoId());
			int NotDoneSubTask = todoDs.getCountDoneSubTask(todo.getTodoId(),0);
			viewHolder.tvSubTaskCountInfo.setText(Integer.toString(NotDoneSubTask) + "/" + Integer.toString(AllSubTask) + " " +String.format(res.getString(R.string.captionCountTask)));
			viewHolder.tvSubTaskCountInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.tvSubTaskCountInfo.setVisibility(View.GONE);
		}
		if(todo.isTodoDone())
		{
			strikeThroughtText(viewHolder.tvTodoOpis);
		}
		else
		{
			unStrikeThroughtText(viewHolder.tvTodoOpis);
		}
		// The cursor is used only for its row count and is closed right after.
		Cursor cu = todoDs.getContactTodo(todo.getTodoId());
		if (cu != null) {
			if (cu.getCount() > 0) {
				setVisibilityOf(viewHolder.imContact,true);
			}
			else
			{
				setVisibilityOf(viewHolder.imContact,false);
			}
			cu.close();
		}
		// Jesli przypomnienie
		if (todo.getTodoPrzypData()!=null)
		{
			setVisibilityOf(viewHolder.imReminder,true);
		}
		else
		{
			setVisibilityOf(viewHolder.imReminder,false); 
		}
		// Jesli wydarzenie
		if(todo.getTodoKalendarzEventId()!=0)
		{
			setVisibilityOf(viewHolder.imCalendar,true);
		}
		else
		{
			setVisibilityOf(viewHolder.imCalendar,false);
		}
		if (todo.getTodoDataTodo()!=null)
		{
			// The time, when present, comes first, followed by the weekday name and day-month-year
			// in the default locale. Without a time the text starts with a space.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd-MM-yyyy");
			String sData=dateFormat.format(todo.getTodoDataTodo());
			String sTime="";
			if(todo.getTodoCzasTodo()!=null)
			{
				
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
				sTime=dateFormat1.format(todo.getTodoCzasTodo());
			}
			viewHolder.tvTodoData.setText(sTime+ " " + sData);
			setVisibilityOf(viewHolder.tvTodoData,true);
		}
		else
		{
			setVisibilityOf(viewHolder.tvTodoData,false);
		}
		setVisibilityOf(viewHolder.imDnd,sorting);
		return rowView;
	}
	
	  public static void strikeThroughtText(TextView tv)
	  {
	    // OR-ing adds strike-through and keeps the other paint flags, while unStrikeThroughtText
	    // clears only that bit with AND-NOT. Both are applied because rows are recycled, and a
	    // done row's flag would otherwise carry over.
	    tv.setPaintFlags((Paint.STRIKE_THRU_TEXT_FLAG | tv.getPaintFlags()));
	  }

	  public static void unStrikeThroughtText(TextView tv)
	  {
	    tv.setPaintFlags(((~Paint.STRIKE_THRU_TEXT_FLAG) & tv.getPaintFlags()));
	  }
	  
	  static class ViewHolder {
			
			public TextView tvTodoOpis;
			public TextView tvTodoData;
			public TextView tvSubTaskCountInfo;
			public ImageView imContact;
			public ImageView imReminder;
			public ImageView imCalendar;
			public ImageView imDnd;
		}
	  private void setVisibilityOf(View v,boolean visible)
		{
			v.setVisibility(visible? View.VISIBLE:View.GONE);
		}

	@Override
	public void onDrop(int from, int to) {
		
		    TodoListDB temp = todos.get(from);
		    todos.remove(from);
		    todos.add(to, temp);	
	}
	@Override
	public void onRemove(int which) {
		
		// Indices outside the list, including negative ones, are ignored.
		if(which<0 || which >= todos.size()) 
			return;
		todos.remove(which);	
	}

}
