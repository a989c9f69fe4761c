package pl.pridevik.todolist.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pl.pridevik.todolist.Activity.ToDoNotifActivity;
import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.R;

/**
 * Polls the data source for tasks whose reminder time has passed and posts one notification per
 * task, holding a partial wake lock so the timer keeps firing while the screen is off.
 */
public class ServiceCommunicator extends Service {

	private TodoListDB todo;
	private TodoListDB todoNotif;
	/**
	 * Static, so the ID sequence carries on across service restarts within one process.
	 */
	private static Random rn = new Random();
	// Random starting value for the notification IDs.
	public static int notifId = rn.nextInt();
	private NotificationManager mNM;
	private ToDoListDataSource todoDbDS;

	PowerManager.WakeLock wakeLock;
	private Timer timer;

	/**
	 * Poll interval in milliseconds: 30000 means one check every 30 seconds.
	 */
	private long period = 30000;
	private long isrun = 1;

	@Override
	public void onCreate() {
		super.onCreate();

		if (todoDbDS != null) {
			todoDbDS.close();
		} else
			todoDbDS = new ToDoListDataSource(getApplicationContext());

		todoDbDS.open();

		PowerManager mgr = (PowerManager) getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// A partial lock keeps the CPU running while the screen may turn off.
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		// The lock is held for the life of the service and released in onDestroy.
		wakeLock.acquire();
		timer = new Timer();

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service after it is killed, which restarts
		// polling from onCreate.
		return START_STICKY;
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);

		// Checks for due tasks periodically; stops the service once none are left.
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				isrun = addNotif();

				// addNotif returns 0 only when the data source has no pending task; a task that is
				// not yet due returns 1 and keeps the timer running. Only this task is cancelled,
				// so a start that comes before onDestroy can still schedule on the timer; the
				// system then calls onDestroy, which stops the timer and releases the lock.
				if (isrun == 0) {
					cancel();
					stopSelf();
				}

			}
		};

		// The first check runs at once (delay 0), then every period. Each call to onStart adds one
		// more task to the same timer.
		timer.schedule(timerTask, 0, period);

	}

	@Override
	public void onDestroy() {

		timer.cancel();
		wakeLock.release();
		todoDbDS.close();
		// ID 10000 is cancelled here, but notify uses IDs taken from notifId, so this matches only
		// if notifId happens to reach that value.
		mNM.cancel(10000);
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns 1 while a pending task exists, due or not, and 0 when none remains.
	 */
	private long addNotif() {

		// One task is handled per poll, so three overdue tasks are posted over three polls, about
		// 30 seconds apart.
		todo = todoDbDS.getTodoToAddToNotifBar();
		long nextTime;

		if (todo != null) {
			Date newDate = new Date();
			long kiedy = todo.getTodoPrzypData().getTime();

			// Due when the current time has reached the reminder time, e.g. a reminder at 12:00:00
			// fires on the first poll at or after it.
			if (newDate.getTime() >= kiedy) {

				// The row is read again by id, and its description is what the notification shows.
				todoNotif = todoDbDS.getTodo(todo.getTodoId());

				Notification notification = new Notification(
						R.drawable.icon_notif, todoNotif.getTodoOpis(),
						System.currentTimeMillis());
				// Auto-cancel removes the notification when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent intentN = new Intent(ServiceCommunicator.this,
						ToDoNotifActivity.class);
				Bundle bundle = new Bundle();
				bundle.clear();
				bundle.putLong("taskId", todoNotif.getTodoId());
				intentN.putExtras(bundle);
				// A unique action per notification keeps the system from matching an earlier
				// PendingIntent and reusing its taskId extra.
				intentN.setAction(Long.toString(System.currentTimeMillis()));
				// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
				PendingIntent contentIntent = PendingIntent.getActivity(
						ServiceCommunicator.this, 0,
						intentN,
						PendingIntent.FLAG_ONE_SHOT);
				notification.setLatestEventInfo(
						this,
						getResources().getString(R.string.app_name)
								+ " - "
								+ getResources().getString(R.string.notifTitle),
						todoNotif.getTodoOpis(), contentIntent);
				// Falls back from alarm to ringtone to notification sound; if all three are null
				// the notification is silent.
				Uri alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);
				if (alarmSound == null) {
					alarmSound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					if (alarmSound == null) {
						alarmSound = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					}
				}
				notification.sound = alarmSound;

				// Pre-increment, so the first ID is the random start plus 1. Past
				// Integer.MAX_VALUE it wraps to negative values, which notify still accepts.
				mNM.notify(++notifId, notification);
				// Marking the task with state 2 stops getTodoToAddToNotifBar from returning it
				// again, otherwise the same task would be posted on every poll.
				todoDbDS.setTaskToNotifBar(todoNotif.getTodoId(), 2);

			}
			nextTime = 1;

		} else {
			nextTime = 0;
		}

		// Cleared so the field holds no row between polls.
		todo = null;

		return nextTime;

	}

	public class LocalBinder extends Binder {
		ServiceCommunicator getService() {
			return ServiceCommunicator.this;
		}
	}

}
