// Host stand-in: lets the real TabHost code run under Robolectric, whose own TabHost shadow only
// records tabs.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
