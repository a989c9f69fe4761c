/*
 * Builds a two-tab screen that hosts the task list and the group list as child activities, and
 * keeps the selected tab's indicator highlighted. onCreate creates both tabs and registers this
 * activity as the tab-change listener. It then paints every indicator with the deselected color
 * and the current one with the highlight color, and starts ServiceCommunicator unless it is
 * already running. onTabChanged repeats the same repaint, so the highlight follows the selection.
 * The tabHost field is set in onCreate and read by onTabChanged.
 */
package pl.pridevik.todolist.Activity;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;

import pl.pridevik.todolist.R;
import pl.pridevik.todolist.Service.ServiceCommunicator;

public class MainAppActivity extends TabActivity 
implements TabHost.OnTabChangeListener{
		
	TabHost tabHost;
	private Resources res;
	public void sending(){
		
	}
	
	  /**
	   * Scans the running services that ActivityManager reports; Integer.MAX_VALUE lifts the cap
	   * on how many are returned. It matches by fully qualified class name, so the string must
	   * equal ServiceCommunicator's package and class name, or the check never matches.
	   */
	  private boolean isMySMSServiceRunning() {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			        if ("pl.pridevik.todolist.Service.ServiceCommunicator".equals(service.service.getClassName())) {
			            return true;
			        }
			    }
		    return false;
		}
	  
	  private void startSMSService(){	
			// Sends the start intent only when the scan found no running instance.
			if(!isMySMSServiceRunning())
		    {
		    	//uruchamiamy nasz serwis
		    	
		    	Intent serviceCommunicator = new Intent(this, ServiceCommunicator.class);
		    	startService(serviceCommunicator);
		    }
		}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabs);
        res=getResources();
        tabHost = getTabHost();
        TabHost.TabSpec taskspec = tabHost.newTabSpec("Tasks");
        taskspec.setIndicator(String.format(res.getString(R.string.tabTask)),
                              getResources().getDrawable(R.drawable.ic_tabtask));
        Intent taskIntent = new Intent(this, ToDoSubTaskActivity.class);
        Bundle bundle = new  Bundle();
        bundle.putLong("todoId", -1);
        taskIntent.putExtras(bundle);
        taskspec.setContent(taskIntent);

        TabHost.TabSpec groupspec = tabHost.newTabSpec("Groups");
        groupspec.setIndicator(String.format(res.getString(R.string.tabGroup)),
                          getResources().getDrawable(R.drawable.ic_tabgroup));
        Intent groupIntent = new Intent(this, ToDoListActivity.class);
        groupspec.setContent(groupIntent);
        
        // Adding all TabSpec to TabHost
        tabHost.addTab(taskspec); // Adding Task tab
        tabHost.addTab(groupspec); // Adding Group tab
        
        // Later tab switches run onTabChanged; the first paint is done by hand in the loop below.
        tabHost.setOnTabChangedListener(this);
        
        // Resets every indicator to the deselected color first, so after the next statement only
        // the current tab is highlighted.
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) { 
        	tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000")); //deselected 
        } 
    	
       	tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#EE9A00"));
       	// Runs last, after the tabs exist; the helper skips the start when the service is already
       	// running.
       	startSMSService();
    }
	
	@Override
	public void onTabChanged(String tabId) {
		// Same two-step repaint as in onCreate: clear all indicators, then highlight the current
		// tab. The tabId argument is not used; getCurrentTab() picks the tab to highlight.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) { 
        	tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000")); //deselected 
        } 
    	
       	tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#EE9A00"));
	}
	
	
}
