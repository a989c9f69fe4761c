// Host stand-in: lets the real TabActivity code run under Robolectric.
package host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivity {
}
