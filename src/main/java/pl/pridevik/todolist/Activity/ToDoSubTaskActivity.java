package pl.pridevik.todolist.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.pridevik.todolist.ActionItem;
import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.DragListener;
import pl.pridevik.todolist.DragNDropListView;
import pl.pridevik.todolist.DropListener;
import pl.pridevik.todolist.QuickAction;
import pl.pridevik.todolist.R;
import pl.pridevik.todolist.RemoveListener;
import pl.pridevik.todolist.ToDoSubTaskListAdapter;

/**
 * This activity show the list all subtask to the currently selected task (which id is given by the parameter "todoId")
 * @category Activity
 */
public class ToDoSubTaskActivity extends ListActivity {

	/** Edit subtask */
	private static final int ID_EDIT = 1;
	/** Done task  */
	private static final int ID_DONE = 2;
	/** Assign subtask to some task */
	private static final int ID_ASSIGN = 4;
	/** Delete subtask */
	private static final int ID_DELETE = 3;
	/** Archive current subtask */
	private static final int ID_ARCHIVE = 5;
	/** Show Assign dialog */
	private static final int DIALOG_ASSIGN = 1;
	/** Show delete Dialog */
	private static final int DIALOG_DELETE = 2;
	
	/** TodoList DataSource */
	private ToDoListDataSource todoDbDS;
	private ImageView imgView;
	private TextView ImageView01;
	/** TextView for active, archived and all tasks */
	private TextView tvTop;
	/** TextView with date for current task as parent for the group panel */
	private TextView tvData;
	/** TextView with the description of the parent task for the group panel */
	private TextView tvSubTaskOpis;
	/**
	 * The view returned by getListView; drag, drop and remove listeners are attached only when the
	 * layout supplies a DragNDropListView.
	 */
	private ListView lvSubTodos;
	public long todoId;
	private List<TodoListDB> todos;
	private ToDoSubTaskListAdapter listAdapter;
	private int currentToDoPosition = 0;
	private RelativeLayout llControlButtons;
	private RelativeLayout llNewTaskButtons;
	private LinearLayout llPanelGroup;
	private EditText etNewTodo;
	private Button btnAddNew;
	private Button btnBack;
	private Button btnSave;
	private Button btnCancel;
	/**
	 * Preference "visibleList": 0 active, 1 all, 2 archived, as setCaptionList maps it.
	 */
	private int visibleType;
	/**
	 * Preference "sortList": 0 passes sorting=true to the adapter, any larger value passes false.
	 */
	private int sortType;
	/**
	 * Drag state: pos is the current target row, posold the previous sample (-1 before the first
	 * one), dndMode true between start and stop of a drag.
	 */
	int pos=-1;
	int posold = -1;
	boolean dndMode = false;
	int positionDnd = 0;
	
	/**
	 * Parallel arrays filled by prepareDialog: index i holds the label, checked state and task id
	 * of the same assign-dialog entry.
	 */
	CharSequence[] dialogItems;
	boolean[] dialogStates;
	long[] dialogItemsTaskId;
	/**
	 * Id of the row the assign dialog currently edits.
	 */
	long dialogSubItemId;

