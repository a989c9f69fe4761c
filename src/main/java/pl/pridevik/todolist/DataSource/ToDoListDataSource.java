package pl.pridevik.todolist.DataSource;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.pridevik.todolist.DataBaseObj.ToDoTaskCrossDB;
import pl.pridevik.todolist.DataBaseObj.TodoListDB;

/**
 * Every database method goes through the db field, which open() sets, so open() must run first.
 * The three contact-provider lookups are the exception: they use only the Context they are given
 * and can run before open().
 */
public class ToDoListDataSource {
	
	/** Deklaracje pol obiektu*/
	private SQLiteDatabase db;
	/**
	 * The helper is created in the constructor; open() takes the database handle from it, and
	 * close() closes it through the helper.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Projection for single-table queries on t_todo. getTodo and getTodoToAddToNotifBar read their
	 * columns by name, so every column they read must be listed here.
	 */
	private String[] allColumns = {"TODO_AID", "TODO_OPIS",
									"TODO_DATE","TODO_CZY_DONE",
									"TODO_CZY_ARCHIWUM","TODO_TODO_AID",
									"TODO_PRZYPOMNIJ_DATA","TODO_LP",
									"TODO_PRZYPOMNIJ_CZAS",
									"TODO_KALENDARZ_DATA_OD","TODO_KALENDARZ_DATA_DO",
									"TODO_KALENDARZ_CZAS_OD","TODO_KALENDARZ_CZAS_DO",
									"TODO_KALENDARZ_EVENT_ID","TODO_DATA_TODO",
									"TODO_CZAS_TODO","DODANO_NOTIF" };
	
	private String[] allColumnsSubTask = {"TODO_AID", "TODO_OPIS",
											"TODO_DATE","TODO_CZY_DONE",
											"TODO_CZY_ARCHIWUM","TODO_TODO_AID",
											"TODO_PRZYPOMNIJ_DATA",
											"TODO_PRZYPOMNIJ_CZAS",
											"TODO_KALENDARZ_DATA_OD",
											"TODO_KALENDARZ_DATA_DO",
											"TODO_KALENDARZ_CZAS_OD",
											"TODO_KALENDARZ_CZAS_DO",
											"TODO_KALENDARZ_EVENT_ID",
											"TODO_DATA_TODO",
											"TODO_CZAS_TODO",
											"DODANO_NOTIF",
											"CTD_LP", "CTD_TODO_SUB_AID",
											"CTD_TODO_AID", "CTD_AID"};
	
	/**
	 * The four columns of t_todo_todo; getToDoCross reads all four of them from this projection.
	 */
	private String[] allToDoCrossColumns = {"CTD_AID", "CTD_LP",
											"CTD_TODO_SUB_AID", "CTD_TODO_AID"};
	
	/**
	 * Columns of t_todo_contact, returned by getContactTodo.
	 */
	private String[] allContactColumns = {"TCO_AID", "TCO_CONTACT_AID", "TCO_TODO_AID" };
	
	
	/** Metoda tworzy obiekt DatabaseHelper*/
	public ToDoListDataSource(Context context) {
		 // Only the helper is built here; no database is opened until open() runs.
		 dbHelper = new DatabaseHelper(context);
	 }
	
	/** Metoda otwiera bazę danych do zapisu, a w razie błędu tylko do odczytu*/
	public void open() throws SQLException {
		// If the writable open throws SQLException, the read-only handle is used instead so that
		// the query methods still work.
		try{
			db = dbHelper.getWritableDatabase();
		}
		catch(SQLException e){
			db = dbHelper.getReadableDatabase();
		}
	}
	
	/** Metoda zamyka bazę danych*/
	public void close() {
		 // After this call the db field still holds the closed handle, so open() must run again
		 // before the object is used again.
		 dbHelper.close();
	}
	
	/**
	 * Toggles the done flag with a full round trip: getTodo reads the whole row, and updateTodo
	 * writes every column back. The id must name an existing row, because getTodo returns null
	 * otherwise.
	 */
	public boolean setDone(long TodoId){
		boolean result = false;
		/** Pobieram Todo*/
		TodoListDB ToDoItem = getTodo(TodoId);
		// Example: a stored 1 reads as true, is flipped to false, and updateTodo stores 0.
		ToDoItem.setTodoDone(!ToDoItem.isTodoDone());
		// The update count is ignored, so the method returns true whenever it reaches the end.
		updateTodo(ToDoItem);
		result = true;
		return result;
	}
	
	public boolean setArchive(long TodoId){
		boolean result = false;
		/** Pobieram Todo*/
		TodoListDB ToDoItem = getTodo(TodoId);
		ToDoItem.setTodoArchiwum(!ToDoItem.isTodoArchiwum());
		updateTodo(ToDoItem);
		result = true;
		return result;
	}
	
	/** Dodanie nowego todo*/
	public long insertTodo(String todo_opis, int todo_priorytet){
		/** Dane wstawiane do bazy*/
		ContentValues newTodoValues = new ContentValues();
		// The priority argument is not written; only the description, the creation time, the order
		// number and the parent marker go into the row.
		newTodoValues.put("TODO_OPIS", todo_opis);
		/** Tworzę datę aktualną*/
		Date dataActual= new Date();
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		newTodoValues.put("TODO_DATE",dataFormat.format(dataActual));
		/**Pobieram lp*/
		newTodoValues.put("TODO_LP",getLp());
		newTodoValues.put("TODO_TODO_AID",0);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert("t_todo", null, newTodoValues);
		
	}
	
