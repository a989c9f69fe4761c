// Host stand-in: lets the real ActivityGroup code run under Robolectric.
package host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ShadowActivity {
}