	/**
	 * Managed cursor that backs every row action and is requeried on refresh.
	 */
	private Cursor todoCursor;
	private Resources res;
	private TodoListDB todoMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_task_list);
		initUiElements();
		initListView();
		initButtonsOnClickListeners();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ASSIGN:
			// The builder copies the arrays when the dialog is created, so they must be filled
			// before getAssignDialog.
			prepareDialog();
			dialog = getAssignDialog();
			break;
		case DIALOG_DELETE:
			dialog = getDeleteDialog();
			break;
		default:
			break;
		}
		return dialog;
	}						

	// //////////////////////////////////////////////////////////////////////////////////////////
	// OPTIONS MENU
	// //////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.subtodo_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		super.onOptionsItemSelected(i);
		
		switch (i.getItemId()) {
		case R.id.m_pdf: {
			sendList();
			break;
		}
		case R.id.m_dellAll: {
			// The toast is shown only when the data source reports that the subtasks were deleted.
			if(deleteAll()) {
				Toast.makeText(this, R.string.dlgDeleteTask, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Builds a plain-text body: the title string plus the current timestamp, then one numbered
	 * line per row; rows "A" and "B" give "<title><time>\n1. A\n2. B\n".
	 */
	public void sendList() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String tresc = String.format(res.getString(R.string.pdfTitle))
				+ sdf.format(Calendar.getInstance().getTime());
		tresc += "\n";
		// z runs one ahead of i so numbering starts at 1.
		for (int i = 0, z = 1; i < todos.size(); i++, z++) {
			TodoListDB todo = todos.get(i);
			tresc = tresc + z + ". " + todo.getTodoOpis();
			tresc += "\n";
		}

		// Recipient and CC are empty, so the user fills them in the chosen mail app.
		sendEmail(getApplicationContext(), "", "",
				String.format(res.getString(R.string.pdfEmailTitle)), tresc, "");
	}
	
	public boolean deleteAll() {
		Boolean result = false;
		if (todoDbDS.deleteAllSubTask(todoId)) {
			updateListViewData();
			result = true;
		}
		return result;
	}

	/**
	 * Sends a text/plain ACTION_SEND through a chooser; with no app able to handle it,
	 * ActivityNotFoundException is caught and a toast is shown instead.
	 */
	public void sendEmail(Context context, String emailTo, String emailCC,
			String subject, String emailText, String filePath) {

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
		emailIntent.putExtra(Intent.EXTRA_CC, new String[] { emailCC });
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		if (filePath != "")
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));

		try {
			startActivity(Intent.createChooser(emailIntent,
					String.format(res.getString(R.string.lblSendEmail))));

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.ErrorNoClientEmail,
					Toast.LENGTH_SHORT).show();
		}

	}	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_ASSIGN:
			prepareDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Preferences are reread on each resume, so changes made elsewhere apply on return;
	 * Integer.parseInt throws on a non-numeric stored value.
	 */
	protected void onResume() {
		super.onResume();
		SharedPreferences sPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		visibleType = Integer.parseInt(sPref.getString("visibleList", "1"));
		sortType = Integer.parseInt(sPref.getString("sortList", "0"));
		// On first start the list is built in onCreate and again here; each build closes and
		// reopens the data source and creates a new adapter and quick-action menu.
		initListView();
		setCaptionList();
		setSortingList();
	}

	private void setCaptionList() {
		String caption = "";
		// Any value other than 0, 1 or 2 leaves the caption empty.
		switch (visibleType) {
		case 0:
			caption = String.format(res.getString(R.string.capActive));
			break;
		case 1:
			caption = String.format(res.getString(R.string.capAll));
			break;
		case 2:
			caption = String.format(res.getString(R.string.capArchive));
			break;
		}
		tvTop.setText(caption);
	}

	private void setSortingList() {
		String sort = "";
		switch (sortType) {
		case 0:
			sort = String.format(res.getString(R.string.sortingDrag));
			break;
		case 1:
			sort = String.format(res.getString(R.string.sortingDate));
			break;
		default:
			break;
		}
	}
	

	/**
	 * The OK handler reads currentToDoPosition when it is pressed, so a cached dialog still
	 * deletes the row that was long-pressed last.
	 */
	private Dialog getDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(res
				.getString(R.string.lblTitleContactDelDialog)));
		builder.setMessage(String.format(res.getString(R.string.dlgDeleteTask)));
		builder.setPositiveButton(R.string.dlgOKButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteCurrentTask();
					}
				});
		builder.setNegativeButton(R.string.dlgCancelButton, null);
		return builder.create();
	}
	
	private void prepareDialog() {
		todoCursor.moveToPosition(currentToDoPosition);
		dialogSubItemId = todoCursor.getLong(todoCursor.getColumnIndex("TODO_AID"));

		// get cursor data all task
		Cursor cu = todoDbDS.getAllTodos(Long.toString(todoId));
		if (cu != null) {
			startManagingCursor(cu);
			cu.moveToFirst();
		}
		// A count of -1 is treated as zero, which gives empty arrays and an empty dialog list.
		int iCount = cu.getCount();
		if (iCount == -1)
			iCount = 0;

		dialogItems = new String[iCount];
		dialogStates = new boolean[iCount];
		dialogItemsTaskId = new long[iCount];

		// Relies on the cursor having been moved to its first row above; each pass advances it by
		// one.
		for (int i = 0; i < iCount; i++) {
			dialogItems[i] = cu.getString(cu
					.getColumnIndex("TODO_OPIS"));
			dialogItemsTaskId[i] = cu.getLong(cu
					.getColumnIndex("TODO_AID"));
			dialogStates[i] = todoDbDS.getAssignTask(
					cu.getLong(cu.getColumnIndex("TODO_AID")),
					dialogSubItemId);
			cu.moveToNext();
		}
	}	
	

	/**
	 * Every checkbox toggle is written to the database immediately. The OK button only closes the
	 * dialog, and nothing is rolled back. The dialog is removed before each showing and on OK, so
	 * the next showDialog call builds it from scratch with fresh items, even after Back.
	 */
	private Dialog getAssignDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(res.getString(R.string.lblAddToTask)));
		builder.setMultiChoiceItems(dialogItems, dialogStates,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int item, boolean state) {
						// Each toggle is stored at once; item indexes the same slot in
						// dialogItemsTaskId that prepareDialog filled.
						todoDbDS.setAssignToTask(state, dialogItemsTaskId[item],
								dialogSubItemId);
					}
				});
		builder.setNegativeButton(R.string.dlgOKButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_ASSIGN);
					}
				});
		return builder.create();
	}
	
	private void initUiElements() {
		btnAddNew = (Button) findViewById(R.id.btnAddNewSubTask);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		etNewTodo = (EditText) findViewById(R.id.etNewTodo);
		llControlButtons = (RelativeLayout) findViewById(R.id.llControlButtons);
		llNewTaskButtons = (RelativeLayout) findViewById(R.id.llNewTaskButtons);
		llPanelGroup = (LinearLayout) findViewById(R.id.llPanelGroup);
		tvData = (TextView) findViewById(R.id.tvData);
		tvSubTaskOpis = (TextView) findViewById(R.id.tvSubTodoOpis);
		tvTop = (TextView) findViewById(R.id.tvTop);
		todoId = getIntent().getLongExtra("todoId", 0);
		// Runs before the data source is opened because it only changes view sizes and visibility.
		setVisibleGroupPanel();
		// Opens a connection to database
		todoDbDS = new ToDoListDataSource(getApplicationContext());
		todoDbDS.open();
		if (todoId != -1) {
			todoMain = todoDbDS.getTodo(todoId);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// Any exception while formatting the parent's date is swallowed and leaves the
				// date text as the layout set it.
				tvData.setText(formatter.format(todoMain.getTodoData()));
			} catch (Exception e) {

			}
			tvSubTaskOpis.setText(todoMain.getTodoOpis());
		}
		// res is set last; nothing above this line in the method uses it.
		res = getResources();
	}

	/**
	 * In top-level mode the add button is widened to the display width, and the header panel,
	 * description, date and Back button are hidden.
	 */
	private void setVisibleGroupPanel() {
		boolean visibility = true;
		if (todoId == -1) {
			Display display = getWindowManager().getDefaultDisplay();
			ViewGroup.LayoutParams params = btnAddNew.getLayoutParams();
			params.width = display.getWidth();
			btnAddNew.setLayoutParams(params);
			visibility = false;
		}
		setVisibilityOf(llPanelGroup, visibility);
		setVisibilityOf(tvSubTaskOpis, visibility);
		setVisibilityOf(tvData, visibility);
		setVisibilityOf(btnBack, visibility);
	}

	/**
	 * rowCount caches the adapter's row count; the drag listener uses it to clamp the target row.
	 */
	private void initListView() {
		fillListViewData();
		ListAdapter listAdapter = lvSubTodos.getAdapter();
		rowCount = listAdapter.getCount();
	}
	
	private void moveSubTask(int move1, int move2) {
		
		if (todoId != -1) {
			todoCursor.moveToPosition(move1);
			long moveFromItemLP = todoCursor.getLong(todoCursor
					.getColumnIndex("CTD_LP"));
			long moveFromItemId = todoCursor.getLong(todoCursor
					.getColumnIndex("CTD_AID"));

			todoCursor.moveToPosition(move2);
			long moveToItemLP = todoCursor.getLong(todoCursor
					.getColumnIndex("CTD_LP"));

			todoDbDS.updateSubTodoLp(moveFromItemId, moveFromItemLP,
					moveToItemLP);
		} else {
			
			// czesc obslugujaca główne zadania
			todoCursor.moveToPosition(move1);
			long moveFromItemLP = todoCursor.getLong(todoCursor
					.getColumnIndex("TODO_LP"));
			long moveFromItemId = todoCursor.getLong(todoCursor
					.getColumnIndex("TODO_AID"));

			todoCursor.moveToPosition(move2);
			long moveToItemLP = todoCursor.getLong(todoCursor
					.getColumnIndex("TODO_LP"));
			long moveToitemId = todoCursor.getLong(todoCursor
					.getColumnIndex("TODO_AID"));
			todoDbDS.updateRowLp(moveFromItemId, moveFromItemLP, moveToitemId,
					moveToItemLP);
		}
		updateListViewData();
	}

	
	/**
	 * Closes and reopens the data source, reloads the rows, installs a new adapter, attaches the
	 * drag listeners and wires tap to edit and long-press to the quick-action menu.
	 */
	private void fillListViewData() {
		if (todoDbDS != null) {
			todoDbDS.close();
		} else {

			todoDbDS = new ToDoListDataSource(getApplicationContext());
		}

		todoDbDS.open();
		getAllSubTasks();
		// filling ListView using a custom adapter
		boolean sorting = sortType > 0 ? false : true;
		listAdapter = new ToDoSubTaskListAdapter(this, todos, todoDbDS, R.layout.sub_task_list_item, sorting); 
		setListAdapter(listAdapter);
		//get the ListView
		lvSubTodos = getListView();

		if (lvSubTodos instanceof DragNDropListView) {
			((DragNDropListView) lvSubTodos).setDropListener(mDropListener);
			((DragNDropListView) lvSubTodos).setRemoveListener(mRemoveListener);
			((DragNDropListView)lvSubTodos).setDragListener(mDragListener);
		}

		ActionItem editItem = new ActionItem(ID_EDIT, String.format(res
				.getString(R.string.menuAEdit)), getResources().getDrawable(
				R.drawable.ic_edit));
		ActionItem assignItem = new ActionItem(ID_ASSIGN, String.format(res
				.getString(R.string.menuAAssign)), getResources().getDrawable(
				R.drawable.ic_ass));
		ActionItem doneItem = new ActionItem(ID_DONE, String.format(res
				.getString(R.string.menuADone)), getResources().getDrawable(
				R.drawable.ic_done));
		ActionItem deleteItem = new ActionItem(ID_DELETE, String.format(res
				.getString(R.string.menuADel)), getResources().getDrawable(
				R.drawable.ic_del));
		ActionItem archiveItem = new ActionItem(ID_ARCHIVE, String.format(res
				.getString(R.string.menuAArchive)), getResources().getDrawable(
				R.drawable.ic_arch));

		// One menu is built per fill; it is final so the long-press listener below can capture it.
		final QuickAction mQuickAction = new QuickAction(this);

		mQuickAction.addActionItem(editItem);
		mQuickAction.addActionItem(assignItem);
		mQuickAction.addActionItem(doneItem);
		mQuickAction.addActionItem(deleteItem);
		mQuickAction.addActionItem(archiveItem);

		// setup the action item click listener
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						switch (actionId) {
						case ID_EDIT: {
							startEditForm();
							break;
						}

						case ID_ASSIGN: {
							// Removing first forces onCreateDialog to build the dialog again with
							// fresh items.
							removeDialog(DIALOG_ASSIGN);
							showDialog(DIALOG_ASSIGN);

							break;
						}
						case ID_DONE: {
							doneTask();
							break;
						}
						case ID_DELETE: {
							// Deletion happens only after the user confirms in the delete dialog.
							showDialog(DIALOG_DELETE);

							break;
						}
						case ID_ARCHIVE: {
							archiveTask();
							break;
						}
						default:
							break;
						}
					}
				});

		lvSubTodos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored before startEditForm, which reads the row id from it.
				currentToDoPosition = position;
				startEditForm();
			}
		});

		lvSubTodos
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						currentToDoPosition = position;
						mQuickAction.show(view);
						return true; // true - I processed item longclick
										// listener,
										// don't propagate it further
					}
				});
	}
	
	/**
	 * A new list is made on each call, which suits fillListViewData because it builds a new
	 * adapter from it right afterwards.
	 */
	private void getAllSubTasks() {
		todos = new ArrayList<TodoListDB>();
			todos.clear();
			todoCursor = getAllEntriesFromDb();
			updateTodoList();
	}	
	
	private Cursor getAllEntriesFromDb() {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
		visibleType = Integer.parseInt(sPref.getString("visibleList", "1"));
		if (todoId == -1) {
			todoCursor = todoDbDS.getAllTask(visibleType, sortType);
		} else {
			todoCursor = todoDbDS.getAllSubTodos(todoId, visibleType, sortType);
		}

		if (todoCursor != null) {
			startManagingCursor(todoCursor);
			todoCursor.moveToFirst();
		}
		return todoCursor;
	}	
	
	private void updateTodoList() {
		if (todoCursor != null && todoCursor.moveToFirst()) {
			do {
				long id = todoCursor.getLong(
						todoCursor.getColumnIndex("TODO_AID"));
				String opis = todoCursor.getString(todoCursor
						.getColumnIndex("TODO_OPIS"));
				boolean done = (todoCursor.getInt(todoCursor
						.getColumnIndex("TODO_CZY_DONE")) > 0) ? true
						: false;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date data = new Date();
				try {
					data = formatter.parse(todoCursor.getString(todoCursor
							.getColumnIndex("TODO_DATE")));
					
				} catch (ParseException e) {

					e.printStackTrace();
				}
				Date dataPrzyp = null;
				Date kalendOd = null;
				Date kalendDo = null;
				Date dataTodo = null;
				Date przypCzas = null;
				Date czasTodo = null;
				Date kalendarzCzasOd = null;
				Date kalendarzCzasDo = null;
				
				SimpleDateFormat formatterOnlyDate = new SimpleDateFormat("yyyy-MM-dd");
				try {
					String sDataPrzyp = todoCursor.getString(todoCursor
							.getColumnIndex("TODO_PRZYPOMNIJ_DATA"));
					if(sDataPrzyp!=null && !sDataPrzyp.equals ("")){
						dataPrzyp = formatterOnlyDate.parse(sDataPrzyp);
					}
					
					String skalendOd = todoCursor.getString(todoCursor
							.getColumnIndex("TODO_KALENDARZ_DATA_OD"));
					if(skalendOd!=null && !skalendOd.equals ("")){
						kalendOd = formatterOnlyDate.parse(skalendOd);
					}					

					String skalendDo= todoCursor.getString(todoCursor
							.getColumnIndex("TODO_KALENDARZ_DATA_DO"));
					if(skalendDo!=null && !skalendDo.equals ("")){
						kalendDo = formatterOnlyDate.parse(skalendDo);
					}					
					
					String sdataTodo = todoCursor.getString(todoCursor
							.getColumnIndex("TODO_DATA_TODO"));
					if(sdataTodo!=null && !sdataTodo.equals ("")){
						dataTodo = formatterOnlyDate.parse(sdataTodo);
					}
					
				} catch (ParseException e) {

					e.printStackTrace();
				}
				
				//Time
				SimpleDateFormat formatterOnlyTime = new SimpleDateFormat("HH:mm");
				// Same shared-try rule for the four time columns: the first parse failure leaves
				// the remaining times null.
				try {
					
					String sCzas = todoCursor.getString(todoCursor
							.getColumnIndex("TODO_PRZYPOMNIJ_CZAS"));
					if(sCzas!=null){
						if(!sCzas.equals ("")){
							przypCzas = formatterOnlyTime.parse(sCzas);
						}else{
							przypCzas = null;
						}
					}
					
					String sCzasTodo = todoCursor.getString(todoCursor
							.getColumnIndex("TODO_CZAS_TODO"));
					if(sCzasTodo != null){
						if(!sCzasTodo.equals ("")){
							czasTodo = formatterOnlyTime.parse(sCzasTodo);
						}else{
							czasTodo = null;
						}
					}
					
					String skalendarzCzasOd = todoCursor.getString(todoCursor
							.getColumnIndex("TODO_KALENDARZ_CZAS_OD"));
					if(skalendarzCzasOd!=null){
						if(!skalendarzCzasOd.equals ("")){
							kalendarzCzasOd = formatterOnlyTime.parse(skalendarzCzasOd);
						}else{
							kalendarzCzasOd = null;
						}
					}
					
					String skalendarzCzasDo = todoCursor.getString(todoCursor
							.getColumnIndex("TODO_KALENDARZ_CZAS_DO"));
					if(skalendarzCzasDo!=null){
						if(!skalendarzCzasDo.equals ("")){
							kalendarzCzasDo = formatterOnlyTime.parse(skalendarzCzasDo);
						}else{
							kalendarzCzasDo = null;
						}
					}				
					
				} catch (ParseException e) {

					e.printStackTrace();
				}
				
				// lp comes from the data source's getLp call, not from a column of this row.
				long lp = todoDbDS.getLp();
				long kalendarzEvent = todoCursor.getLong(todoCursor
						.getColumnIndex("TODO_KALENDARZ_EVENT_ID"));
				// The parent id is read as an int and widened to long.
				long idNad = todoCursor.getInt((todoCursor
						.getColumnIndex("TODO_TODO_AID")));
				int dodNotif = todoCursor.getInt((todoCursor
						.getColumnIndex("DODANO_NOTIF")));
				
				boolean archive = (todoCursor.getInt(todoCursor
						.getColumnIndex("TODO_CZY_ARCHIWUM")) > 0) ? true
						: false;
				todos.add(new TodoListDB(id, opis, data, done, lp, idNad, archive, dataPrzyp, przypCzas, kalendOd,
						kalendDo, dataTodo, czasTodo, kalendarzCzasOd, kalendarzCzasDo, kalendarzEvent, dodNotif));
			} while (todoCursor.moveToNext());
		}
	}	
	
	/**
	 * Errors while closing the data source are ignored so that the adapter is still cleared and
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {

		try {
			if (todoDbDS != null) {
				todoDbDS.close();
			}
		} catch (Exception e) {
		}
		listAdapter.clear();
		super.onDestroy();
	}

	private void updateListViewData() {

		todoCursor.requery();
		todos.clear();
		updateTodoList();
		listAdapter.notifyDataSetChanged();
		
		if(lvSubTodos instanceof DragNDropListView){
			((DragNDropListView)lvSubTodos).removeDragListener();
			((DragNDropListView)lvSubTodos).removeDropListener();
			((DragNDropListView)lvSubTodos).removeRemoveListener();
			 ((DragNDropListView)lvSubTodos).setDropListener(mDropListener);
			 ((DragNDropListView)lvSubTodos).setRemoveListener(mRemoveListener);
			 ((DragNDropListView)lvSubTodos).setDragListener(mDragListener);

			 ListAdapter listAdapter = lvSubTodos.getAdapter();
				rowCount = listAdapter.getCount();
		}
	}	
	
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			// reordering is done while dragging, in mDragListener
		}
		
	};
	
	/**
	 * Forwards a removal to the adapter and redraws the rows; nothing is written to the database
	 * here.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof ToDoSubTaskListAdapter) {
				 ((ToDoSubTaskListAdapter)adapter).onRemove(which);
				 getListView().invalidateViews();
			}
		}
	};
	
	/**
	 * Number of rows in the adapter, refreshed on each list build and refresh; the drag target is
	 * clamped below it.
	 */
	private int rowCount=0;
	
	private DragListener mDragListener = new DragListener() {

		@Override
		public void onStartDrag(View itemView) {
			// posold = -1 makes the first onDrag sample only record a position without moving
			// anything.
			pos = 0;
			posold = -1;
			dndMode = true;
		}

		// Maps y to a row assuming fixed 70dp rows: at density 2.0 RowHeight is 140 px, so with
		// first visible row 3 and y = 300, pos = 3 + 2 = 5. If posold was 4 and rowCount is 6, row
		// 4 moves to 5 in both the adapter and the database.
		@Override
		public void onDrag(int x, int y, ListView listView) {

			// row height in pixels
			float scale = getApplicationContext().getResources().getDisplayMetrics().density;
			int RowHeight = (int) (70 * scale);
			
			// Samples at y <= 0 are ignored and do not update posold.
			if (y > 0) {
				positionDnd = lvSubTodos.getFirstVisiblePosition();
				Log.d("TEST", "POS:"+lvSubTodos.getSelectedItemPosition());
				pos = positionDnd + y / RowHeight;
				
				// Moves only when the row changed, a previous sample exists and a drag is active;
				// the non-short-circuit & still gives the same result as &&.
				if (posold != pos & posold != -1 & dndMode) {
					// A pointer below the last row targets the last row.
					if(rowCount <= pos){
						pos = rowCount-1;
					}	
					ListAdapter adapter = getListAdapter();
					if (adapter instanceof ToDoSubTaskListAdapter) {
						 ((ToDoSubTaskListAdapter)adapter).onDrop(posold, pos);
						 getListView().invalidateViews();
					}
					
					// Each row crossed is stored at once, so a drag across three rows issues three
					// database updates.
					moveSubTask(posold,pos);
				}
				posold = pos;
			}
		}
		
		@Override
		public void onStopDrag(View itemView) {
			// Clearing dndMode stops further moves from late drag samples.
			dndMode = false;
		}
		
	};	
	
	private void initButtonsOnClickListeners() {
		// One listener serves all four buttons and dispatches on the view id.
		View.OnClickListener buttonsListener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnSave:
					saveNewTask();
					break;
				case R.id.btnCancel:
					cancelNewTask();
					break;
				case R.id.btnAddNewSubTask:
					addNewTask();
					break;
				case R.id.btnBack:	
					closeSubTaskList();
					break;
				default:
					break;
				}
			}
		};
		btnAddNew.setOnClickListener(buttonsListener);
		btnSave.setOnClickListener(buttonsListener);
		btnCancel.setOnClickListener(buttonsListener);
		btnBack.setOnClickListener(buttonsListener);
	}
	
	private void closeSubTaskList() {
		finish();
	}
	
	/**
	 * Column 0 of the cursor is read as the row id, as in the other row actions; the task is
	 * marked done and the list refreshed.
	 */
	private void doneTask() {
		todoCursor.moveToPosition(currentToDoPosition);
		long itemId = todoCursor.getLong(0);
		todoDbDS.setDone(itemId);
		updateListViewData();
	}	
	
	private void showOnlyNewTaskPanel() {
		setVisibilityOf(llControlButtons, false);
		setVisibilityOf(llNewTaskButtons, true);
		setVisibilityOf(etNewTodo, true);

	}

	private void showOnlyControlPanel() {
		setVisibilityOf(llControlButtons, true);
		setVisibilityOf(llNewTaskButtons, false);
		setVisibilityOf(etNewTodo, false);
	}
	
	/**
	 * GONE rather than INVISIBLE, so hidden panels take no layout space.
	 */
	private void setVisibilityOf(View v, boolean visible) {
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etNewTodo.getWindowToken(), 0);
	}	
	
	private void addNewTask() {
		showOnlyNewTaskPanel();
	}
	
	private void deleteCurrentTask() {
		todoCursor.moveToPosition(currentToDoPosition);
		long itemId = todoCursor.getLong(0);
		deleteTask(itemId);
	}	
	
	/**
	 * Negative ids are ignored; otherwise the row is deleted and the list refreshed.
	 */
	private void deleteTask(long itemId) {
		if (itemId >= 0) {
			todoDbDS.deleteTodo(itemId);
			updateListViewData();
		}
	}

	private void archiveTask() {
		todoCursor.moveToPosition(currentToDoPosition);
		long itemId = todoCursor.getLong(0);
		todoDbDS.setArchive(itemId);
		updateListViewData();
	}	
	
	private void saveNewTask() {
		String todoOpis = etNewTodo.getText().toString();
		if (todoOpis.equals("")) {
			etNewTodo.setError(String.format(res.getString(R.string.newTaskError)));
		} else {
			long newId = todoDbDS.insertSubTodo(todoOpis, 0, todoId);
			etNewTodo.setText("");
			hideKeyboard();
			showOnlyControlPanel();
			updateListViewData();
			Intent i = new Intent(getApplicationContext(),
					ToDoEditActivity.class);
			Bundle b = new Bundle();
			b.putLong("todoId", newId);
			i.putExtras(b);
			startActivity(i);
		}
	}	
	
	/**
	 * Discards the typed text and restores the normal button panel without writing anything.
	 */
	private void cancelNewTask() {
		etNewTodo.setText("");
		showOnlyControlPanel();
	}
	
	private void startEditForm() {
		todoCursor.moveToPosition(currentToDoPosition);
		long idTodo = todoCursor.getLong(0);
		Intent i = new Intent(getApplicationContext(), ToDoEditActivity.class);
		Bundle b = new Bundle();
		b.putLong("todoId", idTodo);
		i.putExtras(b);
		startActivity(i);
	}	
	
}