	/** Dodanie nowego subtodo*/
	public long insertSubTodo(String todo_opis, int todo_priorytet, long todo_todo_aid){
		/** Dane wstawiane do bazy*/
		ContentValues newTodoValues = new ContentValues();
		newTodoValues.put("TODO_OPIS", todo_opis);
		/** Tworzę datę aktualną*/
		Date dataActual= new Date();
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		newTodoValues.put("TODO_DATE",dataFormat.format(dataActual));
		newTodoValues.put("TODO_TODO_AID",todo_todo_aid);
		newTodoValues.put("TODO_LP",getLp());
		// The id of the new row becomes CTD_TODO_SUB_AID in the link row below. If the insert
		// failed, that id is -1.
		long idSubTodo = db.insert("t_todo", null, newTodoValues);
		/** Tworze powiązanie subtodo z taskiem*/
		/** Dane wstawiane do bazy*/
		newTodoValues.clear();
		newTodoValues.put("CTD_TODO_AID",todo_todo_aid);
		newTodoValues.put("CTD_TODO_SUB_AID",idSubTodo);
		// The link number is counted only among this parent's links. Example: if the parent
		// already has links numbered 1 to 3, the new link gets 4.
		newTodoValues.put("CTD_LP",getSubTodoLp(todo_todo_aid));
		// The id of the link row is not returned; callers get only the subtask's t_todo id.
		db.insert("t_todo_todo", null, newTodoValues);
		return idSubTodo;
	}
	
	/** Przypisanie podzadania do zadania*/
	public long insertSubTodoCross(long taskId, long subTodoId){
		/** Tworze powiązanie sub_todo z taskiem*/
		/** Dane wstawiane do bazy*/
		ContentValues newTodoValues = new ContentValues();
		newTodoValues.put("CTD_TODO_AID",taskId);
		newTodoValues.put("CTD_TODO_SUB_AID",subTodoId);
		newTodoValues.put("CTD_LP",getSubTodoLp(taskId));
		return db.insert("t_todo_todo", null, newTodoValues);
	}

	/** Pobieram lp dla dodania nowego todo*/
	public long getLp(){
		long LastLp = 0;
		String sOrderBy = "TODO_LP DESC" ;
			
		Cursor cursor = db.query("t_todo", allColumns, null, null, 
				null, null, sOrderBy, "1");
			
		// An empty table gives no first row. LastLp then stays 0, so the first task gets number 1.
		if((cursor != null) && (cursor.moveToFirst())){
			/** Pobieram dane aktualnego*/
			LastLp = cursor.getLong(cursor.getColumnIndex("TODO_LP"));
		}else{
			LastLp = 0;
		}
		if(cursor != null) cursor.close();
		// Example: the highest stored value is 12, so 13 is returned.
		LastLp+=1;
		return LastLp;
	}
	
	/** Pobieram lp dla dodania nowego subtodo*/
	public long getSubTodoLp(long taskId){
		// Works like getLp, but only on t_todo_todo rows whose CTD_TODO_AID equals taskId. A task
		// with no links yet gets 1.
		long LastLp = 0;
		/** Wunik dla danego zadania*/
		String sWhere = "CTD_TODO_AID=" + taskId;
		String[] col = {"CTD_LP"};
		String sOrderBy = "CTD_LP DESC" ;
			
		// The query asks only for CTD_LP; with descending order and limit "1", the first row holds
		// the largest number.
		Cursor cursor = db.query("t_todo_todo", col, sWhere, null, 
				null, null, sOrderBy, "1");
			
		if((cursor != null) && (cursor.moveToFirst())){
			/** Pobieram dane aktualnego*/
			LastLp = cursor.getLong(cursor.getColumnIndex("CTD_LP"));
		}else{
			LastLp = 0;
		}
		if(cursor != null) cursor.close();
		LastLp+=1;
		return LastLp;
    }
	
	/** Funkcja aktualizuje dane rekordu z bazy danych*/
	public boolean updateTodo(TodoListDB updTodo){
		boolean result = false;
		/** Parametry do uaktualnienia*/
		long id = updTodo.getTodoId();
		String todo_opis = updTodo.getTodoOpis();
		Date data = updTodo.getTodoData();
		boolean done = updTodo.isTodoDone();
		long lp = updTodo.getTodoLp();
		boolean arch = updTodo.isTodoArchiwum();
		long todo_aid = updTodo.getTodoIdNad();
		Date przypData = updTodo.getTodoPrzypData();
		Date przypTime = updTodo.getTodoPrzypCzas();
		Date kalendarzOd = updTodo.getTodoKalendDataOd();
		Date kalendarzDo = updTodo.getTodoKalendDataDo();
		Date dataTodo = updTodo.getTodoDataTodo();
		Date czasTodo = updTodo.getTodoCzasTodo();
		Date kalendarzCzasOd = updTodo.getTodoKalendarzCzasOd();
		Date kalendarzCzasDo = updTodo.getTodoKalendarzCzasDo();
		long todo_kalendarz_event_id = updTodo.getTodoKalendarzEventId();
		int todo_dodano_notif = updTodo.getTodoDodanoNotif();
		
		result = updateTodo(id, todo_opis, data, done, lp, arch, todo_aid, 
							przypData, przypTime, kalendarzOd, kalendarzDo, 
							dataTodo, czasTodo, kalendarzCzasOd, kalendarzCzasDo,todo_kalendarz_event_id, todo_dodano_notif);

		return result;
	}
	
