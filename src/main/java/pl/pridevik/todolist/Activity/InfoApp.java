package pl.pridevik.todolist.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import pl.pridevik.todolist.R;

/**
 * Shows the application's name and version; the button closes the screen.
 */
public class InfoApp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		findViewById(R.id.btnCancelInfo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing returns to the screen that started this one; no result is set.
				finish();
			}
		});
	}
}
