// Host stand-in: lets the real TabHost.TabSpec code run under Robolectric.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