	/** Metoda uaktażnie 1 rekord*/
	public boolean updateTodo(long id, String todo_opis, Date data, boolean done, long lp, boolean arch,
			long todo_aid, Date przypData, Date przypTime, Date kalendarzOd, Date kalendarzDo, Date dataTodo,
			Date czasTodo, Date kalendarzCzasOd, Date kalendarzCzasDo,long todo_kalendarz_event_id, int todo_dodano_notif){
		
		/** Tworze parametry do update*/
		String where = "TODO_AID=" + id;
		ContentValues updateTodoValues = new ContentValues();
		updateTodoValues.put("TODO_OPIS",todo_opis);
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// data must not be null. Unlike the optional dates further down, it is formatted without a
		// null check.
		updateTodoValues.put("TODO_DATE",dataFormat.format(data));
		// Booleans are stored as 1 or 0. getTodo reads any value greater than 0 as true.
		int doneTodo = done ? 1:0;
		updateTodoValues.put("TODO_CZY_DONE",doneTodo);
		int archTodo = arch ? 1:0;
		updateTodoValues.put("TODO_CZY_ARCHIWUM",archTodo);
		updateTodoValues.put("TODO_LP",lp);
		updateTodoValues.put("TODO_TODO_AID",todo_aid);
		/** Id zapisu w kalendarzu*/
		updateTodoValues.put("TODO_KALENDARZ_EVENT_ID", todo_kalendarz_event_id);
		/** Czy dodano powiadomienie do paska powiadomień*/
		updateTodoValues.put("DODANO_NOTIF", todo_dodano_notif);
		/** Data przypomnienia*/
		SimpleDateFormat dataPrzypFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(przypData!=null){
			updateTodoValues.put("TODO_PRZYPOMNIJ_DATA",dataPrzypFormat.format(przypData));
		}else{
			updateTodoValues.put("TODO_PRZYPOMNIJ_DATA","");
		}
		/** Kalendarz daty od - do*/
		if(kalendarzOd!=null){
			updateTodoValues.put("TODO_KALENDARZ_DATA_OD",dataPrzypFormat.format(kalendarzOd));
		}else{
			updateTodoValues.put("TODO_KALENDARZ_DATA_OD","");
		}
		if(kalendarzDo!=null){
			updateTodoValues.put("TODO_KALENDARZ_DATA_DO",dataPrzypFormat.format(kalendarzDo));
		}else{
			updateTodoValues.put("TODO_KALENDARZ_DATA_DO","");
		}
		/** Data zadania*/
		if(dataTodo!=null){
			updateTodoValues.put("TODO_DATA_TODO",dataPrzypFormat.format(dataTodo));
		}else{
			updateTodoValues.put("TODO_DATA_TODO","");
		}
		/** Czas przypomnienia*/
		SimpleDateFormat czasFormat = new SimpleDateFormat("HH:mm");
		if(przypTime!=null){
			updateTodoValues.put("TODO_PRZYPOMNIJ_CZAS",czasFormat.format(przypTime));
		}else{
			updateTodoValues.put("TODO_PRZYPOMNIJ_CZAS","");
		}
		/** czas zadania*/
		if(czasTodo!=null){
			updateTodoValues.put("TODO_CZAS_TODO",czasFormat.format(czasTodo));
		}else{
			updateTodoValues.put("TODO_CZAS_TODO","");
		}
		/** Kalendarz czas od - do */
		if(kalendarzCzasOd!=null){
			updateTodoValues.put("TODO_KALENDARZ_CZAS_OD",czasFormat.format(kalendarzCzasOd));
		}else{
			updateTodoValues.put("TODO_KALENDARZ_CZAS_OD","");
		}
		if(kalendarzCzasDo!=null){
			updateTodoValues.put("TODO_KALENDARZ_CZAS_DO",czasFormat.format(kalendarzCzasDo));
		}else{
			updateTodoValues.put("TODO_KALENDARZ_CZAS_DO","");
		}
		

		int iRetValue = db.update("t_todo", updateTodoValues, where, null);
		return iRetValue > 0;
	}
	
	/** Metoda uaktualnia opis todo*/
	public boolean updateTodo(long id, String todo_opis)
	{
			
		/** Tworze parametry do update*/
		String where = "TODO_AID=" + id;
		ContentValues updateTodoValues = new ContentValues();
		updateTodoValues.put("TODO_OPIS",todo_opis);
			
		int iRetValue = db.update("t_todo", updateTodoValues, where, null);
		return iRetValue > 0;
	}
	
	/** Ustawiam czy dodano dla zadania do paska powiadomien*/
	public boolean setTaskToNotifBar(long id, int todo_dodano_notif){
		String where = "TODO_AID=" + id;
		ContentValues updateTodoValues = new ContentValues();
		/** Czy dodano powiadomienie do paska powiadomień*/
		updateTodoValues.put("DODANO_NOTIF", todo_dodano_notif);
		
		int iRetValue = db.update("t_todo", updateTodoValues, where, null);
		return iRetValue > 0;
	}
	
	/** Metoda ustawia czas przypomnienia przesuniety o podana liczbe milisekund, 0 kasuje przypomnienie*/
	public boolean updateNotifTime(long id, long Milisec){
		Date dataGodzPrzyp = new Date();
		Date dataGodzPrzyp1 = new Date();
		// dataGodzPrzyp first holds the time it was created; it is then reset from the second
		// Date's time plus the offset.
		dataGodzPrzyp.setTime(dataGodzPrzyp1.getTime() + Milisec);
		
		/** Tworze parametry do update*/
		String where = "TODO_AID=" + id;
		ContentValues updateTodoValues = new ContentValues();
		// Only exactly 0 clears the reminder and sets the flag to 0. A negative offset is not
		// treated specially: it stores a time in the past and sets the flag to 1.
		if(Milisec == 0){
			updateTodoValues.put("TODO_PRZYPOMNIJ_CZAS", "");
			updateTodoValues.put("TODO_PRZYPOMNIJ_DATA", "");
			updateTodoValues.put("DODANO_NOTIF", 0);
		}else{
			updateTodoValues.put("TODO_PRZYPOMNIJ_CZAS", new SimpleDateFormat("HH:mm").format(dataGodzPrzyp));
			updateTodoValues.put("TODO_PRZYPOMNIJ_DATA", new SimpleDateFormat("yyyy-MM-dd").format(dataGodzPrzyp));
			updateTodoValues.put("DODANO_NOTIF", 1);
		}
		
		return (db.update("t_todo", updateTodoValues, where, null) > 0);
	}
	
	/** Metoda czysci date zadanie*/
	public boolean cleareDateTodo(long id){
		
		/** Tworze parametry do update*/
		String where = "TODO_AID=" + id;
		ContentValues updateTodoValues = new ContentValues();
		updateTodoValues.put("TODO_DATA_TODO", "");
		updateTodoValues.put("TODO_CZAS_TODO", "");
				
	    return (db.update("t_todo", updateTodoValues, where, null) > 0);
	}
	
	/** Metoda updatuje zamiania Lp wierszy*/
	public boolean updateRowLp(long idFrom,long lpFrom, long idTo, long lpTo){
		
		boolean bsuccess = false;
		TodoListDB updTodoFrom = getTodo(idFrom);
		updTodoFrom.setTodoLp(lpTo);
		updateTodo(updTodoFrom);
		
		TodoListDB updTodoTo = getTodo(idTo);
		updTodoTo.setTodoLp(lpFrom);
		updateTodo(updTodoTo);
		
		bsuccess = true;
		
		return bsuccess;
	}
	
