package pl.pridevik.todolist.Activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import pl.pridevik.todolist.DataBaseObj.ToDoContactDB;
import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;
import pl.pridevik.todolist.TodoContactListAdapter;

public class ToDoNotifActivity extends ListActivity {

	private ToDoListDataSource todoDbDS;
	public long todoId;
	/**
	 * Action of the broadcast intent that startNotifService schedules with AlarmManager.
	 */
	private static final String ALARM_ACTION_NAME = "pl.pridevik.todolist.broadcast.ALARM";
	private Button buttonNotifCancel;
	private Button buttonNotifHangUp;
	private Button buttonNotifDone;
	private Button buttonNotifEdit;
	private TodoListDB todoEditItem;
	private EditText etEditOpis;
	private TextView tvData;
	private TextView tvDataTitle;
	private TextView tvGroupTitle; 
	private TextView tvGroupName;
	private Resources res;
	private TodoListDB todoGroupItem;
	private List<ToDoContactDB> contactsTodo;
	private Cursor contactsCursor;
	private TodoContactListAdapter contactadapter;
	private ListView lvcontacts;

	@Override
	protected void onResume() {
		super.onResume();
		fillListContactsData();
	}

	/**
	 * Id passed to showDialog by the postpone button; onCreateDialog builds a dialog only for this
	 * id and returns null for any other.
	 */
	private static final int DIALOG_HANG = 1;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_HANG:
			dialog = getDialog();
			break;
		}
		return dialog;
	}

	/**
	 * Builds the postpone list, where valItems shares its index with items: choosing "15 min" at
	 * index 3 passes 900000 to updateNotifTime, then the alarm is scheduled, and the dialog and
	 * the activity close.
	 */
	private Dialog getDialog() 
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(String.format(res.getString(R.string.lblTitleNotifDlg)));
    	CharSequence[] items = {"1 min", "5 min", "10 min", "15 min", "30 min", "1 h", "2 h", "6 h", "12 h", "24 h", "48 h"};
    	// postpone delays in milliseconds, matching the labels above
    	final long[] valItems = {60000,300000,600000,900000,1800000, 3600000,7200000,21600000,43200000, 86400000,172800000};

	    // -1 leaves no entry preselected, so the listener fires only on a real choice.
	    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
	    	todoDbDS.updateNotifTime(todoId, valItems[item]);
	    	// Must follow updateNotifTime, since startNotifService re-reads the task to get its
	    	// reminder fields.
	    	startNotifService();
	        dialog.dismiss();
	        finish();
	    }
	});
    return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notif_info);
		// Views must be found first, because initEditForm sets their text and listeners.
		initUiElements();
		initEditForm();
	}

	@Override
	protected void onDestroy() {
		// Closes the source opened in initEditForm before the activity is torn down.
		todoDbDS.close();
		super.onDestroy();
	}

	private void initUiElements() {
		etEditOpis = (EditText) findViewById(R.id.etTodoOpis);
		tvData = (TextView) findViewById(R.id.tvData);
		buttonNotifCancel = (Button) findViewById(R.id.btnNotifCancel);
		buttonNotifHangUp = (Button) findViewById(R.id.btnNotifHangUp);
		buttonNotifDone = (Button) findViewById(R.id.btnNotifDone);
		buttonNotifEdit = (Button) findViewById(R.id.btnNotifEditTask);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		tvGroupTitle = (TextView) findViewById(R.id.tvGroupTitle);
		tvDataTitle = (TextView) findViewById(R.id.tvDataInfo);
		// Kept for the dialog title built in getDialog.
		res = getResources();		
		
	}
	
	
	private void initEditForm() {
		Intent intentN = getIntent();
		// getLong returns 0 when the bundle has no "taskId" entry.
		todoId = intentN.getExtras().getLong("taskId");
		if(todoDbDS != null)
		{
			todoDbDS.close();
		}
		else
		{
			todoDbDS = new ToDoListDataSource(this);
		}
		todoDbDS.open();
		todoEditItem = null;
		todoEditItem = todoDbDS.getTodo(todoId);
		String sData = "";
		String sTime = "";
		if(todoEditItem.getTodoDataTodo() != null){
	        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd-MM-yyyy");
	        sData = dateFormat.format(todoEditItem.getTodoDataTodo());
			if(todoEditItem.getTodoCzasTodo() != null){
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
				sTime = dateFormat1.format(todoEditItem.getTodoCzasTodo());
				
			}else{
				sTime = "";
			}
			setVisibilityOf(tvData, true);
			setVisibilityOf(tvDataTitle, true);
		}
		else {
			setVisibilityOf(tvData, false);
			setVisibilityOf(tvDataTitle, false);
		}
		// Set even when hidden; with no date the text is a single space.
		tvData.setText(sData + " " + sTime);
		
		etEditOpis.setText(todoEditItem.getTodoOpis());
		if(todoEditItem.getTodoIdNad() != 0 && todoEditItem.getTodoIdNad() != -1){
	        todoGroupItem = todoDbDS.getTodo(todoEditItem.getTodoIdNad());
	        tvGroupName.setText(todoGroupItem.getTodoOpis());
		}else{
			setVisibilityOf(tvGroupName, false);
			setVisibilityOf(tvGroupTitle, false);
		}
		// A tap on the text behaves like the edit button: open the edit form and close this
		// screen.
		etEditOpis.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startEditForm();
				finish();
			}
		});
		buttonNotifHangUp.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Triggers onCreateDialog with DIALOG_HANG.
				showDialog(DIALOG_HANG);				
			}
		});
		buttonNotifCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes 0 as the notification time and closes without scheduling any alarm.
				todoDbDS.updateNotifTime(todoId, 0);
		    	finish();
			}
		});
		buttonNotifDone.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the task done, then also zeroes its notification time.
				todoDbDS.setDone(todoId);
				todoDbDS.updateNotifTime(todoId, 0);
		    	finish();
			}
		});
		buttonNotifEdit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				startEditForm(); 
				finish();
			}
		});

	}
	/**
	 * GONE rather than INVISIBLE, so hidden rows take no layout space.
	 */
	private void setVisibilityOf(View v, boolean visible) {
		if (visible) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Scans every running service and returns true on the first whose class name matches the given
	 * string.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("pl.pridevik.todolist.Service.NotifService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	private void startEditForm() {
    	  Intent intent = new Intent(getApplicationContext(), ToDoEditActivity.class);
    	  Bundle bundle = new Bundle();
    	  bundle.putLong("todoId", todoId);
    	  intent.putExtras(bundle);
    	  startActivity(intent); 
	}
	
	/**
	 * Re-reads the task so the reminder date and time reflect the update just written; RTC_WAKEUP
	 * fires at that wall-clock time even if the device sleeps.
	 */
	private void startNotifService() {
		todoEditItem = todoDbDS.getTodo(todoId);
	    AlarmManager mgr=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    Intent i=new Intent(ALARM_ACTION_NAME);
	    // The task's id is the request code, as in the edit form, so the new alarm replaces the
	    // task's earlier one and not one already scheduled for another task.
	    int requestCode = (int) todoId;
	    PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), requestCode, i, 0);
	    // reminder date and time are stored separately; combine them and shift by the local UTC offset
	    Long przyp = todoEditItem.getTodoPrzypData().getTime();
	    Long przypCzas = todoEditItem.getTodoPrzypCzas().getTime();
	    TimeZone tz = TimeZone.getDefault();
	    int offsetFromUtc = tz.getOffset(przypCzas);
	    // The date and time parts are added together and then shifted by the local offset at the
	    // parsed time's own instant; for example, in a zone at +2 h, 7200000 ms is added.
	    Long triggerAtMillis = przyp + przypCzas + offsetFromUtc;

	    mgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
	}

	
	
	/**
	 * Builds a new list on each call, reads the cursor into it and closes the cursor before the
	 * adapter is made; the delete listener is null here.
	 */
	private void fillListContactsData() {
		contactsTodo = new ArrayList<ToDoContactDB>();
		contactsCursor = todoDbDS.getContactTodo(todoId);
		updateContactList(); 
		contactsCursor.close();
		contactadapter = new TodoContactListAdapter(this, contactsTodo, todoDbDS, R.layout.contact_row, false);
		contactadapter.setOnItemDeleteClickListener(null);
		setListAdapter(contactadapter);
		lvcontacts = getListView();
				
				
		setListContactsSize();
	}

	private void updateContactList() {
		long id;
		long contactId;
		if (contactsCursor != null)
			if (contactsCursor.moveToFirst()) {
				do {
					id = contactsCursor.getLong(contactsCursor
							.getColumnIndex("TCO_AID"));
					contactId = contactsCursor.getLong(contactsCursor
							.getColumnIndex("TCO_CONTACT_AID"));
					contactsTodo.add(new ToDoContactDB(id, todoId, contactId));
				} while (contactsCursor.moveToNext());
			}
	}
	
	// sizes the list to show every contact row at 35dp each
	private void setListContactsSize() {
		ListAdapter listAdapter = lvcontacts.getAdapter();
		int rows = listAdapter.getCount();
		int height = 0;
		int view_height = 35;
		float scale = (getApplicationContext()).getResources()
				.getDisplayMetrics().density;
		// The compound assignment truncates the float product back to int: density 1.5 gives 52 px
		// per row, so 3 rows are 156 px, and no rows give a height of 0.
		view_height *= scale;
		height = view_height * rows;
		ViewGroup.LayoutParams params = lvcontacts.getLayoutParams();
		params.height = height;
		lvcontacts.setLayoutParams(params);
		lvcontacts.requestLayout();
	}
	
	
}
