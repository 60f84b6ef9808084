/*
 * Shows five stored flags as switches and writes each switch change back to the PrefsStore
 * instance that onCreate fetches before any switch is bound. One listener serves all five switches
 * and picks the setter by the view's id, so the ids passed to bindSwitch and the case labels must
 * stay in step; a switch whose id has no case writes nothing. The manage-apps row only starts
 * ManageAppActivity.
 */
package com.belritec.call.flashoncall.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;

/**
 * Switches for call flash, SMS flash and each ringer mode, shown from and written to PrefsStore,
 * and the row that opens ManageAppActivity.
 */
public class SettingActivity extends AppCompatActivity {

    private PrefsStore prefs;

    /**
     * Shared by every switch. It writes through prefs, so it must not fire before onCreate has
     * assigned that field.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.setting_call:
                    prefs.setCallEnabled(isChecked);
                    break;
                case R.id.setting_sms:
                    prefs.setSmsEnabled(isChecked);
                    break;
                case R.id.setting_normal:
                    prefs.setNormalEnabled(isChecked);
                    break;
                case R.id.setting_silent:
                    prefs.setSilentEnabled(isChecked);
                    break;
                case R.id.setting_vibrate:
                    prefs.setVibrateEnabled(isChecked);
                    break;
            }
        }
    };

    /**
     * The stored value is shown before the listener is set, so showing it writes nothing.
     */
    private void bindSwitch(int id, boolean checked) {
        // The cast throws ClassCastException if the layout's view for this id is not a Switch.
        Switch view = (Switch) findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come before the bindSwitch calls, which read the store and attach the listener that
        // writes to it.
        prefs = PrefsStore.getInstance(this);
        bindSwitch(R.id.setting_call, prefs.isCallEnabled());
        bindSwitch(R.id.setting_sms, prefs.isSmsEnabled());
        bindSwitch(R.id.setting_normal, prefs.isNormalEnabled());
        bindSwitch(R.id.setting_silent, prefs.isSilentEnabled());
        bindSwitch(R.id.setting_vibrate, prefs.isVibrateEnabled());
        findViewById(R.id.setting_manage_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ManageAppActivity.class));
            }
        });
    }
}