	/** Metoda uaktualnia lp zmienionego todo*/
	public boolean updateTodoLp(long todoId, long lpVon, long lpNach){
		
		boolean breturn = false;
		String where;
		/** Pobieram todo dla wiersza*/
		TodoListDB updTodo = getTodo(todoId);
		updTodo.setTodoLp(lpNach);
		updateTodo(updTodo);
		
		/** Przesuwam lp pozostalych zadan w zaleznosci od kierunku zmiany*/
		switch(lpVon < lpNach ? 0 : 1 ){
			/** Przesuniecie w gore - zmniejszam lp pozycji pomiedzy*/
			case 0:
				/** Warunek pobrania*/
				where = "TODO_LP<=" + lpNach +" AND TODO_LP>" + lpVon + " AND TODO_AID<>" + todoId; 
			
				Cursor cur = db.query("t_todo", allColumns, where, null, null, null, null, null);
			     
			    if((cur != null) && (cur.moveToFirst())){
			    	
			    	do{
			    		/** Pobieram obiekt z bazy z kolei lp*/
			    		TodoListDB changeTodo = getTodo(cur.getLong(cur.getColumnIndex("TODO_AID")));
			    		changeTodo.setTodoLp(changeTodo.getTodoLp()-1);
			    		/** Update rocords*/
			    		updateTodo(changeTodo);
			    		breturn = true;
			    	}while(cur.moveToNext()); 
			    	
			     }
			    
			     cur.close();
			 	break;
			case 1:
				/** Warunek pobrania*/
				where = "TODO_LP>=" + lpNach +" AND TODO_LP<" + lpVon + " AND TODO_AID<>" + todoId; 
				
				Cursor curDown = db.query("t_todo", allColumns, where, null, null, null, null, null);
			     
			    if((curDown != null) && (curDown.moveToFirst())){
			    	do{
			    		/** Pobieram obiekt z bazy z kolei lp*/
			    		TodoListDB changeTodo = getTodo(curDown.getLong(curDown.getColumnIndex("TODO_AID")));
			    		changeTodo.setTodoLp(changeTodo.getTodoLp()+1);
			    		/** Update rocords*/
			    		updateTodo(changeTodo);
			    		breturn = true;
			    	}while(curDown.moveToNext()); 
			    	
			     }
			    
			    curDown.close();
			 	break;
		 }
		// true means at least one other row was shifted. When no row lies in the range, false is
		// returned even though the moved row itself was updated.
		return breturn;
	}
	
	/** Metoda updatuje zamiania Lp wierszy*/
	public boolean updateSubRowLp(long idFrom,long lpFrom, long idTo, long lpTo){
		
		updateTodoCrossLp(lpTo, idFrom);
		updateTodoCrossLp(lpFrom, idTo);

		return true;
	}
	
