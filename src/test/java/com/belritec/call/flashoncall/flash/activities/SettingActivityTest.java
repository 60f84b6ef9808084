/*
 * Opens SettingActivity on a reset store and checks four things: all five switches start checked,
 * clicking each one writes false through the shared listener, a value set in the store shows on a
 * newly built activity, and the manage-apps row starts ManageAppActivity.
 */
package com.belritec.call.flashoncall.flash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.TestSupport;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void reset() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void switchesShowAndWriteTheStoreAndTheRowOpensTheAppPicker() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // After the reset, this is the same instance the activity fetched in onCreate.
        PrefsStore prefs = PrefsStore.getInstance(settings);
        int[] ids = {R.id.setting_call, R.id.setting_sms, R.id.setting_normal, R.id.setting_silent,
                R.id.setting_vibrate};
        for (int id : ids) {
            Switch view = (Switch) settings.findViewById(id);
            // Every switch is checked on a fresh store. performClick flips each one, which runs
            // the listener and writes false.
            assertTrue(view.isChecked());
            view.performClick();
        }
        assertFalse(prefs.isCallEnabled());
        assertFalse(prefs.isSmsEnabled());
        assertFalse(prefs.isNormalEnabled());
        assertFalse(prefs.isSilentEnabled());
        assertFalse(prefs.isVibrateEnabled());

        prefs.setSmsEnabled(true);
        // A second activity reads the store again, so SMS shows checked and call stays unchecked
        // after the clicks above.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) settings.findViewById(R.id.setting_sms)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.setting_call)).isChecked());

        settings.findViewById(R.id.setting_manage_apps).performClick();
        assertEquals(ManageAppActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
