package pl.pridevik.todolist;

import android.app.Activity;
import android.content.Intent;

public class HandeMainException {
	private Activity contextApp;
	private Class<?> cls;
	
	public HandeMainException(Activity context, Class<?> cls) {
		this.contextApp = context;
		this.cls = cls;
	}
	
	public void restartService() {
		
		// Wraps the process-wide handler: the service is restarted, then the crash is passed on to
		// the handler set before, which ends the process.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

		      @Override
		      public void uncaughtException(Thread thread,
		                                    Throwable throwable) {
		    	  Intent startServiceIntent = new Intent(contextApp, cls);
		    	  contextApp.stopService(startServiceIntent);
		    	  // Stop then start forces a fresh service instance of cls on any uncaught
		    	  // exception.
		    	  contextApp.startService(startServiceIntent);
		    	  if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
		      }
		    });
	}
	
}
