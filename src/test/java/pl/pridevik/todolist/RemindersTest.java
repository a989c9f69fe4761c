package pl.pridevik.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.pridevik.todolist.Screens.idle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import pl.pridevik.todolist.Activity.ToDoNotifActivity;
import pl.pridevik.todolist.DataBaseObj.TodoListDB;
import pl.pridevik.todolist.DataSource.ToDoListDataSource;
import pl.pridevik.todolist.Service.ServiceCommunicator;

/** The alarm's notification, the background service, boot and crash restart. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * Minute precision, since a reminder is stored as a date and an HH:mm time, so the comparisons
	 * ignore seconds.
	 */
	private static final SimpleDateFormat MINUTES = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Application app;
	private ToDoListDataSource ds;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ds = new ToDoListDataSource(app);
		ds.open();
	}

	@After
	public void tearDown() {
		ds.close();
	}

	/** A task with a pending reminder, minutes from now (negative: already due). */
	private long reminder(String description, int minutes) throws Exception {
		long id = ds.insertTodo(description, 0);
		TodoListDB task = ds.getTodo(id);
		// The long literal keeps the product long; -30 minutes gives 1,800,000 ms before now.
		String at = MINUTES.format(new Date(System.currentTimeMillis() + minutes * 60000L));
		// The formatted "yyyy-MM-dd HH:mm" string splits at the space: characters 0 to 9 give the
		// date, and those from 11 on give the time.
		task.setTodoPrzypData(new SimpleDateFormat("yyyy-MM-dd").parse(at.substring(0, 10)));
		task.setTodoPrzypCzas(new SimpleDateFormat("HH:mm").parse(at.substring(11)));
		// State 1 marks a reminder as waiting to be posted; posting it sets 2, as assertPostedFor
		// checks.
		task.setTodoDodanoNotif(1);
		ds.updateTodo(task);
		return id;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void assertPostedFor(Notification n, long task, String description) {
		assertEquals("ToDo List - Reminder", shadowOf(n).getContentTitle().toString());
		assertEquals(description, shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ToDoNotifActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(task, open.getLongExtra("taskId", 0));
		assertEquals(2, ds.getTodo(task).getTodoDodanoNotif());
	}

	@Test
	public void theAlarmPostsTheEarliestDueReminderOnce() throws Exception {
		// The reminder due later is inserted first, so the alarm has to choose by time: the one at
		// -30 minutes goes out before the one at -5.
		long later = reminder("Call Anna", -5);
		long first = reminder("Buy milk", -30);
		app.sendBroadcast(new Intent("pl.pridevik.todolist.broadcast.ALARM"));
		idle();
		assertEquals(1, notifications().size());
		assertPostedFor(notifications().get(0), first, "Buy milk");
		assertEquals(1, ds.getTodo(later).getTodoDodanoNotif());

		app.sendBroadcast(new Intent("pl.pridevik.todolist.broadcast.ALARM"));
		idle();
		assertEquals(2, notifications().size());
		Notification second = notifications().get(0);
		// The order of posted notifications is not relied on, so the later reminder's notification
		// is picked by its text.
		assertPostedFor("Call Anna".equals(shadowOf(second).getContentText().toString()) ? second : notifications().get(1), later, "Call Anna");
	}

	@Test
	public void aReminderNotYetDuePostsNothingAndStaysPending() throws Exception {
		long task = reminder("Dentist", 60);
		app.sendBroadcast(new Intent("pl.pridevik.todolist.broadcast.ALARM"));
		idle();
		assertTrue(notifications().isEmpty());
		assertEquals(1, ds.getTodo(task).getTodoDodanoNotif());
	}

	@Test
	public void nextReminderIsTheEarliestPendingOneThatIsNotDone() throws Exception {
		assertNull(ds.getTodoToAddToNotifBar());
		long soon = reminder("soon", 10);
		// The done task, the one already posted (state 2) and the one passed through
		// updateNotifTime with 0 are all passed over, though each is due earlier than "next".
		ds.setDone(reminder("done", -60));
		ds.setTaskToNotifBar(reminder("posted", -50), 2);
		ds.updateNotifTime(reminder("cancelled", -40), 0);
		long next = reminder("next", -20);
		TodoListDB pending = ds.getTodoToAddToNotifBar();
		assertEquals(next, pending.getTodoId());
		assertEquals(MINUTES.format(new Date(System.currentTimeMillis() - 20 * 60000L)), MINUTES.format(pending.getTodoPrzypData()));

		ds.setTaskToNotifBar(next, 2);
		assertEquals(soon, ds.getTodoToAddToNotifBar().getTodoId());
		// updateNotifTime moves the reminder to now plus the given milliseconds, here one hour, as
		// the next assertion reads back.
		ds.updateNotifTime(soon, 3600000);
		assertEquals(MINUTES.format(new Date(System.currentTimeMillis() + 3600000)), MINUTES.format(ds.getTodoToAddToNotifBar().getTodoPrzypData()));
	}

	/** Starts the service as the system does (a sticky restart gives no intent), polling every 100 ms. */
	private ServiceController<ServiceCommunicator> startService(Intent intent) {
		// The service's period field is cut to 100 ms so that its polling repeats quickly;
		// onStartCommand is then called directly with start id 1.
		ServiceController<ServiceCommunicator> controller = Robolectric.buildService(ServiceCommunicator.class).create();
		ReflectionHelpers.setField(controller.get(), "period", 100L);
		controller.get().onStartCommand(intent, 0, 1);
		return controller;
	}

	private void awaitStopSelf(ServiceCommunicator service) throws InterruptedException {
		// The service works off the test thread, so this waits up to 100 times 50 ms, 5 s, for
		// stopSelf.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theServicePostsDueRemindersAndStopsItselfWhenNoneIsPending() throws Exception {
		long task = reminder("Water plants", -1);
		ServiceController<ServiceCommunicator> service = startService(new Intent(app, ServiceCommunicator.class));
		awaitStopSelf(service.get());
		assertEquals(1, notifications().size());
		assertPostedFor(notifications().get(0), task, "Water plants");
		service.destroy();
		// Destroying the service must release its wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aServiceRestartedWithNoIntentStopsItselfAndOneDestroyedWhilePendingReleasesItsWakeLock() throws Exception {
		// A null intent, as on a sticky restart, must still end in stopSelf.
		ServiceController<ServiceCommunicator> restarted = startService(null);
		awaitStopSelf(restarted.get());
		restarted.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A reminder an hour away keeps the service polling with its wake lock held; destroying
		// the service releases the lock without stopSelf having been called.
		reminder("Dentist", 60);
		ServiceController<ServiceCommunicator> running = startService(new Intent(app, ServiceCommunicator.class));
		Thread.sleep(300);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		running.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(running.get()).isStoppedBySelf());
	}

	@Test
	public void bootStartsTheServiceAndSchedulesThePendingReminder() throws Exception {
		// Boot must start the service and set an RTC_WAKEUP alarm at the pending reminder's time,
		// whose intent carries the ALARM action.
		long task = reminder("Pay rent", 90);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(ServiceCommunicator.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(ds.getTodo(task).getTodoId(), task);
		assertEquals(ds.getTodoToAddToNotifBar().getTodoPrzypData().getTime(), alarm.triggerAtTime);
		assertEquals("pl.pridevik.todolist.broadcast.ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void anUncaughtExceptionOnAnyThreadRestartsTheServiceAndIsPassedOn() throws Exception {
		// The default handler is process-wide, so it is saved here and put back in finally for the
		// tests that follow.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		try {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable crash) {
					passedOn.add(crash);
				}
			});
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// restartService installs its handler over the recording one; a crash on another
			// thread must then stop and start ServiceCommunicator and still reach the recording
			// handler.
			new HandeMainException(activity, ServiceCommunicator.class).restartService();
			Thread crashing = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("crash");
				}
			});
			crashing.start();
			crashing.join();
			assertEquals(ServiceCommunicator.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			assertEquals(ServiceCommunicator.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertFalse(crashing.isAlive());
			assertEquals("crash", passedOn.get(0).getMessage());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
