/*
 * Launches the app's launcher activity the way the system would, from the intent the package
 * manager resolves for the app's package. It lays out the window at the display size, draws it
 * into a bitmap and writes it as a PNG under `target`. It then prints every visible non-empty
 * text. Native graphics mode is set so that `draw` renders real pixels into the bitmap.
 */
package pl.pridevik.todolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as Android would, from the manifest's launcher intent, saves the
 * screen to target/AppStart.png and prints the texts shown. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is known only from the resolved intent, so it is loaded by name;
		// `asSubclass` fails if that class is not an `Activity`.
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out with exact specs at the display size makes the decor view fill
		// the bitmap created with the same width and height.
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The file is written relative to the working directory, so the `target` directory must
		// already exist there.
		try (FileOutputStream out = new FileOutputStream(new File("target/AppStart.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screen saved to target/AppStart.png");
		printTexts(screen);
	}

	/**
	 * Walks the view tree depth first, printing each non-empty `TextView` text. A view that is not
	 * shown is skipped together with all its children.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