	/** Metoda uaktualnia lp zmienionego wierszu SubTask*/
	public boolean updateSubTodoLp(long todoCrossId, long lpVon, long lpNach){
		
		boolean breturn = false;
		String where;
		/** Pobieram cros todo dla wiersza*/
		ToDoTaskCrossDB crossTodo = getToDoCross(todoCrossId);
		updateTodoCrossLp(lpNach, todoCrossId);
		/** Przesuwam lp pozostalych powiazan w zaleznosci od kierunku zmiany*/
		switch(lpVon < lpNach ? 0 : 1 ){
			/** Przesuniecie w gore - zmniejszam lp pozycji pomiedzy*/
			case 0:
				/** warunek update rekordow*/
				where = "CTD_LP<=" + lpNach +" AND CTD_LP>" + lpVon + " AND CTD_AID<>" + todoCrossId + 
						" AND CTD_TODO_AID=" + crossTodo.getTodoId(); 
			
				Cursor cur = db.query("t_todo_todo", allToDoCrossColumns, where, null, null, null, null, null);
			     
			    if((cur != null) && (cur.moveToFirst())){
			    	
			    	do{
			    		/** Pobieram obiekt z bazy z kolei lp*/
			    		ToDoTaskCrossDB crossTodoChange = getToDoCross(cur.getLong(cur.getColumnIndex("CTD_AID")));
			    		/** Update rocords*/
			    		updateTodoCrossLp(crossTodoChange.getLp() - 1, crossTodoChange.getId());
			    		breturn = true;
			    	}while(cur.moveToNext()); 
			     }
			     
			     cur.close();
			 	break;
			case 1:
				/** warunek update rekordow*/
				where = "CTD_LP>=" + lpNach +" AND CTD_LP<" + lpVon + " AND CTD_AID<>" + todoCrossId + 
						" AND CTD_TODO_AID=" + crossTodo.getTodoId(); 
				
				Cursor curDown = db.query("t_todo_todo", allToDoCrossColumns, where, null, null, null, null, null);
			     
			    if((curDown != null) && (curDown.moveToFirst())){
			    	do{
			    		/** Pobieram obiekt z bazy z kolei lp*/
			    		ToDoTaskCrossDB crossTodoChange = getToDoCross(curDown.getLong(curDown.getColumnIndex("CTD_AID")));
			    		updateTodoCrossLp(crossTodoChange.getLp()+1 ,crossTodoChange.getId());
			    		breturn = true;
			    	}while(curDown.moveToNext()); 
			    	
			     }
			    
			    curDown.close();
			 	break;
		 }
		return breturn;
	}
	/** Metoda pobranie rekordu*/
	public TodoListDB getTodo(long id){
		/** Pobieram zadanie z bazy*/
		String where = "TODO_AID=" + id;
		
		Cursor cursor = db.query ("t_todo", allColumns, where, null, null, null, null);
		TodoListDB curTodo = null;
		
		if ((cursor != null) && (cursor.moveToFirst())){
			/** Pobieram dane aktualnego*/
			String todo_opis= cursor.getString(cursor.getColumnIndex("TODO_OPIS"));
			SimpleDateFormat dataFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
			Date data = new Date();
			try {
				data = dataFormat.parse(cursor.getString(cursor.getColumnIndex("TODO_DATE")));
			}catch (ParseException e) {
				e.printStackTrace();
			}
			
			/** Data przypomnienia*/
			SimpleDateFormat dataPrzypFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date dataPrzyp = null;
			Date kalendarzDataOd = null;
			Date kalendarzDataDo = null;
			Date todoData = null;
			try{
				String sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_DATA"));
				// A NULL column is treated like the empty string that updateTodo writes, so both
				// mean the date is not set.
				if(sDataPrzyp==null){sDataPrzyp="";};
				if(!sDataPrzyp.equals(""))dataPrzyp = dataPrzypFormat.parse(sDataPrzyp);
				/** Data ktalendarza*/
				sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_DATA_OD"));
				if(sDataPrzyp==null){sDataPrzyp="";};
				if(!sDataPrzyp.equals(""))kalendarzDataOd = dataPrzypFormat.parse(sDataPrzyp);
				sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_DATA_DO"));
				if(sDataPrzyp==null){sDataPrzyp="";};
				if(!sDataPrzyp.equals(""))kalendarzDataDo = dataPrzypFormat.parse(sDataPrzyp);
				/** Data zadania*/
				sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_DATA_TODO"));
				if(sDataPrzyp==null){sDataPrzyp="";};
				if(!sDataPrzyp.equals(""))todoData = dataPrzypFormat.parse(sDataPrzyp);
				
			}catch(ParseException e){
				e.printStackTrace();
			}
			
			/** Czas przypomnienia*/
			SimpleDateFormat czasPrzypFormat = new SimpleDateFormat("HH:mm");
			Date czasPrzyp = null;
			Date czasTodo = null;
			Date kalendarzCzasOd = null;
			Date kalendarzCzasDo = null;
			try{
				String sczasPrzyp = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_CZAS"));
				if(sczasPrzyp==null){sczasPrzyp="";};
				if(!sczasPrzyp.equals(""))czasPrzyp = czasPrzypFormat.parse(sczasPrzyp);
				/** czas zadania*/
				sczasPrzyp = cursor.getString(cursor.getColumnIndex("TODO_CZAS_TODO"));
				if(sczasPrzyp==null){sczasPrzyp="";};
				if(!sczasPrzyp.equals(""))czasTodo = czasPrzypFormat.parse(sczasPrzyp);
				/**Kalendarz czas od - do*/
				sczasPrzyp = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_CZAS_OD"));
				if(sczasPrzyp==null){sczasPrzyp="";};
				if(!sczasPrzyp.equals(""))kalendarzCzasOd = czasPrzypFormat.parse(sczasPrzyp);
				sczasPrzyp = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_CZAS_DO"));
				if(sczasPrzyp==null){sczasPrzyp="";};
				if(!sczasPrzyp.equals(""))kalendarzCzasDo = czasPrzypFormat.parse(sczasPrzyp);
				
			}catch(ParseException e){
				e.printStackTrace();
			}
			
			// Any value greater than 0 counts as true, matching the 1/0 that updateTodo stores.
			boolean done = cursor.getInt(cursor.getColumnIndex("TODO_CZY_DONE")) > 0;
			long lp = cursor.getLong(cursor.getColumnIndex("TODO_LP"));
			/** Id zdarzenia kalendarza*/
			long todo_kalendarz_event_id = cursor.getLong(cursor.getColumnIndex("TODO_KALENDARZ_EVENT_ID"));
			boolean todo_archiwum = cursor.getInt(cursor.getColumnIndex("TODO_CZY_ARCHIWUM")) > 0;
			long todo_todo_id  = cursor.getLong(cursor.getColumnIndex("TODO_TODO_AID")) ;
			int todo_dodano_notif = cursor.getInt(cursor.getColumnIndex("DODANO_NOTIF"));
			// The constructor takes lp, then the parent id, then the archive flag; this order
			// differs from the updateTodo overload.
			curTodo = new TodoListDB(id, todo_opis, data, done, lp, todo_todo_id, todo_archiwum, dataPrzyp, 
					czasPrzyp, kalendarzDataOd, kalendarzDataDo, todoData, czasTodo, kalendarzCzasOd,
					kalendarzCzasDo,todo_kalendarz_event_id,todo_dodano_notif);
			
		}
		/** Zamknięcie cursora*/
		cursor.close();
		return curTodo;
	}
	
	/** Metoda pobiera liste zadan*/
	public Cursor getAllTodos(int visibleType){
		
	    /** Warunek pobierania zadań*/
	    String where = "";
	    switch (visibleType) {
		case 0:
			where = "TODO_CZY_ARCHIWUM=0 AND TODO_CZY_DONE=0 AND ";
			break;
		case 1:
			where = "TODO_CZY_ARCHIWUM=0 AND ";
			break;
		case 2:
			where = "TODO_CZY_ARCHIWUM=1 AND ";
			break;
	
		default:
			break;
		}
	    where = where + "TODO_TODO_AID=0";
	    
	    return db.query("t_todo", allColumns, where, null, null, null, "TODO_LP DESC");
		 
	}
	
	/** Metoda pobiera liste wszystkich zadan glownych*/
	public Cursor getAllTodos(String idNot){
		
	    /** Warunek pobierania zadań*/
	    String where = "TODO_TODO_AID= " + 0;
	    
	    return db.query("t_todo", allColumns, where, null, null, null, "TODO_LP DESC");
		 
	}
	
	/** Metoda pobiera liste zadan ktore trzeba dodac do paska powiadomien*/
	public Cursor getAllTodoAddToNotifBar(){
		
	    /** Warunek pobierania zadan do paska powiadomien*/
	    String where = "DODANO_NOTIF= 1  AND TODO_CZY_DONE= 0";
	    
	    Cursor cursor = db.query("t_todo", allColumns, where, null, null, null, "TODO_PRZYPOMNIJ_DATA ASC, TODO_PRZYPOMNIJ_CZAS ASC", "1");
			
		return cursor;
		 
	}
	
