package pl.pridevik.todolist.Activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import pl.pridevik.todolist.DataBaseObj.ToDoContactDB;
import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;
import pl.pridevik.todolist.TodoContactListAdapter;
import pl.pridevik.todolist.Tools.IconContextMenu;

/**
 * A ListActivity, so the linked contacts fill the activity's own list view from getListView. The
 * TargetApi annotation only covers the CalendarContract references for lint; every such use also
 * has an SDK_INT branch for older platforms.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) public class ToDoEditActivity extends ListActivity
{

	/**
	 * Cached in initUiElements; the label comparisons in Save and in the picker callbacks read
	 * their default label strings through it.
	 */
	private Resources res;

	private EditText etEditOpis;
	private Button buttonSave;
	private Button buttonCancel;
	private Button buttonPrzypCzas;
	private Button buttonPrzypData;
	private Button btnCalendarOdData,btnCalendarOdCzas,btnCalendarDoData,btnCalendarDoCzas;
	private Button btnDelPrzyp;
	private Button btnDelCalendarEvent;
	private Button btnDataTodo;
	private Button btnCzasTodo;
	private Button btnDelDataTodo;
	private Button btnAddCalendar;
	private Button btnFiltercontact;
	private EditText edfilterContact;
	private Button btnDelCalendarOd,btnDelCalendarDo;
	private TextView tvAddCalendarOdData,tvAddCalendarDoData;
	private TextView tvCalendarTitle;

	/**
	 * In-memory copy of the edited item. Pickers and delete buttons change it at once, but only
	 * Save writes it to the database. The calendar event id is the exception, because adding or
	 * deleting an event stores it straight away.
	 */
	private TodoListDB todoEditItem;
	/**
	 * Dialog ids for showDialog. They share one switch in onCreateDialog with DIALOG_DELETE,
	 * CONTEXT_MENU_ID and DIALOG_CONTACT, so all five ids must stay distinct.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	/**
	 * Sender codes that record which button opened a picker. Codes 1 to 4 go into iBtnSenderData
	 * and 5 to 8 into iBtnSenderCzas, so a date code and a time code are never compared with each
	 * other.
	 */
	static final int UPDATE_BTN_PRZYP = 1;
	static final int UPDATE_BTN_CAL_OD = 2;
	static final int UPDATE_BTN_CAL_DO = 3;
	static final int UPDATE_BTN_DATA_TODO = 4;
	static final int UPDATE_BTN_PRZYP_CZAS = 5;
	static final int UPDATE_BTN_CZAS_TODO = 6;
	static final int UPDATE_BTN_CAL_OD_CZAS = 7;
	static final int UPDATE_BTN_CAL_DO_CZAS = 8;
	/**
	 * Set by a button's click listener just before showDialog. They are read again when the dialog
	 * is built and in the set-callback, so both steps act on the same field.
	 */
	private int iBtnSenderData,iBtnSenderCzas;
	private Spinner spCalendar;

	private ArrayAdapter<CharSequence> AdapterCalendar;
	private NotificationManager mNM;
	NotificationManager myNotifMan;
	Intent myNotfiInt;
	PendingIntent myNotifPInt;

	/**
	 * Taken from the launching intent, or 0 when the extra is missing. It keys the item and its
	 * contact links, and it is also the alarm's request code.
	 */
	public long todoId;

	private ToDoListDataSource todoDbDS;
	/**
	 * Must differ from DATE_DIALOG_ID and TIME_DIALOG_ID because all dialogs go through the same
	 * onCreateDialog switch.
	 */
	static final int CONTEXT_MENU_ID = 3;
	static final int DIALOG_DELETE=2;
	static final int DIALOG_CONTACT=4;
	/**
	 * Rows of the item's contact links from the data source. The list is built in cursor order, so
	 * a list position is also a cursor position for sendSms, callContact and sendEmail.
	 */
	private Cursor contactsCursor;
	/**
	 * Backing list of the contact adapter. updateContactList only appends to it, so it has to be
	 * cleared or recreated before each refill.
	 */
	private List<ToDoContactDB> contactsTodo;
	private TodoContactListAdapter contactadapter;
	private ListView lvcontacts;
	private IconContextMenu iconContextMenu = null;
	private final int MENU_ACTION_SMS = 1;
	private final int MENU_ACTION_CALL = 2;
	private final int MENU_ACTION_SEND = 3;
	/**
	 * Row chosen by a list click, or the tag value taken from a row's delete button. The menu
	 * actions and the delete dialog read it when they run.
	 */
	private int currentContactPosition = 0;
	/**
	 * Parallel arrays behind the contact picker dialog: index i is the name shown, the contact id
	 * linked and the box state.
	 */
	CharSequence[] contactNames = null;

	long[] contactIds = null;
	boolean[] dialogStates = null;
	/**
	 * Action of the reminder broadcast. PendingIntent matching uses this action together with the
	 * request code.
	 */
	private final static String ALARM_ACTION_NAME = "pl.pridevik.todolist.broadcast.ALARM";
	private static Random random = new Random();
	public static int u = random.nextInt();

	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_form);

		// Must run before initEditForm, which uses the views found here and the cached resources.
		initUiElements();
		initEditForm();

		// Built after the form; the menu is only shown later, as a dialog, when a contact row is
		// clicked.
		initIconMenu();
		// Keeps the soft keyboard closed on entry, even though the description field can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override protected void onResume()
	{
		super.onResume();

		// Runs after onCreate and on every return to the activity, so contact links changed
		// elsewhere show up again.
		fillListContactsData();
	}

	@Override protected void onDestroy()
	{
		// The data source opened in initEditForm and reopened in onResume is closed once here, with
		// the contact cursor of the last onResume.
		if (contactsCursor != null) contactsCursor.close();
		todoDbDS.close();

		super.onDestroy();
	}

	/**
	 * Activity.showDialog calls this only the first time an id is shown and then reuses the
	 * dialog. That is why the picker callbacks call removeDialog, which forces a rebuild with the
	 * initial values that fit the next sender.
	 */
	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			// Initial date for the picker: the field's own date if set, otherwise the due date,
			// otherwise today, since a new Calendar holds the current moment.
			final Calendar c = Calendar.getInstance();

			switch (iBtnSenderData) {
			case UPDATE_BTN_PRZYP:
				if (todoEditItem.getTodoPrzypData() != null) {
					c.setTime(todoEditItem.getTodoPrzypData());
				} else if (todoEditItem.getTodoDataTodo() != null) {
					c.setTime(todoEditItem.getTodoDataTodo());
				}
				break;
			case UPDATE_BTN_CAL_OD:
				if (todoEditItem.getTodoKalendDataOd() != null) {
					c.setTime(todoEditItem.getTodoKalendDataOd());
				} else if (todoEditItem.getTodoDataTodo() != null) {
					c.setTime(todoEditItem.getTodoDataTodo());
				}
				break;
			case UPDATE_BTN_CAL_DO:
				if (todoEditItem.getTodoKalendDataDo() != null) {
					c.setTime(todoEditItem.getTodoKalendDataDo());
				} else if (todoEditItem.getTodoDataTodo() != null) {
					c.setTime(todoEditItem.getTodoDataTodo());
				}
				break;
			case UPDATE_BTN_DATA_TODO:
				if (todoEditItem.getTodoDataTodo() != null) {
					c.setTime(todoEditItem.getTodoDataTodo());
				}
				break;
			}

			// Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based month,
			// so no adjustment is made here.
			int iyear = c.get(Calendar.YEAR);
			int imonth = c.get(Calendar.MONTH);
			int iday = c.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, mDateSetListener, iyear, imonth, iday);
			dialog.setTitle(String.format(res.getString(R.string.lblSetData)));
			break;
		case TIME_DIALOG_ID:
			final Calendar cl = Calendar.getInstance();

			switch (iBtnSenderCzas) {
			case UPDATE_BTN_PRZYP_CZAS:
				if (todoEditItem.getTodoPrzypCzas() != null) {
					cl.setTime(todoEditItem.getTodoPrzypCzas());
				} else if (todoEditItem.getTodoCzasTodo() != null) {
					cl.setTime(todoEditItem.getTodoCzasTodo());
				}
				break;
			case UPDATE_BTN_CZAS_TODO:
				if (todoEditItem.getTodoCzasTodo() != null) {
					cl.setTime(todoEditItem.getTodoCzasTodo());
				}
				break;
			case UPDATE_BTN_CAL_OD_CZAS:
				if (todoEditItem.getTodoKalendarzCzasOd() != null) {
					cl.setTime(todoEditItem.getTodoKalendarzCzasOd());
				} else if (todoEditItem.getTodoCzasTodo() != null) {
					cl.setTime(todoEditItem.getTodoCzasTodo());
				}
				break;
			case UPDATE_BTN_CAL_DO_CZAS:
				if (todoEditItem.getTodoKalendarzCzasDo() != null) {
					cl.setTime(todoEditItem.getTodoKalendarzCzasDo());
				} else if (todoEditItem.getTodoCzasTodo() != null) {
					cl.setTime(todoEditItem.getTodoCzasTodo());
				}
				break;
			}

			int iHour = cl.get(Calendar.HOUR_OF_DAY);
			int iMinute = cl.get(Calendar.MINUTE);
			// The last argument selects the 24-hour view, which matches the "HH:mm" text the
			// buttons hold.
			dialog = new TimePickerDialog(this, mTimeSetListener, iHour, iMinute, true);
			dialog.setTitle(String.format(res.getString(R.string.lblSetHour)));
			break;
		case DIALOG_DELETE:
			dialog = getDeleteDialog();
			break;
		case CONTEXT_MENU_ID:
			// The menu was given CONTEXT_MENU_ID in initIconMenu, so it is built here through the
			// shared dialog switch.
			dialog = iconContextMenu.createMenu(String.format(res.getString(R.string.lblTitleContextMenu)));
			break;
		case DIALOG_CONTACT:
			dialog = getContactDialog();
			break;
		}
		return dialog;
	}

	/**
	 * Lists the phone's contacts that match the filter field, each with a check box. A tap links
	 * or unlinks that contact at once through the data source, not on Save.
	 */
	private Dialog getContactDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(res.getString(R.string.dlgAddContactLabel)));

		// The filter is read only while the dialog is built. The button removes the dialog, so the
		// next open rebuilds it with the current filter text.
		String sfilter = edfilterContact.getText().toString();
		Cursor crContacts = getAllContactList(getApplicationContext(), sfilter);

		if (crContacts != null) {
			// The activity manages this cursor's life cycle; it is not closed here.
			startManagingCursor(crContacts);
			contactNames = new String[crContacts.getCount()];

			contactIds = new long[crContacts.getCount()];

			// New boolean arrays are all false, so each contact starts unchecked.
			dialogStates = new boolean[crContacts.getCount()];

			// The loop runs exactly getCount times, so moveToNext never goes past the last row.
			if (crContacts.moveToFirst()) {
				for (int i = 0; i < contactNames.length; i++) {
					contactIds[i] = crContacts.getLong(crContacts.getColumnIndex(ContactsContract.Contacts._ID));
					contactNames[i] = crContacts.getString(crContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					crContacts.moveToNext();
				}
			}
		} else {
			// With no cursor, empty arrays make the dialog show a title and a button but no items.
			contactNames = new String[] {};

			contactIds = new long[] {};
			dialogStates = new boolean[] {};
		}

		// item indexes the arrays filled above, so contactIds[item] is the contact the user
		// tapped.
		builder.setMultiChoiceItems(contactNames, dialogStates, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialogInterface, int item, boolean state)
			{
				// Checking links the contact to the task and unchecking unlinks it.
				if (state) {
					todoDbDS.insertContactTodo(todoId, contactIds[item]);
				} else {
					todoDbDS.deleteContact(contactIds[item], todoId);
				}
				// Refreshes the list from the contact cursor and then resizes the list view to its
				// new row count.
				updateListViewData();
				setListContactsSize();
			}
		});
		builder.setNegativeButton(R.string.dlgAddContactBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				removeDialog(DIALOG_CONTACT);
			}
		});

		return builder.create();
	}

	/**
	 * Looks up each view from the edit_form layout; every later method assumes these fields are
	 * set.
	 */
	private void initUiElements()
	{
		etEditOpis = (EditText) this.findViewById(R.id.etTodoOpis);
		
		buttonCancel = (Button) this.findViewById(R.id.btnCancel);
		buttonSave = (Button) this.findViewById(R.id.btnSave);
		
		buttonPrzypCzas = (Button) this.findViewById(R.id.btnPrzypCzas);
		buttonPrzypData = (Button) this.findViewById(R.id.btnPrzypData);
		
		btnCalendarOdData = (Button) this.findViewById(R.id.btnCalendarOdData);
		btnCalendarOdCzas = (Button) this.findViewById(R.id.btnCalendarOdCzas);
		btnCalendarDoData = (Button) this.findViewById(R.id.btnCalendarDoData);
		btnCalendarDoCzas = (Button) this.findViewById(R.id.btnCalendarDoCzas);
		
		btnDelPrzyp = (Button) this.findViewById(R.id.btnDelPrzyp);
		btnDataTodo = (Button) this.findViewById(R.id.btnDataTodo);
		btnCzasTodo = (Button) this.findViewById(R.id.btnCzasTodo);
		btnDelDataTodo = (Button) this.findViewById(R.id.btnDelDataTodo);
		
		spCalendar = (Spinner) this.findViewById(R.id.spCall);
		btnAddCalendar = (Button) this.findViewById(R.id.btnAddCalendar);
		tvCalendarTitle = (TextView) this.findViewById(R.id.tvTitleCalendar);
		
		edfilterContact = (EditText) this.findViewById(R.id.etfiltrContacts);
		btnFiltercontact = (Button) this.findViewById(R.id.btnFilterContact);
		
		btnDelCalendarOd = (Button) this.findViewById(R.id.btnDelCalendarOd);
		btnDelCalendarDo = (Button) this.findViewById(R.id.btnDelCalendarDo);
		tvAddCalendarOdData = (TextView) this.findViewById(R.id.tvAddCalendarOdData);
		tvAddCalendarDoData = (TextView) this.findViewById(R.id.tvAddCalendarDoData); 

		btnDelCalendarEvent = (Button) this.findViewById(R.id.btnDeleteCalendarEvent);

		res = getResources();
	}

	/**
	 * Adds three entries with their menu ids and routes a click to the action for the contact at
	 * currentContactPosition.
	 */
	private void initIconMenu()
	{
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(getResources(), R.string.msendSms, R.drawable.ic_sms, MENU_ACTION_SMS);
		iconContextMenu.addItem(getResources(), R.string.mCall, R.drawable.ic_cal, MENU_ACTION_CALL);
		iconContextMenu.addItem(getResources(), R.string.mEmail, R.drawable.ic_email, MENU_ACTION_SEND);
		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			public void onClick(int menuId)
			{
				switch (menuId) {
				case MENU_ACTION_SMS:
					sendSms();
					break;
				case MENU_ACTION_CALL:
					callContact();
					break;
				case MENU_ACTION_SEND:
					sendEmail();
					break;
				}
			}
		});
	}
	/**
	 * GONE, not INVISIBLE, so hidden controls take no space in the layout.
	 */
	private void setVisibilityOf(View v,boolean visible){
		if(visible){
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.GONE);
		}
	}
	/**
	 * Fills the calendar spinner and then loads the item. It shows each stored field on its
	 * button, sets which delete and calendar controls are visible, and wires every button
	 * listener.
	 */
	@SuppressWarnings("deprecation") private void initEditForm()
	{
		// By the projection in getCalendarList, column 0 is the calendar id and column 1 its
		// display name.
		Cursor cr = getCalendarList(getApplicationContext());
		boolean brows;

		AdapterCalendar = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
			AdapterCalendar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCalendar.setAdapter(AdapterCalendar);

		// Only names go into the spinner. addToCalendar queries the calendars again and indexes
		// that result by the spinner position, so both queries have to return calendars in the
		// same order.
		if (cr != null) {
			if (cr.moveToFirst()) {
			String[] calNames = new String[cr.getCount()];
			long[] calIds = new long[cr.getCount()];
			for (int i = 0; i < calNames.length; i++) {
				calIds[i] = cr.getLong(0);
				calNames[i] = cr.getString(1);
				AdapterCalendar.add(calNames[i]);
				cr.moveToNext();
			}
			}
			cr.close();
		}

		// Defaults to 0 when the extra is missing.
		todoId = getIntent().getLongExtra("todoId", 0);

		// The data source opened here stays in use: fillListContactsData, called from onResume,
		// closes it and opens it again.
		todoDbDS = new ToDoListDataSource(this.getApplicationContext());
		todoDbDS.open();

		todoEditItem = todoDbDS.getTodo(todoId);

		etEditOpis.setText(todoEditItem.getTodoOpis());

		// Same pattern that updateData builds and that Save parses, so a shown date goes back into
		// the item unchanged. A null field leaves the button showing its layout label, meaning
		// unset.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(todoEditItem.getTodoPrzypData() != null){
		buttonPrzypData.setText(dateFormat.format(todoEditItem.getTodoPrzypData()));
		}
		if(todoEditItem.getTodoKalendDataOd() != null){
		btnCalendarOdData.setText(dateFormat.format(todoEditItem.getTodoKalendDataOd()));
		}
		if(todoEditItem.getTodoKalendDataDo() != null){
		btnCalendarDoData.setText(dateFormat.format(todoEditItem.getTodoKalendDataDo()));
		}
		if(todoEditItem.getTodoDataTodo() != null){
			btnDataTodo.setText(dateFormat.format(todoEditItem.getTodoDataTodo()));
		}

		dateFormat = new SimpleDateFormat("HH:mm");
		if(todoEditItem.getTodoPrzypCzas() != null){
		buttonPrzypCzas.setText(dateFormat.format(todoEditItem.getTodoPrzypCzas()));
		}
		if(todoEditItem.getTodoCzasTodo()!= null){
			btnCzasTodo.setText(dateFormat.format(todoEditItem.getTodoCzasTodo()));	
		}
		if(todoEditItem.getTodoKalendarzCzasOd() != null){
		btnCalendarOdCzas.setText(dateFormat.format(todoEditItem.getTodoKalendarzCzasOd()));
		}
		if(todoEditItem.getTodoKalendarzCzasDo() != null){
		btnCalendarDoCzas.setText(dateFormat.format(todoEditItem.getTodoKalendarzCzasDo()));
		}

		// An event id of 0 means no calendar event is linked. In that case the editing controls
		// are shown; otherwise the stored event is shown read-only.
		brows = todoEditItem.getTodoKalendarzEventId() == 0;
		// The non-short-circuit & still works as a logical AND here. The reminder's delete button
		// appears only when both date and time are set.
		boolean visiblePrzyp=((todoEditItem.getTodoPrzypData()==null?false:true) &
				   	   (todoEditItem.getTodoPrzypCzas()==null?false:true));

		boolean visibleDataTodo=((todoEditItem.getTodoDataTodo()==null?false:true) &
				   	   	(todoEditItem.getTodoCzasTodo()==null?false:true));

		if(visibleDataTodo){
			setVisibilityOf(btnDelDataTodo,true);	
		}else{
			setVisibilityOf(btnDelDataTodo,false);
		}		
		if(visiblePrzyp){
			setVisibilityOf(btnDelPrzyp,true);	
		}else{
			setVisibilityOf(btnDelPrzyp,false);
		}		

		// Same rule for the calendar start and end pairs. visibleCalendarControls, called just
		// below, then overrides these two buttons again.
		boolean visibleOd=((todoEditItem.getTodoKalendDataOd()==null?false:true) &
			   (todoEditItem.getTodoKalendarzCzasOd()==null?false:true));
		boolean visibleDo=((todoEditItem.getTodoKalendDataDo()==null?false:true) &
			   (todoEditItem.getTodoKalendarzCzasDo()==null?false:true));

		if (visibleOd) {
			setVisibilityOf(btnDelCalendarOd,true);	
		} else {
			setVisibilityOf(btnDelCalendarOd,false);	
		}

		if (visibleDo) {
			setVisibilityOf(btnDelCalendarDo,true);
		}else {
			setVisibilityOf(btnDelCalendarDo,false);
		}
		visibleCalendarControls(brows);
		
		// Each button's text is compared with its default label, ignoring case. A text that
		// differs is parsed back into the item; a text equal to the label leaves the item's field
		// as it is, and a delete button has then already cleared it.
		buttonSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				todoEditItem.setTodoOpis(etEditOpis.getText().toString());

				// A reminder date turns the notification flag to 1 and the label turns it to 0.
				// startNotifService reads this flag after the update below.
				if (!buttonPrzypData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						todoEditItem.setTodoPrzypData(dateFormat.parse(buttonPrzypData.getText().toString()));
						todoEditItem.setTodoDodanoNotif(1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					todoEditItem.setTodoDodanoNotif(0);	
				}
				
				if (!buttonPrzypCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
					try {
						todoEditItem.setTodoPrzypCzas(dateFormat.parse(buttonPrzypCzas.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				if (!btnCalendarOdData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalStartLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						todoEditItem.setTodoKalendDataOd(dateFormat.parse(btnCalendarOdData.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (!btnCalendarDoData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalEndLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						todoEditItem.setTodoKalendDataDo(dateFormat.parse(btnCalendarDoData.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (!btnDataTodo.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						todoEditItem.setTodoDataTodo(dateFormat.parse(btnDataTodo.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (!btnCzasTodo.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
					try {
						todoEditItem.setTodoCzasTodo(dateFormat.parse(btnCzasTodo.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if (!btnCalendarOdCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourKalStartLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
					try {
						todoEditItem.setTodoKalendarzCzasOd(dateFormat.parse(btnCalendarOdCzas.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (!btnCalendarDoCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourKalEndLabel)))) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
					try {
						todoEditItem.setTodoKalendarzCzasDo(dateFormat.parse(btnCalendarDoCzas.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Writes the item before the alarm is set, so the stored record and the alarm come
				// from the same values.
				todoDbDS.updateTodo(todoEditItem);

				// Only a set reminder date leads to scheduling. startNotifService also checks the
				// flag set above.
				if (!buttonPrzypData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataLabel)))) {
					startNotifService();
				}
				finish();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Each picker button first records its sender code and then opens the shared dialog, so
		// the dialog and its callback know which field to fill.
		buttonPrzypData.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				iBtnSenderData = UPDATE_BTN_PRZYP; 
				showDialog(DATE_DIALOG_ID);
			}
		});

		buttonPrzypCzas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				iBtnSenderCzas = UPDATE_BTN_PRZYP_CZAS; 
				showDialog(TIME_DIALOG_ID);
			}
		});

		btnCalendarOdData.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				iBtnSenderData = UPDATE_BTN_CAL_OD; 
				showDialog(DATE_DIALOG_ID);
			}
		});

		btnCalendarDoData.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				iBtnSenderData = UPDATE_BTN_CAL_DO; 
				showDialog(DATE_DIALOG_ID);
			}
		});

		btnCalendarOdCzas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				iBtnSenderCzas = UPDATE_BTN_CAL_OD_CZAS; 
				showDialog(TIME_DIALOG_ID);
			}
		});

		btnCalendarDoCzas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				iBtnSenderCzas = UPDATE_BTN_CAL_DO_CZAS; 
				showDialog(TIME_DIALOG_ID);
			}
		});		

		
		// Clears both reminder parts and the flag, and puts the labels back so that Save treats
		// the reminder as unset.
		btnDelPrzyp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				todoEditItem.setTodoDodanoNotif(0);
				todoEditItem.setTodoPrzypData(null);
				todoEditItem.setTodoPrzypCzas(null);
				
				buttonPrzypData.setText(String.format(res.getString(R.string.btnDataLabel)));
				buttonPrzypCzas.setText(String.format(res.getString(R.string.btnHourLabel)));
				
				setVisibilityOf(btnDelPrzyp,false);
			}
		});

		btnDataTodo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				iBtnSenderData = UPDATE_BTN_DATA_TODO; 
				showDialog(DATE_DIALOG_ID);
			}
		});

		btnCzasTodo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				iBtnSenderCzas = UPDATE_BTN_CZAS_TODO; 
				showDialog(TIME_DIALOG_ID);
			}
		});

		// Clears the due date and time in the item and restores the labels, so Save skips both
		// fields.
		btnDelDataTodo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
					todoEditItem.setTodoDataTodo(null);
					todoEditItem.setTodoCzasTodo(null);
					btnDataTodo.setText(String.format(res.getString(R.string.btnDataLabel)));
					btnCzasTodo.setText(String.format(res.getString(R.string.btnHourLabel)));
					setVisibilityOf(btnDelDataTodo,false);	

			}
		});

		
		// Hides the keyboard left open by the filter field before the contact dialog appears.
		btnFiltercontact.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edfilterContact.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				showDialog(DIALOG_CONTACT);
			}
		});

		// Clears only the event start in the item and on the buttons. The end pair is left as it
		// is.
		btnDelCalendarOd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				todoEditItem.setTodoKalendDataOd(null);
				todoEditItem.setTodoKalendarzCzasOd(null);
				
				btnCalendarOdData.setText(String.format(res.getString(R.string.btnDataKalStartLabel)));
				btnCalendarOdCzas.setText(String.format(res.getString(R.string.btnHourKalStartLabel)));
				
				setVisibilityOf(btnDelCalendarOd,false);	
			}
		});

		btnDelCalendarDo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				todoEditItem.setTodoKalendDataDo(null);
				todoEditItem.setTodoKalendarzCzasDo(null);
				
				btnCalendarDoData.setText(String.format(res.getString(R.string.btnDataKalEndLabel)));
				btnCalendarDoCzas.setText(String.format(res.getString(R.string.btnHourKalEndLabel)));
				
				setVisibilityOf(btnDelCalendarDo,false);
			}
		});

		// Checks that both dates are set. Then it builds start and end instants from the date and
		// time buttons and inserts an event only when the start is strictly before the end.
		btnAddCalendar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (btnCalendarOdData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalStartLabel)))
						|| btnCalendarDoData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalEndLabel)))) {
					Toast.makeText(getApplicationContext(), R.string.calendarErrorNullData, Toast.LENGTH_LONG).show();
				} else {
					// Parses in the device's default time zone, so the millisecond values are
					// local wall-clock instants.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// If a time button still shows its label, this combined text fails to parse,
					// and the value below stays 0.
					String sDateTime = new StringBuilder().append(btnCalendarOdData.getText().toString()).append(" ").append(btnCalendarOdCzas.getText().toString()).toString();
					Date dateOd = null;
					long dateOdLong = 0;
					try {
						dateOd = formatter.parse(sDateTime);
						dateOdLong = dateOd.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					sDateTime = new StringBuilder().append(btnCalendarDoData.getText().toString()).append(" ").append(btnCalendarDoCzas.getText().toString()).toString();
					Date dateDo = null;
					long dateDoLong = 0;
					try {
						dateDo = formatter.parse(sDateTime);
						dateDoLong = dateDo.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Equal times are rejected too. For example, a start and an end of the same
					// day and 10:00 give equal millisecond values and show the error toast.
					if (dateOdLong >= dateDoLong) {
						Toast.makeText(getApplicationContext(), R.string.calendarErrorBadDataDo, Toast.LENGTH_LONG).show();
					} else {
						addToCalendar(getApplicationContext(), todoEditItem.getTodoOpis(), dateOdLong, dateDoLong);
					}
				}
			}
		});
		
		// Deletes the linked event from the provider by its stored id. It then resets the id to 0
		// in the database and in the item, clears the four calendar fields and shows the editing
		// controls again.
		btnDelCalendarEvent.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Uri eventsUri = null;
				
				// FROYO and later use the com.android.calendar authority; older platforms use the
				// plain calendar authority.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					eventsUri = Uri.parse(String.format("content://com.android.calendar/events"));
				} else {
					eventsUri = Uri.parse(String.format("content://calendar/events"));
				}

				Uri deleteEventUri = Uri.withAppendedPath(eventsUri, String.valueOf(todoEditItem.getTodoKalendarzEventId()));
				getApplicationContext().getContentResolver().delete(deleteEventUri, null, null);
				// Written to the database at once, so the unlinking holds even if the user then
				// cancels.
				todoDbDS.updateTodoCalEvent(todoId, 0);
				todoEditItem.setTodoKalendarzEventId(0);

				btnCalendarOdData.setText(String.format(res.getString(R.string.btnDataKalStartLabel)));
				btnCalendarOdCzas.setText(String.format(res.getString(R.string.btnHourKalStartLabel)));

				btnCalendarDoData.setText(String.format(res.getString(R.string.btnDataKalEndLabel)));
				btnCalendarDoCzas.setText(String.format(res.getString(R.string.btnHourKalEndLabel)));

				todoEditItem.setTodoKalendDataOd(null);
				todoEditItem.setTodoKalendarzCzasOd(null);

				todoEditItem.setTodoKalendDataDo(null);
				todoEditItem.setTodoKalendarzCzasDo(null);

				visibleCalendarControls(true);
			}
		});
	}

	/**
	 * true shows the controls for creating an event. false hides them and shows the stored event
	 * read-only, reading its calendar name and times from the provider.
	 */
	private void visibleCalendarControls(boolean visible)
	{
		setVisibilityOf(btnAddCalendar,visible);
		setVisibilityOf(btnCalendarOdData,visible);
		setVisibilityOf(btnCalendarOdCzas,visible);
		setVisibilityOf(btnCalendarDoData,visible);
		setVisibilityOf(btnCalendarDoCzas,visible);
		setVisibilityOf(btnDelCalendarOd,!visible);
		setVisibilityOf(btnDelCalendarDo,!visible);
		setVisibilityOf(spCalendar,visible);
		setVisibilityOf(tvAddCalendarOdData,!visible);
		setVisibilityOf(tvAddCalendarDoData,!visible);
		setVisibilityOf(btnDelCalendarEvent,!visible);

		// In read-only mode the event is looked up by the id stored on the item, with the
		// projection and URI that fit the platform version.
		if (!visible) {
			Cursor cursor;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				final Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, todoEditItem.getTodoKalendarzEventId());
				final String[] projection = new String[] { CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE,
						CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION
				};
				cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				cursor = managedQuery(Uri.parse("content://com.android.calendar/events/" + String.valueOf(todoEditItem.getTodoKalendarzEventId())),
						new String[] { "calendar_id", "title", "description", "dtstart", "dtend", "eventLocation" }, null, null, null);
			} else {
				cursor = getApplicationContext().getContentResolver().query(Uri.parse("content://calendar/events/" + String.valueOf(todoEditItem.getTodoKalendarzEventId())),
						new String[] { "calendar_id", "title", "description", "dtstart", "dtend", "eventLocation" }, null, null, null);
			}
			// The buttons are filled with the event's own start and end, so they match the
			// provider and not the item's stored dates.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				Cursor cursorCal;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Column 0 is CALENDAR_ID by the projection order above, so this looks up the
					// calendar the event belongs to.
					final Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, cursor.getLong(0));
					final String[] projection = new String[] { CalendarContract.Calendars.CALENDAR_DISPLAY_NAME };
					cursorCal = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					cursorCal = getApplicationContext().getContentResolver().query(Uri.parse("content://com.android.calendar/calendars/" + String.valueOf(cursor.getLong(0))),
							new String[] { "displayname" }, null, null, null);
				} else {
					cursorCal = getApplicationContext().getContentResolver().query(Uri.parse("content://calendar/calendars/" + String.valueOf(cursor.getLong(0))),
							new String[] { "displayname" }, null, null, null);
				}

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursorCal.moveToFirst();
					}
					// Column 0 of the calendar cursor is its display name, the only column in its
					// projection.
					tvCalendarTitle.setText(res.getString(R.string.tvTitleCalendar) + res.getString(R.string.addCalendarInfo) + cursorCal.getString(0));

					final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					// Columns 3 and 4 are DTSTART and DTEND, as milliseconds since the epoch.
					Date dstart = new Date(cursor.getLong(3));
					Date dend = new Date(cursor.getLong(4));

					tvAddCalendarOdData.setText(res.getString(R.string.tvDataGodzinaOd) + " : " + dateTimeFormat.format(dstart));
					btnCalendarOdData.setText(dateFormat.format(dstart));
					btnCalendarOdCzas.setText(timeFormat.format(dstart));

					tvAddCalendarDoData.setText(res.getString(R.string.tvDataGodzinaDo) + " : " + dateTimeFormat.format(dend));
					btnCalendarDoData.setText(dateFormat.format(dend));
					btnCalendarDoCzas.setText(timeFormat.format(dend));

					setVisibilityOf(btnDelCalendarOd,false);
					setVisibilityOf(btnDelCalendarDo,false);

				}
				cursorCal.close();
			} else {
				// The provider returned no row for the stored id. The link is reset to 0 in the
				// database and in the item, and the call with true shows the editing controls
				// without another query.
				todoDbDS.updateTodoCalEvent(todoId, 0);
				todoEditItem.setTodoKalendarzEventId(0);
				visibleCalendarControls(true);
				btnCalendarOdData.setText(String.format(res.getString(R.string.btnDataKalStartLabel)));
				btnCalendarOdCzas.setText(String.format(res.getString(R.string.btnHourKalStartLabel)));

				btnCalendarDoData.setText(String.format(res.getString(R.string.btnDataKalEndLabel)));
				btnCalendarDoCzas.setText(String.format(res.getString(R.string.btnHourKalEndLabel)));

				setVisibilityOf(btnDelCalendarOd,false);
				setVisibilityOf(btnDelCalendarDo,false);

				todoEditItem.setTodoKalendDataOd(null);
				todoEditItem.setTodoKalendarzCzasOd(null);

				todoEditItem.setTodoKalendDataDo(null);
				todoEditItem.setTodoKalendarzCzasDo(null);
			}
			// The event cursor is closed on both paths once its values have been read.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Schedules the reminder alarm for the edited item.
	 */
	private void startNotifService()
	{
		// The flag is 1 only after Save saw a reminder date. The reminder time must be set as
		// well, because both Dates are read below.
		if(this.todoEditItem.getTodoDodanoNotif() == 1)
		{

			// A new alarm is set only when a reminder is saved. Removing the reminder sets the
			// flag to 0 and schedules nothing.
			AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(ALARM_ACTION_NAME);
			// The item's id is the request code, so a later save replaces the item's earlier alarm
			// and leaves other items' alarms alone.
			int requestCode = (int) todoId;

			// Flags 0 give the default PendingIntent behaviour for an existing match.
			PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), requestCode, i, 0);
			Long przyp = this.todoEditItem.getTodoPrzypData().getTime();
			Long przypCzas = this.todoEditItem.getTodoPrzypCzas().getTime();
			
		    TimeZone tz = TimeZone.getDefault();
		    // The offset is taken at the parsed time's own instant, the day "HH:mm" was parsed on.
		    int offsetFromUtc = tz.getOffset(przypCzas);
			
			// The reminder date and time are stored as separate Dates, and the time is parsed from
			// "HH:mm". Adding the zone offset of that instant turns the time part into milliseconds past
			// local midnight, so the sum lands on the chosen wall-clock moment. For example, 10:30
			// in a UTC+1 zone parses to 09:30 UTC (34,200,000 ms); adding the 3,600,000 ms offset
			// gives 37,800,000 ms, which is 10.5 hours after the date's local midnight.
			Long triggerAtMillis = przyp + (przypCzas + offsetFromUtc);

			// RTC_WAKEUP fires at the wall-clock instant and wakes the device if it is asleep.
			mgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
		}
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// The callback passes the values on; updateData decides by iBtnSenderData which button and
		// field receive them.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			updateData(year, monthOfYear, dayOfMonth);
		}
	};

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		// Like the date callback, it passes the values on; iBtnSenderCzas decides the target in
		// updatePrzypCzas.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			updatePrzypCzas(hourOfDay, minute);
		}
	};

	// updates the date in the TextView
	private void updateData(int mYear, int mMonth, int mDay)
	{
		// Builds zero-padded "yyyy-MM-dd" text. For example, month index 2 and day 7 become "03"
		// and "07", since the picker's month is zero-based.
		String sYear = Integer.toString(mYear);
		String sMonth = Integer.toString(mMonth + 1);
		String sDay = Integer.toString(mDay);

		if(mMonth + 1 < 10){
			sMonth ="0".concat(sMonth);
		}
		if(mDay < 10){
			sDay ="0".concat(sDay);
		}
		
		StringBuilder sb = new StringBuilder().append(sYear).append("-").append(sMonth).append("-").append(sDay);

		// Drops the cached date dialog, so the next open rebuilds it with the initial date that
		// fits its sender.
		removeDialog(DATE_DIALOG_ID);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// Puts the text on the sender's button, parses it into the matching item field and shows
		// that pair's delete button. If the paired time button still shows its label, it fills in
		// a time as well.
		switch (iBtnSenderData)
		{
		case UPDATE_BTN_PRZYP:
			buttonPrzypData.setText(sb);
			if(!buttonPrzypData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataLabel)))){
				setVisibilityOf(btnDelPrzyp,true);
				
				try
				{
					todoEditItem.setTodoPrzypData(dateFormat.parse(buttonPrzypData.getText().toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				// The missing reminder time is taken from the due time if one is set, otherwise
				// from the current time.
				if(buttonPrzypCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourLabel)))){
					final Calendar cl = Calendar.getInstance();
	
					if (todoEditItem.getTodoCzasTodo() != null){
						cl.setTime(todoEditItem.getTodoCzasTodo());
					}
	
					final int min = cl.get(Calendar.MINUTE);
					final int h = cl.get(Calendar.HOUR_OF_DAY);
					
					// sMonth and sDay are reused here to hold the minute and hour strings. For
					// example, 8 and 5 become "08:05".
					sMonth = Integer.toString(min);
					sDay = Integer.toString(h);
					
					if(h < 10){
						sDay ="0".concat(sDay);
					}
					if(min < 10){
						sMonth ="0".concat(sMonth);
					}
					sb = new StringBuilder().append(sDay).append(":").append(sMonth);
					buttonPrzypCzas.setText(sb);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					try
					{
						todoEditItem.setTodoPrzypCzas(timeFormat.parse(sb.toString()));
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
				
			}
			break;
		case UPDATE_BTN_CAL_OD:
			btnCalendarOdData.setText(sb);
			if(!btnCalendarOdData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalStartLabel)))){
				setVisibilityOf(btnDelCalendarOd,true);
				try
				{
					todoEditItem.setTodoKalendDataOd(dateFormat.parse(btnCalendarOdData.getText().toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				// Same fill-in for the calendar start time: the due time if set, otherwise the
				// current time.
				if(btnCalendarOdCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourKalStartLabel)))){
					final Calendar cl = Calendar.getInstance();
	
					if (todoEditItem.getTodoCzasTodo() != null){
						cl.setTime(todoEditItem.getTodoCzasTodo());
					}
	
					final int min = cl.get(Calendar.MINUTE);
					final int h = cl.get(Calendar.HOUR_OF_DAY);
					
					sMonth = Integer.toString(min);
					sDay = Integer.toString(h);
					
					if(h < 10){
						sDay ="0".concat(sDay);
					}
					if(min < 10){
						sMonth ="0".concat(sMonth);
					}
					sb = new StringBuilder().append(sDay).append(":").append(sMonth);
					btnCalendarOdCzas.setText(sb);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					try
					{
						todoEditItem.setTodoKalendarzCzasOd(timeFormat.parse(sb.toString()));
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;
		case UPDATE_BTN_CAL_DO:
			btnCalendarDoData.setText(sb);
			if(!btnCalendarDoData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalEndLabel)))){
				setVisibilityOf(btnDelCalendarDo,true);
				try
				{
					todoEditItem.setTodoKalendDataDo(dateFormat.parse(btnCalendarDoData.getText().toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				// Same fill-in for the calendar end time, again from the due time or the current
				// time.
				if(btnCalendarDoCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourKalEndLabel)))){
					final Calendar cl = Calendar.getInstance();
	
					if (todoEditItem.getTodoCzasTodo() != null){
						cl.setTime(todoEditItem.getTodoCzasTodo());
					}
	
					final int min = cl.get(Calendar.MINUTE);
					final int h = cl.get(Calendar.HOUR_OF_DAY);
					
					sMonth = Integer.toString(min);
					sDay = Integer.toString(h);
					
					if(h < 10){
						sDay ="0".concat(sDay);
					}
					if(min < 10){
						sMonth ="0".concat(sMonth);
					}
	
					sb = new StringBuilder().append(sDay).append(":").append(sMonth);
					btnCalendarDoCzas.setText(sb);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					try
					{
						todoEditItem.setTodoKalendarzCzasDo(timeFormat.parse(sb.toString()));
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;
		case UPDATE_BTN_DATA_TODO:
			btnDataTodo.setText(sb);
			
			if(!btnDataTodo.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataLabel)))){
				setVisibilityOf(btnDelDataTodo,true);
				try
				{
					todoEditItem.setTodoDataTodo(dateFormat.parse(btnDataTodo.getText().toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				// The due time has no other field to fall back on, so the current time is used.
				if(btnCzasTodo.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourLabel)))){
					final Calendar cl = Calendar.getInstance();
	
					final int min = cl.get(Calendar.MINUTE);
					final int h = cl.get(Calendar.HOUR_OF_DAY);

					sMonth = Integer.toString(min);
					sDay = Integer.toString(h);
					
					if(h < 10){
						sDay ="0".concat(sDay);
					}
					if(min < 10){
						sMonth ="0".concat(sMonth);
					}
					sb = new StringBuilder().append(sDay).append(":").append(sMonth);

					btnCzasTodo.setText(sb);
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
						try
						{
							todoEditItem.setTodoCzasTodo(timeFormat.parse(sb.toString()));
						} catch (ParseException e)
						{
							e.printStackTrace();
						}
				}
			}
			break;
		}

	}

	// updates the time it the TextView
	private void updatePrzypCzas(int mHour, int mMinute)
	{
		// Builds zero-padded "HH:mm" text. For example, 9 and 5 become "09:05".
		String sHour = Integer.toString(mHour);
		String sMinute = Integer.toString(mMinute);

		if(mHour < 10){
			sHour ="0".concat(sHour);
		}
		if(mMinute < 10){
			sMinute ="0".concat(sMinute);
		}
		
		StringBuilder sb = new StringBuilder().append(sHour).append(":").append(sMinute);

		// Drops the cached time dialog so the next open gets fresh initial values.
		removeDialog(TIME_DIALOG_ID);

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		// Puts the time on the sender's button and item field. If the paired date button still
		// shows its label, it fills in the due date, or today when no due date is set.
		switch (iBtnSenderCzas)
		{
		case UPDATE_BTN_PRZYP_CZAS:
			buttonPrzypCzas.setText(sb);
			if(!buttonPrzypCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourLabel)))){
				setVisibilityOf(btnDelPrzyp,true);
			}
			
			try
			{
				todoEditItem.setTodoPrzypCzas(timeFormat.parse(buttonPrzypCzas.getText().toString()));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
	
			// A reminder time with no date gets the due date or today, so Save finds both parts.
			if(buttonPrzypData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataLabel)))){
				
				final Calendar cl = Calendar.getInstance();
				
				if (todoEditItem.getTodoDataTodo() != null){
					cl.setTime(todoEditItem.getTodoDataTodo());
				}
	
				final int mYear = cl.get(Calendar.YEAR);
				final int mMonth = cl.get(Calendar.MONTH);
				final int mDay = cl.get(Calendar.DAY_OF_MONTH);
				
				String sYear = Integer.toString(mYear);
				String sMonth = Integer.toString(mMonth+1);
				String sDay = Integer.toString(mDay);
	
				if(mMonth + 1 < 10){
					sMonth ="0".concat(sMonth);
				}
				if(mDay < 10){
					sDay ="0".concat(sDay);
				}
				
				sb = new StringBuilder().append(sYear).append("-").append(sMonth).append("-").append(sDay);
	
				buttonPrzypData.setText(sb);
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try
				{
					todoEditItem.setTodoPrzypData(dateFormat.parse(sb.toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			
			break;
		case UPDATE_BTN_CZAS_TODO:
			// The due time's delete button appears once the time is set, and an unset due date is
			// filled from the stored due date or today.
			btnCzasTodo.setText(sb);

			if(!btnCzasTodo.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourLabel)))){
				setVisibilityOf(btnDelDataTodo,true);
			}

			try
			{
				todoEditItem.setTodoCzasTodo(timeFormat.parse(btnCzasTodo.getText().toString()));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			if(btnDataTodo.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataLabel)))){
				
				final Calendar cl = Calendar.getInstance();
				
				if (todoEditItem.getTodoDataTodo() != null){
					cl.setTime(todoEditItem.getTodoDataTodo());
				}
	
				final int mYear = cl.get(Calendar.YEAR);
				final int mMonth = cl.get(Calendar.MONTH);
				final int mDay = cl.get(Calendar.DAY_OF_MONTH);
				
				String sYear = Integer.toString(mYear);
				String sMonth = Integer.toString(mMonth+1);
				String sDay = Integer.toString(mDay);
	
				if(mMonth + 1 < 10){
					sMonth ="0".concat(sMonth);
				}
				if(mDay < 10){
					sDay ="0".concat(sDay);
				}
				
				sb = new StringBuilder().append(sYear).append("-").append(sMonth).append("-").append(sDay);
	
				btnDataTodo.setText(sb);
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try
				{
					todoEditItem.setTodoDataTodo(dateFormat.parse(sb.toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			
			break;
		case UPDATE_BTN_CAL_OD_CZAS:
			btnCalendarOdCzas.setText(sb);
			if(!btnCalendarOdCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourKalStartLabel)))){
				setVisibilityOf(btnDelCalendarOd,true);
			}
			try
			{
				todoEditItem.setTodoKalendarzCzasOd(timeFormat.parse(btnCalendarOdCzas.getText().toString()));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			if(btnCalendarOdData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalStartLabel)))){
				
				final Calendar cl = Calendar.getInstance();
				
				if (todoEditItem.getTodoDataTodo() != null){
					cl.setTime(todoEditItem.getTodoDataTodo());
				}
	
				final int mYear = cl.get(Calendar.YEAR);
				final int mMonth = cl.get(Calendar.MONTH);
				final int mDay = cl.get(Calendar.DAY_OF_MONTH);
				
				String sYear = Integer.toString(mYear);
				String sMonth = Integer.toString(mMonth+1);
				String sDay = Integer.toString(mDay);
	
				if(mMonth + 1 < 10){
					sMonth ="0".concat(sMonth);
				}
				if(mDay < 10){
					sDay ="0".concat(sDay);
				}
				sb = new StringBuilder().append(sYear).append("-").append(sMonth).append("-").append(sDay);
	
				btnCalendarOdData.setText(sb);
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				
				try
				{
					todoEditItem.setTodoKalendDataOd(dateFormat.parse(sb.toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			break;
		case UPDATE_BTN_CAL_DO_CZAS:
			btnCalendarDoCzas.setText(sb);
			
			if(!btnCalendarDoCzas.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnHourKalEndLabel)))){
				setVisibilityOf(btnDelCalendarDo,true);
			}
			try
			{
				todoEditItem.setTodoKalendarzCzasDo(timeFormat.parse(btnCalendarDoCzas.getText().toString()));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			
			if(btnCalendarDoData.getText().toString().equalsIgnoreCase(String.format(res.getString(R.string.btnDataKalEndLabel)))){
				
				final Calendar cl = Calendar.getInstance();
				
				if (todoEditItem.getTodoDataTodo() != null){
					cl.setTime(todoEditItem.getTodoDataTodo());
				}
	
				final int mYear = cl.get(Calendar.YEAR);
				final int mMonth = cl.get(Calendar.MONTH);
				final int mDay = cl.get(Calendar.DAY_OF_MONTH);
				

				String sYear = Integer.toString(mYear);
				String sMonth = Integer.toString(mMonth+1);
				String sDay = Integer.toString(mDay);
	
				if(mMonth + 1 < 10){
					sMonth ="0".concat(sMonth);
				}
				if(mDay < 10){
					sDay ="0".concat(sDay);
				}
				
				sb = new StringBuilder().append(sYear).append("-").append(sMonth).append("-").append(sDay);
	
				btnCalendarDoData.setText(sb);
			
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try
				{
					todoEditItem.setTodoKalendDataDo(dateFormat.parse(sb.toString()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			break;
		}

	}

	// Calendar api
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) private void addToCalendar(Context ctx, String title, long dtstart, long dtend)
	{

		// The new event is always given this fixed zone, while the start and end instants come
		// from the device's own zone.
		String calendarEventTimezone = "Europe/Warsaw";

		// Re-queries the calendars here and takes the id at the spinner's current position as the
		// target calendar.
		ContentResolver cr = ctx.getContentResolver();
		Cursor cursor;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final Uri uri = CalendarContract.Calendars.CONTENT_URI;
			final String[] projection = new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME };
			cursor = cr.query(uri, projection, null, null, null);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), new String[] { "_id", "displayname" }, null, null, null);
		} else {
			cursor = cr.query(Uri.parse("content://calendar/calendars"), new String[] { "_id", "displayname" }, null, null, null);
		}

		// With no calendars, nothing is inserted and no message is shown; only the cursor is
		// closed.
		if (cursor != null && cursor.moveToFirst()) {
			String[] calNames = new String[cursor.getCount()];
			long[] calIds = new long[cursor.getCount()];
			for (int i = 0; i < calNames.length; i++) {
				calIds[i] = cursor.getLong(0);
				calNames[i] = cursor.getString(1);
				cursor.moveToNext();
			}
			cursor.close();

			// DO INSERT INTO selected calendarID
			ContentValues cv = new ContentValues();
			// Plain column names are put first. On ICE_CREAM_SANDWICH and later, the
			// CalendarContract constants name the same columns, so those puts replace these values
			// and add the event time zone.
			cv.put("calendar_id", calIds[spCalendar.getSelectedItemPosition()]);
			cv.put("title", title);
			cv.put("dtstart", dtstart);
			cv.put("hasAlarm", 1);
			cv.put("dtend", dtend);

			Uri newEvent = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cv.put(CalendarContract.Events.DTSTART, dtstart);
				cv.put(CalendarContract.Events.DTEND, dtend);
				cv.put(CalendarContract.Events.TITLE, title);
				cv.put(CalendarContract.Events.EVENT_TIMEZONE, calendarEventTimezone);
				cv.put(CalendarContract.Events.CALENDAR_ID, calIds[spCalendar.getSelectedItemPosition()]);

				newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
			} else {
				newEvent = cr.insert(Uri.parse("content://calendar/events"), cv);
			}

			// Get the event ID that is the last element in the Uri
			long id = Long.parseLong(newEvent.getLastPathSegment());
			todoEditItem.setTodoKalendarzEventId(id);
			// Stored at once, so the link survives even if the user cancels the form.
			todoDbDS.updateTodoCalEvent(todoId, id);
			Toast.makeText(getApplicationContext(), R.string.addCalendarSucces, Toast.LENGTH_LONG).show();
			// Switches to read-only mode, which reads the new event back from the provider by this
			// id.
			visibleCalendarControls(false);
		} else if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * Looks for a running service by its fully qualified class name and returns true on the first
	 * match.
	 */
	private boolean isMyServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("pl.pridevik.todolist.Service.NotifService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Queries calendar ids and display names with the URI that fits the platform version. Any
	 * exception is swallowed and gives null, which initEditForm treats as no calendars.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) private Cursor getCalendarList(Context ctx)
	{
		Cursor cur = null;
		try {
			ContentResolver cr = ctx.getContentResolver();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				final Uri uri = CalendarContract.Calendars.CONTENT_URI;
				final String[] projection = new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME };
				cur = cr.query(uri, projection, null, null, null);

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				cur = cr.query(Uri.parse("content://com.android.calendar/calendars"), new String[] { "_id", "displayname" }, null, null, null);
			} else {
				cur = cr.query(Uri.parse("content://calendar/calendars"), new String[] { "_id", "displayname" }, null, null, null);
			}
		} catch (Exception e)
		{
		}

		return cur;
	}

	/**
	 * An empty filter returns all contacts. Otherwise the filter is bound as a LIKE argument
	 * wrapped in %, so "an" matches any name containing "an", and % or _ typed by the user act as
	 * wildcards.
	 */
	private Cursor getAllContactList(Context ctx, String filter)
	{
		ContentResolver contentResolver = ctx.getContentResolver();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
		String selection = null;
		String[] selectionArgs = null;
		if(!filter.equals("")){
		selection=ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? ";
		selectionArgs =new String[]{"%"+filter+"%"};
		}
		
		// Sorting by display name gives the dialog an alphabetical order, and contactIds follows
		// the same order.
		String sortOrder =  ContactsContract.Contacts.DISPLAY_NAME + " ASC";

		Cursor c = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return c;
	}

	/**
	 * Re-runs the existing cursor's query, then clears and refills the backing list before telling
	 * the list view and adapter that the data changed.
	 */
	private void updateListViewData()
	{
		contactsCursor.requery();
		contactsTodo.clear();

		updateContactList();
		lvcontacts.invalidateViews();
		contactadapter.notifyDataSetChanged();
	}

	/**
	 * Reads the link id and the contact id from the data source's columns and appends one entry
	 * per row, in cursor order.
	 */
	private void updateContactList()
	{
		if (contactsCursor != null) {
		if (contactsCursor.moveToFirst()) {
			do {
				long id = contactsCursor.getLong(contactsCursor.getColumnIndex("TCO_AID"));
				long contactId = contactsCursor.getLong(contactsCursor.getColumnIndex("TCO_CONTACT_AID"));

				contactsTodo.add(new ToDoContactDB(id, todoId, contactId));

			} while (contactsCursor.moveToNext());
		}
		}
	}

	/**
	 * Closes and reopens the data source, replaces the contact cursor and builds a new adapter on
	 * a new list. Because onResume runs this, each return to the activity starts from fresh data.
	 */
	private void fillListContactsData()
	{
		if (todoDbDS != null) {
			todoDbDS.close();
		} else {
			todoDbDS = new ToDoListDataSource(this.getApplicationContext());
		}

		todoDbDS.open();
		contactsTodo = new ArrayList<ToDoContactDB>();
		// The old cursor is closed before a new one replaces it, so only the latest one stays open
		// for onDestroy to close.
		if (contactsCursor != null) contactsCursor.close();
		contactsCursor = todoDbDS.getContactTodo(todoId);

		updateContactList();

		// The adapter receives the same data source and the delete listener, so its rows can
		// trigger the delete dialog.
		contactadapter = new TodoContactListAdapter(this, contactsTodo, todoDbDS, R.layout.contact_row, true);
		contactadapter.setOnItemDeleteClickListener(onItemDeleteClickListener);

		setListAdapter(contactadapter);
		lvcontacts = getListView();
		setListContactsSize();

		// The row position becomes currentContactPosition, which the icon menu's actions use to
		// move contactsCursor.
		lvcontacts.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				currentContactPosition = position;
				showDialog(CONTEXT_MENU_ID);
			}
		});

	}

	private View.OnClickListener onItemDeleteClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The tag is set by the adapter: it holds the row's contact id, which deleteContact
			// matches.
			currentContactPosition = (Integer) v.getTag();

			// getDeleteDialog reads currentContactPosition only when OK is pressed, so reusing the
			// cached dialog still acts on the latest row.
			showDialog(DIALOG_DELETE);
		}
	};

	/**
	 * A confirm dialog whose OK button removes the current contact link and then resizes the list.
	 * Cancel only closes it.
	 */
	private Dialog getDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(res.getString(R.string.lblTitleContactDelDialog)));
		builder.setMessage(String.format(res.getString(R.string.lblContactDelDialog)));
		builder.setPositiveButton(R.string.dlgOKButton, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteCurrentContact();
				setListContactsSize();

			}
		});
		builder.setNegativeButton(R.string.dlgCancelButton, null);

		return builder.create();
	}

	private void deleteCurrentContact()
	{
		deleteContactId(currentContactPosition, todoId);
	}

	/**
	 * A value of 0 or less is ignored. Otherwise the link is deleted and the list is refreshed
	 * from the requeried cursor.
	 */
	private void deleteContactId(long todoContactId, long todoId)
	{
		if (todoContactId > 0) {
			todoDbDS.deleteContact(todoContactId, todoId);
			updateListViewData();
		}
	}

	/**
	 * Sets the list view's height from its row count so that every row is visible. For example,
	 * density 2.0 gives 70 px per row, and 3 rows give 210 px.
	 */
	private void setListContactsSize()
	{
		final ListAdapter listAdapter = lvcontacts.getAdapter();
		final int rows = listAdapter.getCount();

		// doswiadczalna liczba ile px ma wiersz w tabeli
		final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		final int scaleInt = (int) (35 * scale);

		// An empty list gives a height of 0.
		final int height = scaleInt * rows;

		ViewGroup.LayoutParams params = lvcontacts.getLayoutParams();
		params.height = height;
		lvcontacts.setLayoutParams(params);
		lvcontacts.requestLayout();
	}

	/**
	 * Reads the contact id from the selected cursor row and looks up its phone number and name
	 * through the data source. It then opens SmsEmailSenderActivity with type "sms". Every failure
	 * path shows the same toast.
	 */
	private void sendSms()
	{
		contactsCursor.moveToPosition(currentContactPosition);

		long idContact = contactsCursor.getLong(contactsCursor.getColumnIndex("TCO_CONTACT_AID"));
		// The returned cursor is closed below whether or not a number was found.
		Cursor cContact = todoDbDS.getContactById(idContact, this.getApplicationContext());
		if (cContact != null) {
			if (cContact.moveToFirst()) {
				String phone = cContact.getString(cContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String displayName = cContact.getString(cContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				if (phone != null && !phone.equals("")) {
					Intent intent = new Intent(getApplicationContext(), SmsEmailSenderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("displayName", displayName);
					bundle.putString("type", "sms");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.smsSenderStartfail, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.smsSenderStartfail, Toast.LENGTH_LONG).show();
			}
			cContact.close();
		} else {
			Toast.makeText(getApplicationContext(), R.string.smsSenderStartfail, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the same lookup as sendSms, then starts a call to the trimmed number. For example, "
	 * 123 " becomes "tel:123".
	 */
	private void callContact()
	{
		contactsCursor.moveToPosition(currentContactPosition);
		long idContact = contactsCursor.getLong(contactsCursor.getColumnIndex("TCO_CONTACT_AID"));
		Cursor cContact = todoDbDS.getContactById(idContact, this.getApplicationContext());
		if (cContact != null) {
			if (cContact.moveToFirst()) {
				String phone = cContact.getString(cContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				if (phone != null && !phone.equals("")) {
					phone = "tel:" + phone.trim();
					// ACTION_CALL places the call directly instead of only opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.callStartfail, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.callStartfail, Toast.LENGTH_LONG).show();
			}
			cContact.close();
		} else {
			Toast.makeText(getApplicationContext(), R.string.callStartfail, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Looks up the selected contact's email rows and sends only the first address to
	 * SmsEmailSenderActivity, with type "email".
	 */
	@SuppressWarnings("deprecation") private void sendEmail()
	{
		contactsCursor.moveToPosition(currentContactPosition);
		long idContact = contactsCursor.getLong(contactsCursor.getColumnIndex("TCO_CONTACT_AID"));
		ContentResolver cr = getApplicationContext().getContentResolver();
		// The contact id is bound as a selection argument, and the null projection returns every
		// column of the email rows.
		Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { Long.toString(idContact) }, null);

		if (emailCur != null) {
			if (emailCur.moveToFirst()) {

				String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				// The cursor is closed right after the address is read, and in the no-row branch
				// below, before either path goes on.
				emailCur.close();
				if (email != null && !email.equals("")) {
					Intent intent = new Intent(getApplicationContext(), SmsEmailSenderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("email", email);
					bundle.putString("type", "email");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.emailSenderStartfail, Toast.LENGTH_LONG).show();
				}
			} else {
				emailCur.close();
				Toast.makeText(getApplicationContext(), R.string.emailSenderStartfail, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.emailSenderStartfail, Toast.LENGTH_LONG).show();
		}
	}
}
