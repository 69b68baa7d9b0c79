/*
 * Part of the host's stand-in (Robolectric runs the client): Robolectric's own ShadowTabActivity
 * answers getTabHost() with a new TabHost outside the window and without its tab content, so the
 * views a TabActivity inflates into getTabContentView() never reach its window (DownLoading finds
 * no listView). This shadow takes its place and lets Android's TabActivity.getTabHost() run, which
 * sets the framework's tab layout as the content view, as on a phone. robolectric.properties
 * names it for every test and the launcher.
 */
package standin;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class ShadowWindowedTabActivity extends ShadowActivityGroup {
}