	/** Metoda pobiera obiekt zadania ktore nalezy dodać do paska powiadomień*/
	public TodoListDB getTodoToAddToNotifBar() {
		/** Warunek pobierania zadan do paska powiadomien*/
	    String where = "DODANO_NOTIF= 1  AND TODO_CZY_DONE= 0";
	    TodoListDB curTodo = null;
	    
	    Cursor cursor = db.query("t_todo", allColumns, where, null, null, null, "TODO_PRZYPOMNIJ_DATA ASC, TODO_PRZYPOMNIJ_CZAS ASC", "1");
	    
	    if ((cursor != null) && (cursor.moveToFirst())){
	    	/** Pobieram dane*/
	    	String todo_opis= cursor.getString(cursor.getColumnIndex("TODO_OPIS"));
	    	
			SimpleDateFormat dataFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
			Date data = new Date();
			Date dataPrzyp = null;
			
			try {
				// The creation time is parsed inside the same try block as the reminder. If it
				// fails, the reminder is skipped and data keeps the current moment.
				data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(cursor.getColumnIndex("TODO_DATE")));
				/** Data przypomnienia*/
				String sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_DATA"));
				/** Czas przypomnienia*/
				String sPrzypCzas = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_CZAS"));
				if(sDataPrzyp==null){sDataPrzyp="";};
				// The date and time columns are joined and parsed as "yyyy-MM-dd HH:mm". If the
				// time is empty or NULL, the joined text does not match the pattern, parsing
				// throws, and dataPrzyp stays null.
				if(!sDataPrzyp.equals(""))dataPrzyp = dataFormat.parse(sDataPrzyp + " " +sPrzypCzas);
				
			}catch (ParseException e) {
				e.printStackTrace();
			}
			
			/** Data przypomnienia*/
			SimpleDateFormat dataPrzypFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date kalendarzDataOd = null;
			Date kalendarzDataDo = null;
			Date todoData = null;
			try{
				/** Data ktalendarza*/
				String sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_DATA_OD"));
				if(sDataPrzyp==null){sDataPrzyp="";};
				if(!sDataPrzyp.equals(""))kalendarzDataOd = dataPrzypFormat.parse(sDataPrzyp);
				sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_DATA_DO"));
				if(sDataPrzyp==null){sDataPrzyp="";};
				if(!sDataPrzyp.equals(""))kalendarzDataDo = dataPrzypFormat.parse(sDataPrzyp);
				/** Data zadania*/
				sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_DATA_TODO"));
				if(sDataPrzyp==null){sDataPrzyp="";};
				if(!sDataPrzyp.equals(""))todoData = dataPrzypFormat.parse(sDataPrzyp);
				
			}catch(ParseException e){
				e.printStackTrace();
			}
			/** Czas przypomnienia*/
			SimpleDateFormat czasPrzypFormat = new SimpleDateFormat("HH:mm");
			Date czasPrzypomnienia = null;
			Date czasZadanie = null;
			Date kalendarzCzasOd = null;
			Date kalendarzCzasDo = null;
			try{
				/** Czas przypomnienia*/
				String sPrzypCzas = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_CZAS"));
				if(sPrzypCzas==null){sPrzypCzas="";};
				if(!sPrzypCzas.equals(""))czasPrzypomnienia = czasPrzypFormat.parse(sPrzypCzas);
				/** czas zadania*/
				sPrzypCzas = cursor.getString(cursor.getColumnIndex("TODO_CZAS_TODO"));
				if(sPrzypCzas==null){sPrzypCzas="";};
				if(!sPrzypCzas.equals(""))czasZadanie = czasPrzypFormat.parse(sPrzypCzas);
				/**Kalendarz czas od - do*/
				sPrzypCzas = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_CZAS_OD"));
				if(sPrzypCzas==null){sPrzypCzas="";};
				if(!sPrzypCzas.equals(""))kalendarzCzasOd = czasPrzypFormat.parse(sPrzypCzas);
				sPrzypCzas = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_CZAS_DO"));
				if(sPrzypCzas==null){sPrzypCzas="";};
				if(!sPrzypCzas.equals(""))kalendarzCzasDo = czasPrzypFormat.parse(sPrzypCzas);
				
			}catch(ParseException e){
				e.printStackTrace();
			}
			
			boolean done = cursor.getInt(cursor.getColumnIndex("TODO_CZY_DONE")) > 0;
			long lp = cursor.getLong(cursor.getColumnIndex("TODO_LP"));
			/** Id zdarzenia kalendarza*/
			long todo_kalendarz_event_id = cursor.getLong(cursor.getColumnIndex("TODO_KALENDARZ_EVENT_ID"));
			boolean todo_archiwum = cursor.getInt(cursor.getColumnIndex("TODO_CZY_ARCHIWUM")) > 0;
			long todo_todo_id  = cursor.getLong(cursor.getColumnIndex("TODO_TODO_AID")) ;
			// This query does not filter by id, so the id is read from the row, whereas getTodo
			// uses its argument.
			long todo_id = cursor.getLong(cursor.getColumnIndex("TODO_AID")) ;
			int todo_dodano_notif = cursor.getInt(cursor.getColumnIndex("DODANO_NOTIF"));
			/** Tworzę obiekt todo do zwrocenia*/
			curTodo = new TodoListDB(todo_id, todo_opis, data, done, lp, todo_todo_id, todo_archiwum, dataPrzyp, 
					czasPrzypomnienia, kalendarzDataOd, kalendarzDataDo, todoData, czasZadanie, kalendarzCzasOd,
					kalendarzCzasDo,todo_kalendarz_event_id,todo_dodano_notif);
	    }
	    
