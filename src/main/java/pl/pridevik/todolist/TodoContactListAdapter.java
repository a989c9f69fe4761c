package pl.pridevik.todolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.pridevik.todolist.DataBaseObj.ToDoContactDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;

public class TodoContactListAdapter extends ArrayAdapter<ToDoContactDB> {

	private Context context;
	private ToDoListDataSource todoDbs;
	private List<ToDoContactDB> contacts;
	private int ilayout;
	private View.OnClickListener onItemDeleteClickListener;
	/**
	 * Fixed at construction; decides whether the delete icon is shown and given a click handler.
	 */
	private boolean visibleDel = false;

	public TodoContactListAdapter(Context context, List<ToDoContactDB> todosContact, ToDoListDataSource todoDbs, int layout,boolean _visibleDel) {
		super(context, layout,todosContact);
		this.context = context;
		this.contacts = todosContact;
		this.todoDbs = todoDbs;
		this.ilayout=layout;
		this.visibleDel=_visibleDel;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder = null;
		ToDoContactDB contactTodo = contacts.get(position);
		if (rowView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = layoutInflater.inflate(ilayout, null, true);
			viewHolder = new ViewHolder();
			viewHolder.tvDisplayName = (TextView) rowView.findViewById(R.id.tvDisplayName);
			viewHolder.ibDeleteContact = (ImageView) rowView.findViewById(R.id.ibDelete);
			// When deletion is off the icon is set to GONE rather than INVISIBLE, so it takes no
			// space in the row.
			setVisibilityOf(viewHolder.ibDeleteContact,visibleDel);
			if(visibleDel)
			{
				// The inner listener reads the field at click time, so a listener set after the
				// rows were created still receives clicks; with none set, clicks do nothing.
				viewHolder.ibDeleteContact.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemDeleteClickListener != null) {
					        onItemDeleteClickListener.onClick(v);
					    }
					}
				});
			}
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
       
		// The tag is rewritten on every bind, recycled rows included, so it matches the row's
		// current contact; the long id is narrowed to int.
		int pos=(int) contactTodo.getTodoContactContactId();
		viewHolder.ibDeleteContact.setTag(pos);
		// The name is looked up from the contact id on each bind instead of being held in the row
		// data.
		viewHolder.tvDisplayName.setText(todoDbs.getContactNameById(contactTodo.getTodoContactContactId(), context));
		
		return rowView;
	}

	static class ViewHolder {
		TextView tvDisplayName;
		ImageView ibDeleteContact;
	}
	
	public void setOnItemDeleteClickListener(View.OnClickListener onItemDeleteClickListner) {
	      this.onItemDeleteClickListener = onItemDeleteClickListner;
	}
	
	private void setVisibilityOf(View v,boolean visible)
	{
		v.setVisibility(visible? View.VISIBLE:View.GONE);
	}
}
