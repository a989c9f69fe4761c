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
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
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
import pl.pridevik.todolist.ExportDatabaseFileTask;
import pl.pridevik.todolist.QuickAction;
import pl.pridevik.todolist.R;
import pl.pridevik.todolist.RemoveListener;
import pl.pridevik.todolist.RestoreDatabaseTask;
import pl.pridevik.todolist.TodoListAdapter;

public class ToDoListActivity extends ListActivity {

	/**
	 * Quick-action ids and dialog ids reuse the values 2 and 3 without clashing, because action
	 * ids are only compared in the quick-action listener and dialog ids only in onCreateDialog.
	 */
	private static final int ID_ARCHIVE = 5;
	private static final int ID_OPEN = 4;
	private static final int ID_DELETE = 3;
	private static final int DIALOG_SEND_FILE = 3;
	private static final int ID_DONE = 2;
	private static final int DIALOG_DELETE = 2;
	private static final int ID_EDIT = 1;

	private static final String FTYPE = ".db";




	private List<TodoListDB> todos;
	private TodoListAdapter listAdapter;
	/**
	 * Managed by the activity through startManagingCursor; the tap handlers move it to
	 * currentToDoPosition and read column 0 as the row's id.
	 */
	private Cursor todoCursor;
	/**
	 * Set by tap and long-press before opening the sub-task list or the quick-action menu, and
	 * read by every action that follows from them.
	 */
	private int currentToDoPosition = 0;
	private ListView lvTodos;
    private ToDoListDataSource todoDbDS;
    private Button btnAddNew, btnSave, btnCancel;
    private EditText etNewTodo;
    private LinearLayout llControlButtons;
    private RelativeLayout llNewTaskButtons;
	/**
	 * Which rows getAllTodos returns and which caption is shown; parsed from the "visibleList"
	 * preference in onResume.
	 */
	private int visibleType;
    private TextView tvTop;
    private Resources res;
    /**
     * Read from the "sortList" preference; a value of 0 or less turns on manual ordering in the
     * adapter and is also passed when sub-tasks are fetched for the e-mail.
     */
    private int sortType;

    /**
     * Backup folder on external storage; the send and restore dialogs build the same path by
     * string concatenation, so both must stay in step with it.
     */
    private File mPath = new File(Environment.getExternalStorageDirectory() + "//senseToDo//Backup//");
    private String mChosenFile;
    private String[] mFileList;
	private String sRestoreFile;
    /**
     * Row count of the adapter, used by the drag listener to keep the computed drop index inside
     * the list.
     */
    private int rowCount = 0;

