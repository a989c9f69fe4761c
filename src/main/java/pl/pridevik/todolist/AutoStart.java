package pl.pridevik.todolist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.Service.ServiceCommunicator;

public class AutoStart extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Started on every broadcast; if the service already runs, Android delivers the intent to
		// it again rather than making a second instance.
		Intent startSMSServiceIntent = new Intent(context, ServiceCommunicator.class);
    	context.startService(startSMSServiceIntent);

		ToDoListDataSource todoDbDS = new ToDoListDataSource(context);
		todoDbDS.open();	

		todoDbDS.getTodoToAddToNotifBar();
		
		final String ALARM_ACTION_NAME = "pl.pridevik.todolist.broadcast.ALARM";
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Cursor cursor = todoDbDS.getAllTodoAddToNotifBar();

		// moveToFirst returns false on an empty cursor, so no alarm is set when no rows match.
		if(cursor!=null && cursor.moveToFirst()){
			do{
				String opis = cursor.getString(cursor.getColumnIndex("TODO_OPIS"));
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date data = new Date(); Date dataPrzyp = null; 
				
				 try {
					data = dateFormat.parse(cursor.getString(cursor.getColumnIndex("TODO_DATE")));
					String sDataPrzyp = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_DATA"));
					String sPrzypCzas = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_CZAS"));
					sDataPrzyp = sDataPrzyp == null ? "" : sDataPrzyp;
					if(!sDataPrzyp.equals("")){
						
						// Reminder date and time are joined into one string for the pattern above,
						// e.g. a date part plus " 08:15"; a null time becomes the text "null" and
						// the parse throws.
						dataPrzyp = dateFormat.parse(sDataPrzyp +" "+ sPrzypCzas);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				 
				
				
				// Date-only columns: an empty or null column leaves its field null, and one bad
				// value skips the columns after it in this block.
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
				Date kalendOd = null, kalendDo = null, dataTodo = null;  
				
				 try {
					 String sKalendOd = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_DATA_OD"));
					sKalendOd = sKalendOd == null ? "" : sKalendOd;
					if(!sKalendOd.equals(""))
						kalendOd = dateFormat1.parse(sKalendOd);
					String sKalendDo = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_DATA_DO"));
					sKalendDo = sKalendDo == null ? "" : sKalendDo;
					if(!sKalendDo.equals(""))
						kalendDo = dateFormat1.parse(sKalendDo);
					
					String sdataTodo = cursor.getString(cursor.getColumnIndex("TODO_DATA_TODO"));
					sdataTodo = sdataTodo == null ? "" : sdataTodo;
					if(!sdataTodo.equals(""))
						dataTodo = dateFormat1.parse(sdataTodo);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Time-only values parse to that time of day on the epoch day, e.g. "08:15" gives
				// 08:15 local time with no date of its own.
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
				Date przypCzas = null, czasTodo = null, kalendarzCzasOd = null, kalendarzCzasDo = null; 
				
				 try {
					 String sPrzypCzas = cursor.getString(cursor.getColumnIndex("TODO_PRZYPOMNIJ_CZAS"));
					 sPrzypCzas = sPrzypCzas == null ? "" : sPrzypCzas;
					if(!sPrzypCzas.equals(""))
						przypCzas = dateFormat2.parse(sPrzypCzas);
					String sCzasTodo = cursor.getString(cursor.getColumnIndex("TODO_CZAS_TODO"));
					sCzasTodo = sCzasTodo == null ? "" : sCzasTodo;
					if(!sCzasTodo.equals(""))
						czasTodo = dateFormat2.parse(sCzasTodo);
					
					String skalendarzCzasOd = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_CZAS_OD"));
					 skalendarzCzasOd = skalendarzCzasOd == null ? "" : skalendarzCzasOd;
					if(!skalendarzCzasOd.equals(""))
						kalendarzCzasOd = dateFormat2.parse(skalendarzCzasOd);
					
					String skalendarzCzasDo = cursor.getString(cursor.getColumnIndex("TODO_KALENDARZ_CZAS_DO"));
						skalendarzCzasDo = skalendarzCzasDo == null ? "" : skalendarzCzasDo;
						if(!skalendarzCzasDo.equals(""))
							kalendarzCzasDo = dateFormat2.parse(skalendarzCzasDo);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Integer flags are read as booleans: any value above zero is true.
				boolean done = cursor.getInt(cursor.getColumnIndex("TODO_CZY_DONE")) > 0;		
				long lp = cursor.getLong(cursor.getColumnIndex("TODO_LP"));
				long kalendarzEvent = cursor.getLong(cursor.getColumnIndex("TODO_KALENDARZ_EVENT_ID"));
				boolean archived = cursor.getInt(cursor.getColumnIndex("TODO_CZY_ARCHIWUM")) > 0;
				long idNad = cursor.getLong(cursor.getColumnIndex("TODO_TODO_AID"));
				long id = cursor.getLong(cursor.getColumnIndex("TODO_AID"));
				int dodNotif = cursor.getInt(cursor.getColumnIndex("DODANO_NOTIF"));
				TodoListDB todo = new TodoListDB(id, opis, data, done, lp, idNad, archived, dataPrzyp, przypCzas, kalendOd, kalendDo,
						dataTodo, czasTodo, kalendarzCzasOd, kalendarzCzasDo, kalendarzEvent, dodNotif );
				
       
			
		// The intent carries only the action, so alarms for different tasks differ only by their
		// request code.
		Intent alarmIntent = new Intent(ALARM_ACTION_NAME);
       
        // The task's id is the request code, as in the edit form, so each task keeps one alarm
        // and a later save of the task replaces it.
        int requestCode = (int) id;
        
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
        
        // Reminder moment in milliseconds since the epoch, the unit AlarmManager.set expects for
        // RTC_WAKEUP, which also wakes the device.
        Long przyp  = todo.getTodoPrzypData().getTime();
        mgr.set(AlarmManager.RTC_WAKEUP, przyp, pi);
			}while(cursor.moveToNext());
		}
		
		// The cursor is closed before the data source because it reads from the open database.
		if(cursor != null)
			cursor.close();
		// Zamkniecie bazy danych:
		todoDbDS.close();
	}

}
