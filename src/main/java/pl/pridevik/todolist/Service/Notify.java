package pl.pridevik.todolist.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;

import java.util.Date;
import java.util.Random;

import pl.pridevik.todolist.Activity.ToDoNotifActivity;
import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;

public class Notify extends BroadcastReceiver {

	
	PowerManager.WakeLock wakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		
		  // A partial wake lock keeps the CPU awake until the release at the end of onReceive.
		  PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			    wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyWakeLock");
			    wakeLock.acquire();
			    
			    ToDoListDataSource todoDbDS = new ToDoListDataSource(context);
				todoDbDS.open();
				
		final TodoListDB todo;
		final TodoListDB todoNotif;
		Random rn = new Random();
		// This random notification ID is incremented once before use, so repeated broadcasts
		// usually post separate notifications rather than replacing one.
		int notifId = rn.nextInt();
		NotificationManager mNM = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
		
		// This is null when the data source offers no task; then nothing is posted and only the
		// cleanup runs.
		todo = todoDbDS.getTodoToAddToNotifBar();
		
		if (todo != null ){
		Date newDate = new Date();
		long kiedy = todo.getTodoPrzypData().getTime();
		
	
				// A task whose time is still in the future is skipped and is not marked.
				if(newDate.getTime() >= kiedy){
					
				
					todoNotif = todoDbDS.getTodo(todo.getTodoId());
					
		    	    Notification notification = new Notification(R.drawable.icon_notif, todoNotif.getTodoOpis(), System.currentTimeMillis());
		    	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    	    
		    	    Intent intentN = new Intent(context, ToDoNotifActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.clear();
                    bundle.putLong("taskId", todoNotif.getTodoId());
                    intentN.putExtras(bundle);
                    // A unique action on each call keeps this PendingIntent from matching an
                    // earlier one with request code 0, so each notification carries its own taskId
                    // extra.
                    intentN.setAction(Long.toString(System.currentTimeMillis()));
		    	    PendingIntent contentIntent = PendingIntent.getActivity(context,  0,intentN,
		    	    		PendingIntent.FLAG_ONE_SHOT);
		    	    notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name)+" - " +context.getResources().getString(R.string.notifTitle), todoNotif.getTodoOpis(), contentIntent);
		    	    // Falls back from the alarm sound to the ringtone, then to the notification
		    	    // sound, whenever the default URI is null.
		    	    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				     if(alarmSound == null){
				    	   alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE); 
				    	   if(alarmSound == null){
				    	       alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);}			    	    	   
				       }
				     notification.sound = alarmSound;
				     Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		    	     long[] vibrate = { 1000, 1000, 1000, 1000 };
		    	     notification.vibrate = vibrate;

		    	     notifId++;
		    	     mNM.notify(notifId, notification);
		    	     todoDbDS.setTaskToNotifBar(todoNotif.getTodoId(),2);
					
				}
				        
		}	  
				todoDbDS.close();
				wakeLock.release();
		}
		
	}