	/**
	 * Third dialog id; onCreateDialog maps it to the restore-file picker.
	 */
	private static final int DIALOG_RESTORE_DB = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initUiElements looks up its views, and both run once here,
        // while the list itself is built later in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        initUiElements();
		initButtonsOnClickListeners();

    }

	/**
	 * Builds the dialog for an id passed to showDialog; an id with no case gets null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_DELETE:
				dialog = getDeleteDialog();
				break;
			case DIALOG_SEND_FILE:
				dialog = getChooseFileDialog();
				break;
			case DIALOG_RESTORE_DB:
				dialog = getRestoreDBDialog();
				break;
		}
		return dialog;
	}

    /**
     * Calls onResume directly, so the preferences are read again and the whole list is rebuilt
     * with a reopened data source.
     */
    public void RefreshActivitry() {
        onResume();

    }



    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.todo_menu, menu);
		return true;
	}

	/**
	 * Each menu item is handled here and true is returned for all of them, including ids with no
	 * case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent;
		switch(item.getItemId()) {
		case R.id.m_pdf:
			sendList();
			break;
		case R.id.m_config:
			intent = new Intent(getApplicationContext(), AppPreferences.class);
			startActivity(intent);
			break;
		case R.id.m_backup:
			new ExportDatabaseFileTask(this).execute();
			break;	
		case R.id.m_backup_send:
			// Removing the dialog first makes the next showDialog call onCreateDialog again, so
			// the file list is read fresh instead of reusing the cached dialog.
			removeDialog(DIALOG_SEND_FILE);
			showDialog(DIALOG_SEND_FILE);
			break;
		case R.id.m_restore:
			removeDialog(DIALOG_RESTORE_DB);
			showDialog(DIALOG_RESTORE_DB);
			break;
		case R.id.m_info: 
			intent = new Intent(getApplicationContext(), InfoApp.class);
			startActivity(intent);
			break;
		case R.id.m_exit:
			// Ends the whole process at once; onDestroy does not run, so the data source is not
			// closed first.
			System.exit(0);
			break;	
		}
		return true;
	}

	/**
	 * Fills mFileList with the backup folder's entries that are directories or whose name contains
	 * ".db".
	 */
	private void loadFileList() {
		try {
			// mkdirs creates the folder on first use; a SecurityException is swallowed and the
			// exists check below decides the result.
			mPath.mkdirs();
		} catch(SecurityException ex) {

		}
		if(mPath.exists()) {
			FilenameFilter filter = new FilenameFilter() {

				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return (filename.contains(FTYPE)) || sel.isDirectory();
				}
			};

			mFileList= mPath.list(filter);
		} else {
			// An empty array gives the picker dialogs no entries instead of a null item list.
			mFileList= new String[0];
		}
	}
    /**
     * Builds a plain-text copy of the list for e-mail: a title line with the current time, then
     * one numbered line per task and a tab-indented line per sub-task.
     */
    public void sendList(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder emailText= new StringBuilder();
        emailText.append(String.format(res.getString(R.string.pdfTitle)) + sdf.format(Calendar.getInstance().getTime()));
        emailText.append("\n");
        int z=1;
        // z numbers the tasks and j restarts at 1 for each task's sub-tasks, so the second
        // sub-task of the third task is written as "\t3.2. ", followed by its text.
        for (int i = 0; i < todos.size(); i++){
            TodoListDB todo = todos.get(i);
            emailText.append(z+". "+todo.getTodoOpis());
            emailText.append("\n");
            Cursor cSubTask;
            // Sub-tasks are fetched per task with the current sortType, so the e-mail follows the
            // same sort preference as the screen.
            cSubTask = todoDbDS.getAllSubTodos(todo.getTodoId(), -1,sortType );
            int j=1;
            if(cSubTask!=null && cSubTask.moveToFirst()){
                do {

                    emailText.append("\t"+z+"."+j+". "+cSubTask.getString(cSubTask.getColumnIndex("TODO_OPIS")));
                    emailText.append("\n");
                    j++;

                }while(cSubTask.moveToNext());

            }
            z++;

            // Each sub-task cursor is closed once its lines are written, so only one is open at a
            // time.
            cSubTask.close();

        }


        sendEmail(getApplicationContext(),"","",String.format(res.getString(R.string.pdfEmailTitle)),emailText.toString(),"");
    }
    /**
     * Opens a chooser for ACTION_SEND with the given fields; contex is not used by the body, which
     * uses this activity for the chooser and the toast.
     */
    public void sendEmail(Context contex,String emailTo, String emailCC,String subject,String emailText,String filePath)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{emailCC});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
        if(filePath !="") emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(filePath));
        try
        {
            startActivity(Intent.createChooser(emailIntent,  String.format(res.getString(R.string.lblSendEmail))));
        }
        catch (ActivityNotFoundException ex)
        {
            // Shown when no app on the device can handle the send intent.
            Toast.makeText(this,  R.string.ErrorNoClientEmail, Toast.LENGTH_SHORT).show();
        }
    }




	@Override
	protected void onResume() {
        super.onResume();
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences are stored as strings, so they are parsed here; the defaults show all tasks
        // (1) with sort type 0.
        visibleType = Integer.parseInt(prefs.getString("visibleList", "1"));
        sortType = Integer.parseInt(prefs.getString("sortList", "0"));

        // The caption must be set from visibleType before the list is reloaded with the same
        // value.
        setCaptionList();
        initListView();
    }

	/**
	 * Confirmation for the quick-action delete; only the positive button deletes, using the row
	 * stored in currentToDoPosition.
	 */
	private Dialog getDeleteDialog() {
		AlertDialog.Builder builderDelDialog = new AlertDialog.Builder(this);

		builderDelDialog.setTitle("Usuń");
		builderDelDialog.setMessage(R.string.dlgDeleteTask);

		builderDelDialog.setPositiveButton(R.string.dlgOKButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                deleteCurrentTask();
				
			}


		});

		builderDelDialog.setNegativeButton(R.string.dlgCancelButton, null);
		
		return builderDelDialog.create();
	}
	/**
	 * The menu removes the dialog before each showing, so the file list is reread every time.
	 */
	private Dialog getChooseFileDialog() {
		AlertDialog.Builder builderChooseFileDialog = new AlertDialog.Builder(this);	
		
		loadFileList();
		builderChooseFileDialog.setTitle("Choose your file");
		// The clicked index points into mFileList, the array loaded above for this same dialog.
		builderChooseFileDialog.setItems(mFileList, new DialogInterface.OnClickListener() {
			
            public void onClick(DialogInterface dialog, int which) {
                mChosenFile = mFileList[which];
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sFile = (Environment.getExternalStorageDirectory().getPath() + "/senseToDo/Backup/" + mChosenFile);
                // The mail body carries the send time, while the attachment is the chosen file
                // given as a file URI.
                String sBody = String.format(res.getString(R.string.backupEmailBody))+" "+sdf.format(Calendar.getInstance().getTime());
                sendEmail(getApplicationContext(),"","",String.format(res.getString(R.string.backupEmailTitle)),sBody,"file://"+sFile);
            }
        });	

		return builderChooseFileDialog.create();
	}
	/**
	 * A restore starts as soon as an entry is picked, with no confirmation step. Like the send
	 * dialog, it is rebuilt with a fresh file list on each showing.
	 */
	private Dialog getRestoreDBDialog() {
		AlertDialog.Builder builderRestoreDBDialog = new AlertDialog.Builder(this);
		
		loadFileList();
		builderRestoreDBDialog.setTitle("Choose your restore file");
		builderRestoreDBDialog.setItems(mFileList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mChosenFile = mFileList[which];
				// Built the same way as the send path; the task receives this activity and the
				// full file path.
				sRestoreFile = Environment.getExternalStorageDirectory().getPath() + "/senseToDo/Backup/" + mChosenFile;
				new RestoreDatabaseTask(ToDoListActivity.this, sRestoreFile).execute();
			}
		});
		return builderRestoreDBDialog.create();
	}

	/**
	 * Reads the id from column 0 of the row at currentToDoPosition, then removes the task and its
	 * sub-tasks through deleteTask.
	 */
	private void deleteCurrentTask() {		
		todoCursor.moveToPosition(currentToDoPosition);
		long itemId = todoCursor.getLong(0);		
		deleteTask(itemId);
		
	}

	/**
	 * Only finds views and caches Resources; the list view is taken later in fillListViewData,
	 * once the adapter is set.
	 */
	private void initUiElements() {
		btnAddNew = (Button)findViewById(R.id.btnAddNew);
		btnSave = (Button)findViewById(R.id.btnSave);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		etNewTodo = (EditText)findViewById(R.id.etNewTodo);
		llControlButtons  = (LinearLayout)findViewById(R.id.llControlButtons);
		llNewTaskButtons = (RelativeLayout)findViewById(R.id.llNewTaskButtons);
        tvTop = (TextView)findViewById(R.id.tvTop);
        res =getResources();

    }

	/**
	 * rowCount is read again on every load, since a changed preference can show fewer rows.
	 * updateListViewData keeps it current between loads.
	 */
	private void initListView() {
        fillListViewData();
        ListAdapter listAdapter = lvTodos.getAdapter();
        rowCount = listAdapter.getCount();

    }

    /**
     * Maps visibleType 0, 1 and 2 to the active, all and archive captions; any other value leaves
     * the caption empty.
     */
    private void setCaptionList() {

        String caption = "";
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

    /**
     * Rebuilds the data source connection, the rows, the adapter and every listener on each
     * resume.
     */
    private void fillListViewData() {
        // An existing data source is closed and then reopened below, while the first call creates
        // it, so open runs on every reload.
        if(todoDbDS!=null) todoDbDS.close();
        else todoDbDS = new ToDoListDataSource(getApplicationContext());
        todoDbDS.open();

		getAllTasks();
	    // sortType 0 or less means manual order, the only case where the adapter is told rows may
	    // be dragged into place.
	    boolean sortManual =(sortType<=0);
		
		listAdapter = new TodoListAdapter(ToDoListActivity.this, todos,todoDbDS,R.layout.todo_list_item, res,sortManual);
		this.setListAdapter(listAdapter);		
		lvTodos = getListView();
        ((DragNDropListView)lvTodos).setDropListener(mDropListener);
        ((DragNDropListView)lvTodos).setRemoveListener(mRemoveListener);
        ((DragNDropListView)lvTodos).setDragListener(mDragListener);

        ActionItem openItem 	= new ActionItem(ID_OPEN, 	  String.format(res.getString(R.string.menuAOpen)), 		getResources().getDrawable(R.drawable.ic_open));
		ActionItem editItem 	= new ActionItem(ID_EDIT, 	  String.format(res.getString(R.string.menuAEdit)), 		getResources().getDrawable(R.drawable.ic_edit));
		ActionItem doneItem 	= new ActionItem(ID_DONE, 	  String.format(res.getString(R.string.menuADone)), 		getResources().getDrawable(R.drawable.ic_done));
		ActionItem deleteItem 	= new ActionItem(ID_DELETE, 	 String.format(res.getString(R.string.menuADel)), 	getResources().getDrawable(R.drawable.ic_del));
		ActionItem archiveItem 	= new ActionItem(ID_ARCHIVE, 	  String.format(res.getString(R.string.menuAArchive)), 		getResources().getDrawable(R.drawable.ic_arch));
		
		// Declared final because the long-press listener below shows it for the pressed row.
		final QuickAction mQuickAction 	= new QuickAction(this);
		mQuickAction.addActionItem(openItem);
		mQuickAction.addActionItem(editItem);
		mQuickAction.addActionItem(doneItem);
		mQuickAction.addActionItem(deleteItem);
		mQuickAction.addActionItem(archiveItem);
		//setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				// Every action works on the row stored in currentToDoPosition by the long-press
				// that opened the menu.
				switch (actionId) {
				case ID_EDIT:
					startEditForm();					
					break;
				case ID_OPEN:
					startSubTaskList();					
					break;
				case ID_DONE:
					doneTask();
					break;
				case ID_ARCHIVE:
					archiveTask();
					break;
				case ID_DELETE:			
					// Delete goes through the confirmation dialog rather than deleting straight
					// away.
					showDialog(DIALOG_DELETE);
					break;
				}
			}
		});
		
		lvTodos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				currentToDoPosition = position;
				startSubTaskList();
			}
		});	
		
		lvTodos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				currentToDoPosition = position;
				mQuickAction.show(view);
				// Returning true consumes the long press so a normal click is not also fired.
				return true;
			}
		});
	}

	private void startEditForm() {
		todoCursor.moveToPosition(currentToDoPosition);
		long idTodo = todoCursor.getLong(0);
        Intent intent = new Intent(getApplicationContext(), ToDoEditActivity.class);
        Bundle bundle = new Bundle();		
        bundle.putLong("todoId", idTodo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Same lookup as startEditForm, but opens the sub-task list for that row.
	 */
	private void startSubTaskList() {
        todoCursor.moveToPosition(currentToDoPosition);
        long idTodo = todoCursor.getLong(0);
        Intent intent = new Intent(getApplicationContext(), ToDoSubTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("todoId", idTodo);
        intent.putExtras(bundle);
        startActivity(intent);
	}
	
	private void getAllTasks() {

        todos = new ArrayList<TodoListDB>();
		todoCursor = getAllEntriesFromDb();
	
		updateTodoList();
	}
	


	private Cursor getAllEntriesFromDb() {
		// Assigns the field as well as returning it, so getAllTasks and updateTodoList read the
		// same cursor.
		todoCursor = todoDbDS.getAllTodos(visibleType);

        if(todoCursor!=null) {
			// A managed cursor is deactivated and requeried along with the activity's lifecycle.
			startManagingCursor(todoCursor);
			todoCursor.moveToFirst();
		}
		
		return todoCursor;
	}

	private void updateTodoList() {

        if(todoCursor != null && todoCursor.moveToFirst())
		{     
			do { 	
				long id = todoCursor.getLong(todoCursor.getColumnIndex("TODO_AID"));
				String opis = todoCursor.getString(todoCursor.getColumnIndex("TODO_OPIS"));
				boolean done = (todoCursor.getInt(todoCursor.getColumnIndex("TODO_CZY_DONE")) > 0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date data = new Date();
                try {
                    data = formatter.parse( todoCursor.getString(todoCursor.getColumnIndex("TODO_DATE")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat formatterData = new SimpleDateFormat("yyyy-MM-dd");
                Date dataPrzyp=  null,kalendOd=null,kalendDo=null,dataTodo=null;
                Date przypCzas=  null,czasTodo=null,kalendarzCzasOd=null,kalendarzCzasDo=null;
                // Null or empty columns stay null; a parse error stops the rest of this block, so
                // a bad reminder date also leaves the later calendar and to-do dates null.
                try {
                    String sDataPrzyp = todoCursor.getString(todoCursor.getColumnIndex("TODO_PRZYPOMNIJ_DATA"));
                    if (sDataPrzyp!=null) if (!sDataPrzyp.equals("")) dataPrzyp=formatterData.parse( sDataPrzyp );
                    String skalendOd = todoCursor.getString(todoCursor.getColumnIndex("TODO_KALENDARZ_DATA_OD"));
                    if (skalendOd!=null) if (!skalendOd.equals("")) kalendOd=formatterData.parse( skalendOd );
                    String skalendDo = todoCursor.getString(todoCursor.getColumnIndex("TODO_KALENDARZ_DATA_DO"));
                    if (skalendDo!=null) if (!skalendDo.equals("")) kalendDo=formatterData.parse( skalendDo );
                    String sdataTodo = todoCursor.getString(todoCursor.getColumnIndex("TODO_DATA_TODO"));
                    if (sdataTodo!=null) if (!sdataTodo.equals("")) dataTodo=formatterData.parse( sdataTodo );

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Times use "HH:mm", so "14:30" becomes a Date on the formatter's base day holding
                // only the time; the same skip-on-error rule applies to this block.
                SimpleDateFormat formattercz = new SimpleDateFormat("HH:mm");
                try {
                    String sCzas = todoCursor.getString(todoCursor.getColumnIndex("TODO_PRZYPOMNIJ_CZAS"));
                if(sCzas!=null)  if (!sCzas.equals("")) przypCzas=formattercz.parse( sCzas );
                    String sCzasTodo = todoCursor.getString(todoCursor.getColumnIndex("TODO_CZAS_TODO"));
                    if(sCzasTodo!=null)  if (!sCzasTodo.equals("")) czasTodo=formattercz.parse( sCzasTodo );
                    String skalendarzCzasOd = todoCursor.getString(todoCursor.getColumnIndex("TODO_KALENDARZ_CZAS_OD"));
                    if(skalendarzCzasOd!=null)  if (!skalendarzCzasOd.equals("")) kalendarzCzasOd=formattercz.parse( skalendarzCzasOd );
                    String skalendarzCzasDo = todoCursor.getString(todoCursor.getColumnIndex("TODO_KALENDARZ_CZAS_DO"));
                    if(skalendarzCzasDo!=null)  if (!skalendarzCzasDo.equals("")) kalendarzCzasDo=formattercz.parse( skalendarzCzasDo );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                long lp =  todoDbDS.getLp();

                long kalendarzEvent = todoCursor.getLong(todoCursor.getColumnIndex("TODO_KALENDARZ_EVENT_ID"));
                long idNad = todoCursor.getInt(todoCursor.getColumnIndex("TODO_TODO_AID"));
                int dodNotif = todoCursor.getInt(todoCursor.getColumnIndex("DODANO_NOTIF"));
                boolean czyArch = todoCursor.getInt(todoCursor.getColumnIndex("TODO_CZY_ARCHIWUM")) > 0;
                    todos.add(new TodoListDB(id, opis, data, done,lp,idNad,czyArch,dataPrzyp,przypCzas,kalendOd,kalendDo,dataTodo,czasTodo,kalendarzCzasOd,kalendarzCzasDo,kalendarzEvent,dodNotif)); }catch(Exception e){}
	
			}while(todoCursor.moveToNext());
		}
	}

	protected void onDestroy() {
		// Closes the connection opened in fillListViewData when the activity ends.
		if(todoDbDS!=null) todoDbDS.close();
		super.onDestroy();
	}

    private void updateListViewData() {
        todoCursor.requery();
        todos.clear();		
        updateTodoList();

        listAdapter.notifyDataSetChanged();
        // Listeners are detached and set again after the refresh, and rowCount is updated so the
        // drag listener clamps to the new length.
        if(lvTodos instanceof DragNDropListView){
            ((DragNDropListView)lvTodos).removeDragListener();
            ((DragNDropListView)lvTodos).removeDropListener();
            ((DragNDropListView)lvTodos).removeRemoveListener();
            ((DragNDropListView)lvTodos).setDropListener(mDropListener);
            ((DragNDropListView)lvTodos).setRemoveListener(mRemoveListener);
            ((DragNDropListView)lvTodos).setDragListener(mDragListener);

            ListAdapter listAdapter = lvTodos.getAdapter();
            rowCount = listAdapter.getCount();}

    }
	
	private void initButtonsOnClickListeners() {
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.btnSave:
						saveNewTask();
						break;	
					case R.id.btnCancel:
						cancelNewTask();
						break;
					case R.id.btnAddNew:
						addNewTask();						
						break;
				}
			}
		};

		btnAddNew.setOnClickListener(listener);
		btnSave.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);

		
	}

    private  void moveTask(int fromPos, int toPos){
        todoCursor.moveToPosition(fromPos);
        long moveFromItemLP = todoCursor.getLong(todoCursor.getColumnIndex("TODO_LP"));
        long moveFromItemId = todoCursor.getLong(todoCursor.getColumnIndex("TODO_AID"));
        todoCursor.moveToPosition(toPos);
        long moveToItemLP = todoCursor.getLong(todoCursor.getColumnIndex("TODO_LP"));
        long moveToitemId = todoCursor.getLong(todoCursor.getColumnIndex("TODO_AID"));
        todoDbDS.updateRowLp(moveFromItemId,moveFromItemLP,moveToitemId,moveToItemLP);
        updateListViewData();


    }

	/**
	 * Flags the row at currentToDoPosition as archived and reloads, so under the active filter it
	 * leaves the list.
	 */
	private void archiveTask() {	
		todoCursor.moveToPosition(currentToDoPosition);
		long itemId = todoCursor.getLong(0);
		todoDbDS.setArchive(itemId);
		updateListViewData();		
	}

	/**
	 * Marks the row at currentToDoPosition as done, then reloads the rows so the change appears.
	 */
	private void doneTask() {	
		todoCursor.moveToPosition(currentToDoPosition);
		long itemId = todoCursor.getLong(0);
		todoDbDS.setDone(itemId);
		updateListViewData();		
	}



	/**
	 * The input field and save/cancel buttons replace the normal controls while a task is being
	 * typed.
	 */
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

	private void setVisibilityOf(View v, boolean visible) {
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Uses the input field's window token, so it only hides a keyboard opened for this window.
	 */
	private void hideKeyboard() {		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(etNewTodo.getWindowToken(), 0);
	}

	private void addNewTask() {
		showOnlyNewTaskPanel();
	}
	
	/**
	 * Sub-tasks are deleted before their parent, and the list reloads only when the id is 0 or
	 * more.
	 */
	private void deleteTask(long itemId) {
		if(itemId >= 0) {
			todoDbDS.deleteAllSubTask(itemId);
			todoDbDS.deleteTodo(itemId);
			updateListViewData();	
		}
	}

	/**
	 * Empty text only sets an error on the field; otherwise the task is saved, the form reset and
	 * the edit screen opened for the new id.
	 */
	private void saveNewTask() {
		String todoOpis = etNewTodo.getText().toString();
		if(todoOpis.equals("")) {
			etNewTodo.setError(String.format(res.getString(R.string.newTaskError)));
		}
		else {
			
			// The id returned by the insert is the one passed on to the edit screen below.
			long newId = todoDbDS.insertTodo(todoOpis, 0);
            etNewTodo.setText("");
            hideKeyboard();
            showOnlyControlPanel();
            // Reloads before leaving so the new row is already there when the user returns.
            updateListViewData();

          Intent intent = new Intent(getApplicationContext(), ToDoEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("todoId", newId);
            intent.putExtras(bundle);
            startActivity(intent);



        }

	}

	/**
	 * Drops the typed text and restores the normal controls without saving anything.
	 */
	private void cancelNewTask() {	
		etNewTodo.setText("");
		showOnlyControlPanel();		
	}

    private DropListener mDropListener =
            new DropListener() {
                public void onDrop(int from, int to) {
                }
            };

    /**
     * Removes the row through the adapter only; no data source method is called here.
     */
    private RemoveListener mRemoveListener =
            new RemoveListener() {
                public void onRemove(int which) {
                    ListAdapter adapter = getListAdapter();
                    if (adapter instanceof TodoListAdapter) {
                        ((TodoListAdapter)adapter).onRemove(which);
                        getListView().invalidateViews();
                    }
                }
            };
    /**
     * Row under the finger at the latest drag event.
     */
    int pos = -1;

    /**
     * Row of the previous drag event; -1 means no position has been recorded yet in the current
     * drag.
     */
    int posold = -1;
    /**
     * True only between onStartDrag and onStopDrag, so drag events outside a drag move nothing.
     */
    boolean dndMode = false;

    private DragListener mDragListener =
            new DragListener() {

                // Maps y to a row index as first visible row plus whole row heights. With density
                // 2 a row is 140 px, so with row 3 first visible and y = 300 the index is 3 + 2 =
                // 5.
                public void onDrag(int x, int y, ListView listView) {
                    Resources r = getApplicationContext().getResources();
                    float scale = r.getDisplayMetrics().density;
                    // rows are assumed to be 70dp high when mapping the drag position to a list index
                    int RowHeight =(int) (70*scale);
                    // Events with y of 0 or less are ignored and leave posold unchanged.
                    if(y>0){
                        positionDnd= lvTodos.getFirstVisiblePosition();
                        pos = positionDnd+(y/RowHeight);

                        // A move happens only when the index changed and a previous index exists,
                        // so the first event of a drag only records where it began.
                        if((posold != pos)&(posold != -1 )& dndMode){

                            // An index past the last row is clamped to the last row, so with 8
                            // rows pos 10 becomes 7.
                            if(rowCount <= pos) pos = rowCount-1;
                            ListAdapter adapter = getListAdapter();
                            if (adapter instanceof TodoListAdapter) {
                               ((TodoListAdapter)adapter).onDrop(posold, pos);
                               getListView().invalidateViews();
                            }

                           moveTask(posold,pos);
                        }
                        // Each moved-to index becomes the source of the next move, so one drag
                        // from row 1 to 3 is done as a 1-to-2 then a 2-to-3 swap when events
                        // arrive for each row.
                        posold=pos;
                    }
                }

                // Resets the tracking so the next onDrag records a start position instead of
                // moving a row.
                public void onStartDrag(View itemView) {
                    pos = 0;
                    posold = -1;
                    dndMode = true;
                }

                public void onStopDrag(View itemView) {
                    dndMode = false;

                }
            };
    /**
     * First visible row at the latest drag event, used as the base for the drop index.
     */
    int positionDnd = 0 ;
}
