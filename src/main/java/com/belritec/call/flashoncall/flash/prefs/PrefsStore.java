/*
 * Keeps the settings in the shared-preferences file "data1" through one lazily created instance.
 * Getters return stored values or defaults: flashing on for calls, SMS and every ringer mode, 500
 * ms on and off, 3 repeats, battery threshold 0, DND off. Setters write through one shared editor
 * and commit each change at once. The app list is kept as a JSON string.
 */
package com.belritec.call.flashoncall.flash.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.belritec.call.flashoncall.flash.model.AppEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PrefsStore {

    private static PrefsStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    @SuppressLint({"CommitPrefEdits", "WrongConstant"})
    private PrefsStore(Context context) {
        // MODE_MULTI_PROCESS asks for the file to be re-read when other processes change it.
        prefs = context.getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);

        // One editor serves every setter; each setter commits right away, so no change waits for
        // another.
        editor = prefs.edit();
    }

    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            // The first Context passed opens the file; contexts passed in later calls are not
            // used.
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public ArrayList<AppEntry> getAppsList() {
        ArrayList<AppEntry> appsList = new ArrayList<>();
        // The TypeToken keeps the AppEntry element type, so Gson builds AppEntry objects rather
        // than generic maps.
        Type type = new TypeToken<ArrayList<AppEntry>>(){}.getType();
        String jsonData = prefs.getString("apps_list", null);
        // A missing key gives a new empty list.
        return jsonData != null ? new Gson().fromJson(jsonData, type) : appsList;
    }

    public void setCallEnabled(boolean setCallEnabled) {
        editor.putBoolean("call", setCallEnabled);
        editor.commit();
    }

    public int getBatteryThreshold() {
        // The receivers compare battery level with a strict greater-than, so this default of 0
        // lets any reading above 0 pass.
        return prefs.getInt("battery", 0);
    }

    public void setNormalEnabled(boolean setNormalEnabled) {
        editor.putBoolean("nomal", setNormalEnabled);
        editor.commit();
    }

    public int getCallOffDuration() {
        return prefs.getInt("call_off", 500);
    }

    public void setSmsEnabled(boolean setSmsEnabled) {
        editor.putBoolean("sms", setSmsEnabled);
        editor.commit();
    }

    public int getCallOnDuration() {
        return prefs.getInt("call_on", 500);
    }

    public void setSilentEnabled(boolean setSilentEnabled) {
        editor.putBoolean("silent", setSilentEnabled);
        editor.commit();
    }

    /**
     * Read as HHMM, the same form currentTime() returns. Start and stop both default to 0, which
     * matches the single minute 00:00.
     */
    public int getDndStart() {
        return prefs.getInt("dnd_start", 0);
    }

    public void setVibrateEnabled(boolean setVibrateEnabled) {
        editor.putBoolean("vibrate", setVibrateEnabled);
        editor.commit();
    }

    public int getDndStop() {
        return prefs.getInt("dnd_stop", 0);
    }

    public int getSmsOffDuration() {
        return prefs.getInt("sms_off", 500);
    }

    public int getSmsOnDuration() {
        return prefs.getInt("sms_on", 500);
    }

    public int getRepeatTimes() {
        return prefs.getInt("times", 3);
    }

    public boolean isCallEnabled() {
        return prefs.getBoolean("call",true);
    }

    public boolean isDndEnabled() {
        return prefs.getBoolean("dnd", false);
    }

    public boolean isBelriTecEnabled() {
        return prefs.getBoolean("flash_alert", true);
    }

    public boolean isNormalEnabled() {
        return prefs.getBoolean("nomal", true);
    }

    public boolean isSmsEnabled() {
        return prefs.getBoolean("sms", true);
    }

    public boolean isSilentEnabled() {
        return prefs.getBoolean("silent", true);
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean("vibrate", true);
    }


}
