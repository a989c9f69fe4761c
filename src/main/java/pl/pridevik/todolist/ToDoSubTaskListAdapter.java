package pl.pridevik.todolist;

import android.app.Activity;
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

public class ToDoSubTaskListAdapter extends ArrayAdapter<TodoListDB> implements RemoveListener, DropListener {
  private final Activity context;
  private ToDoListDataSource todoDs;
  private List<TodoListDB> todos;
  /**
   * Layout resource inflated for each new row.
   */
  private int ilayout;
  /**
   * Applied to every row, so the drag handle is either shown on all rows or on none.
   */
  private boolean visibleDnd;
  
  
  public ToDoSubTaskListAdapter(Activity context, List<TodoListDB> todos, ToDoListDataSource ds, int Layout, boolean visibleDnd ) 
  {
    super(context, Layout, todos);
	this.context = context;
	this.todos=todos;
	this.todoDs=ds;
	this.ilayout=Layout;
	this.visibleDnd=visibleDnd;
  }
  
  static class ViewHolder {
    public TextView tvTodoOpis;
    public TextView tvTodoData;
    public ImageView imContact;
    public ImageView imReminder;
    public ImageView imCalendar;
    public ImageView imDnd;
    }
  
  @Override
  public long getItemId(int position){
   // The position doubles as the id, so ids follow the current order rather than any database id.
   return position;	  
  }
 
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // reuse views
	View rowView=convertView;
	ViewHolder viewHolder;
	// Only fresh rows are inflated and looked up; recycled rows reuse the holder from their tag.
	if (rowView == null) {
		LayoutInflater layoutInflater = context.getLayoutInflater();
	    rowView = layoutInflater.inflate(ilayout, null, true);
	    viewHolder = new ViewHolder();
	    viewHolder.tvTodoOpis = (TextView) rowView.findViewById(R.id.tvTodoOpis);
	    viewHolder.tvTodoData = (TextView) rowView.findViewById(R.id.tvData);
	    viewHolder.imContact =  (ImageView) rowView.findViewById(R.id.imContact);
	    viewHolder.imReminder = (ImageView) rowView.findViewById(R.id.imReminder);
	    viewHolder.imCalendar = (ImageView) rowView.findViewById(R.id.imCalendar);
	    viewHolder.imDnd = (ImageView) rowView.findViewById(R.id.ImageView01); 
	    rowView.setTag(viewHolder);
	} else {
		  viewHolder = (ViewHolder) rowView.getTag();
      }
	// Rewritten on every bind because a recycled row may now sit at a different position.
	viewHolder.imDnd.setTag(new Integer(position));
	TodoListDB todo=todos.get(position);
    viewHolder.tvTodoOpis.setText(todo.getTodoOpis());
    // Both branches are needed so that a recycled row does not keep a strike-through from its
    // previous item.
    if (todo.isTodoDone()) {
    	strikeThroughtText(viewHolder.tvTodoOpis);
    } else {
    	unStrikeThroughtText(viewHolder.tvTodoOpis);
    }
    // The cursor is closed after counting. A null cursor leaves the icon as it was.
    Cursor cu =todoDs.getContactTodo(todo.getTodoId());
    if (cu!=null) {
    	if (cu.getCount()>0) {setVisibilityOf(viewHolder.imContact, true);} 
    	else setVisibilityOf(viewHolder.imContact, false); 
    	cu.close();
    }
    if (todo.getTodoPrzypData()!=null) setVisibilityOf(viewHolder.imReminder, true);
    	else setVisibilityOf(viewHolder.imReminder, false);
    if (todo.getTodoKalendarzEventId()!=0) setVisibilityOf(viewHolder.imCalendar, true);
    	else setVisibilityOf(viewHolder.imCalendar, false);
    if (todo.getTodoDataTodo()!=null) {
		// For a time of 14:30 the label is "14:30 " followed by the weekday and date; with no time
		// it starts with a single space.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd-MM-yyyy");
		String sData=dateFormat.format(todo.getTodoDataTodo());
		String sTime="";
		if (todo.getTodoCzasTodo()!=null) {
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
			sTime=dateFormat2.format(todo.getTodoCzasTodo());
		}
		viewHolder.tvTodoData.setText(sTime+" "+sData);
		} else viewHolder.tvTodoData.setText("");
    setVisibilityOf(viewHolder.imDnd, this.visibleDnd);
    return rowView;
  }
  
  public static void strikeThroughtText(final TextView tv)
  {
      // ORing keeps the other paint flags intact.
      tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
  }

  public static void unStrikeThroughtText(final TextView tv)
  {
      // Clears only the strike-through bit.
      tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
  }
  
  private void setVisibilityOf(View v, boolean visible) {
    // GONE also frees the icon's space, unlike INVISIBLE.
    v.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
  
  @Override
	public void onDrop(int from, int to) {

		// `to` indexes the list after removal: for [A,B,C] with from=0 and to=2, removing gives
		// [B,C] and inserting gives [B,C,A].
		TodoListDB temp = todos.get(from);
		todos.remove(from);
		todos.add(to, temp);
	}

	@Override
	public void onRemove(int which) {
		// Indices outside the list are ignored without effect.
		if (which < 0 || which >= todos.size())
			return;
		todos.remove(which);
	}

  
}