	    /** Zamykam kurcor*/
	    cursor.close();
	    return curTodo;
		 
	}
	
	/** Metoda zwraca staly czas w milisekundach do najblizszego sprawdzenia notyfikacji*/
	public long getNextTimeTodoNotif(){
		long iRetValue = 20000;
		
		return iRetValue;
	}
	
	/** Metoda pobiera liste podzadan*/
	public Cursor getAllTask(int visibleType, int todoSort){
		
	    /** Warunek pobierania zadań*/
	    String where = "";
	    switch (visibleType) {
		case 0:
			where = "TODO_CZY_ARCHIWUM=0 AND TODO_CZY_DONE=0 AND ";
			break;
		case 1:
			where = "TODO_CZY_ARCHIWUM=0 AND ";
			break;
		case 2:
			where = "TODO_CZY_ARCHIWUM=1 AND ";
			break;
	
		default:
			break;
		}
	    where = where + "TODO_TODO_AID<>0";
	    
	    if(todoSort==0){
	    	return db.query("t_todo", allColumns, where, null, null, null, "TODO_LP DESC");
	    }
	    else{
	    	return db.query("t_todo", null, where, null, null, null, "TODO_DATA_TODO, TODO_CZAS_TODO ASC");
	    }	
		 
	}
	
	/** Metoda pobiera liste sub zadan*/
	public Cursor getAllSubTodos(long taskToDoId, int visibleType, int todoSort){
		
	    /** Warunek pobierania zadań*/
	    String where = "";
	    switch (visibleType) {
		case 0:
			where = "TODO_CZY_ARCHIWUM=0 AND TODO_CZY_DONE=0 AND ";
			break;
		case 1:
			where = "TODO_CZY_ARCHIWUM=0 AND ";
			break;
		case 2:
			where = "TODO_CZY_ARCHIWUM=1 AND ";
			break;
	
		default:
			break;
		}
	    
	    /** -1 oznacza podzadania wszystkich zadan*/
	    if(taskToDoId != -1){
	    	where = where + "CTD_TODO_AID" + "=" + taskToDoId + " AND ";
	    }
	    
	    where = where + "CTD_TODO_SUB_AID" + "=" + "TODO_AID";
	    
	    if(todoSort==0){
	    	return db.query("t_todo JOIN t_todo_todo", allColumnsSubTask, where, null, null, null, "CTD_LP DESC");
	    }
	    else{
	    	return db.query("t_todo JOIN t_todo_todo", null, where, null, null, null, "TODO_DATA_TODO, TODO_CZAS_TODO ASC");
	    }	
		 
	}
	
	/** Metoda kasuje zadanie*/
	public boolean deleteTodo(long todo_id){
		/** Pobieram obiekt usuwanego i korupe analogiczne*/
		TodoListDB delTodo = getTodo(todo_id);
		long ilp = delTodo.getTodoLp();
		
		String where = "TODO_LP>" + ilp + " AND TODO_AID<>" + todo_id; 
		
		Cursor cur = db.query("t_todo", allColumns, where, null, null, null, null, null);
		TodoListDB changeTodo;
	     
	     if((cur != null) && (cur.moveToFirst())){
	    	 do{
	    	
			    	/** Pobieram obiekt z bazy z kolei lp*/
			    	changeTodo = getTodo(cur.getLong(cur.getColumnIndex("TODO_AID")));
			    	changeTodo.setTodoLp(changeTodo.getTodoLp()-1);
			    	/** Update rocords*/
			    	updateTodo(changeTodo);
			    	
		    	}while(cur.moveToNext()); 
	     }
	     
	     cur.close();
		
		where = "TODO_AID=" + todo_id;
		// Returns true when a row was deleted. The numbers have already been shifted by this
		// point, whether or not the delete succeeds.
		return (db.delete("t_todo", where, null) > 0);
	}
	
	/** Metoda kasuje wszystkie podzadania zadania*/
	public boolean deleteAllSubTask(long taskToDoId){
		String where = "TODO_TODO_AID=" + taskToDoId;
		return (db.delete("t_todo", where, null) > 0);
	}
	
	/** Metoda zwraca Iloc wszystkich subTask*/
	public int getCountAllSubTask(long taskToDoId){
		
		int iCount = 0;
		String where = "CTD_TODO_SUB_AID" + "=" + "TODO_AID" + " AND " + "CTD_TODO_AID" + "=" + taskToDoId;
		Cursor cursor = db.query("t_todo JOIN t_todo_todo",allToDoCrossColumns, where, null, null, null, null);
		iCount = cursor.getCount();
		
		cursor.close();
		return iCount;
	}
	
	/** Metoda zwraca ilosc subTask o podanym stanie zakonczenia*/
	public int getCountDoneSubTask(long taskToDoId, int DoneValue){
		int iCount = 0;
		String where = "CTD_TODO_SUB_AID" + "=" + "TODO_AID" + " AND " +
					"CTD_TODO_AID" + "=" + taskToDoId + " AND " + "TODO_CZY_DONE" + "=" + DoneValue;
		
		Cursor cursor = db.query("t_todo JOIN t_todo_todo", allColumnsSubTask, where, null, null, null, null);
		iCount = cursor.getCount();
		
		cursor.close();
		
		return iCount;
	}
	
	/** Metoda sprawdza czy subTask zostalo przypysane do okreslonego taska*/
	public boolean getAssignTask(long taskToDoId, long subTodoId){
		String where = "CTD_TODO_SUB_AID" + "=" + subTodoId +
				" AND " + "CTD_TODO_AID" + "=" + taskToDoId;
		boolean bCheck;
		String[] col = {"CTD_AID"};
		
		Cursor cursor = db.query("t_todo_todo", col, where, null, null, null, null);
		 bCheck = cursor.getCount() > 0;
		 cursor.close();
		 
		 return bCheck;
	}
	
	/** Metoda kasuje przypisanie subtask do task*/
	public boolean deleteSubTaskAssign(long todoCrossId){
		
		/** Pobieram obiekt usuwanego i korupe analogiczne*/
		ToDoTaskCrossDB crossTodo = getToDoCross(todoCrossId);
		long ilp = crossTodo.getLp();
		
		String where = "CTD_LP>" + ilp + " AND CTD_AID<>" + todoCrossId + " AND CTD_TODO_AID=" + crossTodo.getTodoId(); 
		long lplp;
		long lptodoId;
		
		Cursor cur = db.query("t_todo_todo", allToDoCrossColumns, where, null, null, null, null, null);
	     
	     if((cur != null) && (cur.moveToFirst())){
	    	 do{
	    		 // Unlike deleteTodo, the number comes straight from the cursor row rather than
	    		 // from reading the row again.
	    		 lplp = cur.getLong(cur.getColumnIndex("CTD_LP"));
	    		 lptodoId = cur.getLong(cur.getColumnIndex("CTD_AID")); 
	    		 updateTodoCrossLp(lplp - 1,lptodoId);
		    	 
		    }while(cur.moveToNext()); 
	     }
	     
	     cur.close();
		
		where = "CTD_AID=" + todoCrossId;
		return (db.delete("t_todo_todo", where, null) > 0);
	}
	
	/** Metoda aktualizacja lp dla zadania cross*/
	public boolean updateTodoCrossLp(long LpNew, long todoCrossId){
		
		String where = "CTD_AID=" + todoCrossId;
		
		boolean bReturn;
		ContentValues updateTodoValues = new ContentValues();
		updateTodoValues.put("CTD_LP",LpNew);
		
		bReturn = (db.update("t_todo_todo", updateTodoValues, where, null) > 0);
		return bReturn;
	}
	
	/** Pobieram obiekt ToDoTaskCross*/
	public ToDoTaskCrossDB getToDoCross(long todoCrossId){
		/** definicja warunku zapytania dla CTD_AID*/
		String where = "CTD_AID=" + todoCrossId;
		Cursor cursor = db.query("t_todo_todo", allToDoCrossColumns, where, null, null, null, null);
		
		ToDoTaskCrossDB curCross = null;
		long lTaskId;
		long lSubTaskId;
		long lp;
		if((cursor != null) && (cursor.moveToFirst())){
			/** Pobieram dane aktualnego*/
			lTaskId = cursor.getLong(cursor.getColumnIndex("CTD_TODO_AID"));
			lSubTaskId = cursor.getLong(cursor.getColumnIndex("CTD_TODO_SUB_AID"));
			lp = cursor.getLong(cursor.getColumnIndex("CTD_LP"));
			curCross = new ToDoTaskCrossDB(todoCrossId, lTaskId, lSubTaskId, lp);
		}
		/** Zamknięcie cursora*/
		cursor.close();
		
		return curCross;
	}
	
	/** Metoda pobiera Id rekordu cross*/
	public long getTodoCrossId(long taskId, long subTaskId){
		
		long CrossId = 0;
		String where = "CTD_TODO_AID=" + taskId + " AND CTD_TODO_SUB_AID=" + subTaskId;
		
		Cursor cursor = db.query("t_todo_todo", allToDoCrossColumns, where, null, null, null, null);
		
		if((cursor != null) && (cursor.moveToFirst())){
			/** Pobieram dane aktualnego*/
			CrossId = cursor.getLong(cursor.getColumnIndex("CTD_AID"));
		}
		/** Zamknięcie cursora*/
		cursor.close();
		
		return CrossId;
	}
	
	/** Metoda przydziela sub zadanie do zadania*/
	public void setAssignToTask(boolean check, long taskId, long subTaskId){
		if(check){
			insertSubTodoCross(taskId, subTaskId);
		}
		if(!check){
			deleteSubTaskAssign(getTodoCrossId(taskId, subTaskId));
		}
	}

	/** Metoda zwraca liste kontaktow dla okreslonego zadania*/
	public Cursor getContactTodo(long idTodo){
		
		Cursor retCursor;
		String where = "TCO_TODO_AID" + "=" + idTodo;
		String sOrderBy = "TCO_AID" + " DESC" ;
	
		retCursor = db.query("t_todo_contact", allContactColumns, where, null, null, null, sOrderBy);
		
		return retCursor;
	}
	
	/** Metoda pobiera nazwe kontkatu na podstawie Id*/
	public String getContactNameById(long idCont,  Context cv){
		String retString = "";
		/** Wykoniuje zapytanie w kontaktach*/
		ContentResolver cr = cv.getContentResolver();
		Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
		
		String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
		
	    String selection = ContactsContract.Contacts._ID + " = ? ";
	    String[] selectionArgs = {String.valueOf(idCont)};
	    String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";

	    Cursor c = cr.query(contentUri, projection, selection, selectionArgs,	sortOrder);
	    if(c!=null){
	    	// moveToFirst runs before the count check. With zero rows it returns false, and the
	    	// count test stops the name from being read.
	    	c.moveToFirst();
	    	if(c.getCount() > 0){
	    		retString = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	    	}
	    	c.close();
	    	
	    }
		
		return retString;
	}
	
	/** Metoda pobiera Id kntaktu na podstawie nazwy*/
	public long getContactIdByName(String idCont,  Context cv){
		long retId = 0;
		/** Wykoniuje zapytanie w kontaktach*/
		ContentResolver cr = cv.getContentResolver();
		Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
		
		String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
		
	    String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ? ";
	    String[] selectionArgs = {idCont};
	    String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";

	    Cursor cContact = cr.query(contentUri, projection, selection, selectionArgs,	sortOrder);
	    if((cContact!=null) && (cContact.getCount() > 0)){
	    	cContact.moveToFirst();
	    	retId = cContact.getLong(cContact.getColumnIndex(ContactsContract.Contacts._ID));
	    }
	    if(cContact!=null) cContact.close();
		
		return retId;
	}
	
	/** Metoda pobiera obiekt kursor z kontakta na podstawie Id*/
	public Cursor getContactById(long idCont,  Context cv){
		/** Wykoniuje zapytanie w kontaktach*/
		ContentResolver cr = cv.getContentResolver();
		Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		String[] projection = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
		
	    String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ";
	    String[] selectionArgs = {String.valueOf(idCont)};
	    String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
	    
	    return cr.query(contentUri, projection, selection, selectionArgs, sortOrder);
	}
	
	/** Dodaje kontakt do task*/
	public long insertContactTodo(long idTodo, long idCont){
		/** Dane wstawiane do bazy*/
		ContentValues newContactValues = new ContentValues();
		newContactValues.put("TCO_TODO_AID", idTodo);
		newContactValues.put("TCO_CONTACT_AID", idCont);
		return db.insert("t_todo_contact", null, newContactValues);
	}
	
	/** Metoda kasuje powiazanie kontaktu z zadaniem*/
	public boolean deleteContact(long idCont, long idTodo){
		/** Warunl usuniecia*/
		String where = "TCO_CONTACT_AID" + "=" + idCont + " AND " +
		"TCO_TODO_AID" + "=" + idTodo;
		return (db.delete("t_todo_contact", where, null) > 0);	
	}
	
	/** Dodanie id kalendarza do rekordu zadania*/
	public boolean updateTodoCalEvent(long todo_id, long cal_id){
		
		String where = "TODO_AID=" + todo_id;
		ContentValues updateTodoValues = new ContentValues();
		updateTodoValues.put("TODO_KALENDARZ_EVENT_ID",cal_id);
		int iRetValue = db.update("t_todo", updateTodoValues, where, null);
		return iRetValue > 0;
	}

}
