/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered here does nothing.
 */
package pl.pridevik.todolist.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
