/*
 * Checks ManageAppActivity against a package manager that holds two extra launcher apps, MAIL and
 * CHAT, besides this app. Taps on list rows pick and unpick apps. The test reads the result three
 * ways: the count text, the apps_list JSON saved in the preferences file, and the checkbox
 * drawable on a freshly built row. It also covers the control that opens the listener settings or
 * falls back to accessibility settings, the up control, and a reopening after CHAT is uninstalled.
 */
package com.belritec.call.flashoncall.flash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.TestSupport;
import com.belritec.call.flashoncall.flash.model.AppListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageAppActivityTest {

    private static final String MAIL = "com.example.mail", CHAT = "com.example.chat";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
    private ManageAppActivity picker;
    private ListView list;

    @Before
    public void installApps() throws Exception {
        TestSupport.resetSingletons();
        // Each package gets a Main activity with a MAIN and LAUNCHER filter, which is what makes
        // it show up in a launcher query.
        for (String pkg : new String[]{MAIL, CHAT}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
    }

    /** Opens the picker and waits until it lists the launcher apps: this app and those above. */
    private void open(final int apps) throws Exception {
        // The list may fill after setup returns, so its count is polled, with the looper idled,
        // until it matches.
        picker = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        list = (ListView) picker.findViewById(R.id.manage_app_listview);
        TestSupport.until(() -> list.getAdapter().getCount() == apps);
    }

    private int positionOf(String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on getAppName, which for these rows holds the package name, as the
            // saved JSON check also shows. The result is -1 when no row matches.
            if (((AppListItem) list.getAdapter().getItem(i)).getAppName().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    private void tap(String pkg) {
        int position = positionOf(pkg);
        // Goes through the list's item-click listener, the same path a user's tap takes.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private String count() {
        return ((TextView) picker.findViewById(R.id.tvCount)).getText().toString();
    }

    @Test
    public void tapsPickAndUnpickAppsAndTheControlsOpenAndClose() throws Exception {
        open(3);
        tap(MAIL);
        assertEquals("1", count());
        assertTrue(data.getString("apps_list", "").contains("\"appName\":\"" + MAIL + "\""));
        // A row view built fresh from the adapter shows that the item's own state carries the
        // check, not only the clicked view.
        ImageView checkBox = (ImageView) list.getAdapter().getView(positionOf(MAIL), null, list)
                .findViewById(R.id.row_app_layout_iv_cb);
        assertEquals(R.drawable.ic_check_box_white_24dp,
                shadowOf(checkBox.getDrawable()).getCreatedFromResId());

        tap(MAIL);
        // With no picks the count is an empty string rather than 0, and apps_list is removed
        // rather than saved as an empty list.
        assertEquals("", count());
        assertNull(data.getString("apps_list", null));

        picker.findViewById(R.id.manage_app_active_container).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(picker).getNextStartedActivity().getAction());
        // A device without that screen gets the accessibility settings.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // After checkActivities(true), starting an intent that no activity resolves throws. The
        // settings activity added here resolves only the accessibility action.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Access");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter accessibility = new IntentFilter(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibility.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, accessibility);
        picker.findViewById(R.id.manage_app_active_container).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(picker).getNextStartedActivity().getAction());
        // The up control must finish the picker.
        picker.findViewById(R.id.manage_app_title_container_up).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void reopeningRestoresPicksWithoutUninstalledApps() throws Exception {
        open(3);
        tap(MAIL);
        tap(CHAT);
        assertEquals("2", count());
        // Removing CHAT's activity and its package takes it out of the launcher query on the next
        // open.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(CHAT, CHAT + ".Main"));
        shadowOf(app.getPackageManager()).removePackage(CHAT);

        // Two rows now: this app and MAIL. The saved pick comes back selected, and CHAT's pick is
        // dropped from both the count and the saved JSON.
        open(2);
        assertEquals(0, positionOf(MAIL));
        assertTrue(((AppListItem) list.getAdapter().getItem(0)).isSelected());
        assertEquals(-1, positionOf(CHAT));
        assertEquals("1", count());
        String saved = data.getString("apps_list", "");
        assertTrue(saved.contains(MAIL));
        assertFalse(saved.contains(CHAT));
    }
}
