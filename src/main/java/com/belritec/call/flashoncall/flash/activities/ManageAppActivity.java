/*
 * Lets the user pick launcher apps from a list and stores the picks as a JSON array of AppEntry
 * under "apps_list" in the "data1" preferences. onCreate sets up the list and starts LoadAppsTask.
 * On a background thread, the task drops saved entries whose package is gone and rewrites the
 * stored list. It then publishes each launcher activity as an AppListItem, which addAppItem marks
 * and places on the UI thread with selected items kept ahead of unselected ones. Tapping a row
 * toggles it and rebuilds savedApps and the stored JSON from appItems.
 */
package com.belritec.call.flashoncall.flash.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.flash.adapter.AppListAdapter;
import com.belritec.call.flashoncall.flash.model.AppEntry;
import com.belritec.call.flashoncall.flash.model.AppListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManageAppActivity extends AppCompatActivity {

    /**
     * Backs the adapter and is read by position in the click handler, so its order is the
     * on-screen order.
     */
    private ArrayList<AppListItem> appItems = new ArrayList<>();
    /**
     * Holds the current selection; the task replaces it with the decoded stored list, and each tap
     * rebuilds it.
     */
    private ArrayList<AppEntry> savedApps = new ArrayList<>();
    private AppListAdapter adapter;
    /**
     * Static so the inner task can read it; onCreate assigns it before the task starts.
     */
    private static SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private TextView countView;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.manage_app_title_container_up:
                    finish();
                    break;
                case R.id.manage_app_active_container:
                    openNotificationSettings();
                    break;
            }
        }
    };

    /**
     * The result depends only on whether getPackageInfo throws NameNotFoundException; the
     * GET_ACTIVITIES flag does not change it.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the selection size, or empty text for zero: three picks show "3" and none shows
     * nothing.
     */
    private void updateCount() {
        if (countView != null && savedApps != null) {
            countView.setText(savedApps.size() > 0 ? String.valueOf(savedApps.size()) : "");
        }
    }

    /**
     * Falls back to the accessibility settings screen if the notification-listener settings screen
     * cannot be started.
     */
    private void openNotificationSettings() {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent, 0);
        }
    }

    @Override 
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);
        sharedPrefs = getSharedPreferences("data1", Context.MODE_PRIVATE);
        // One editor is shared by the click handler and the task, and both write the same key.
        editor = sharedPrefs.edit();
        findViewById(R.id.manage_app_title_container_up).setOnClickListener(clickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(clickListener);
        countView = (TextView) findViewById(R.id.tvCount);
        TextView activeTextTitle = (TextView) findViewById(R.id.manage_app_active_text_title);
        TextView activeTextStatus = (TextView) findViewById(R.id.manage_app_active_text_status);
        ListView listView = (ListView) findViewById(R.id.manage_app_listview);
        this.adapter = new AppListAdapter(this,0, appItems);
        listView.setAdapter(this.adapter);
        // Started after the adapter is attached, so items published by the task land in the list
        // it displays.
        new LoadAppsTask(this).execute(new Void[0]);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {
                // idx indexes appItems directly, which works because the adapter wraps this same
                // list.
                if (appItems.get(idx).isSelected()) {
                    appItems.get(idx).setSelected(false);
                } else {
                    appItems.get(idx).setSelected(true);
                }
                adapter.notifyDataSetChanged();

                // savedApps is rebuilt from every selected row rather than patched, so its order
                // follows the list order.
                savedApps.clear();
                for (AppListItem appListItem : appItems) {
                    if (appListItem.isSelected()) {
                        savedApps.add(appListItem.toEntry());
                    }
                }
                updateCount();
                // An empty selection stores null rather than an empty array, which the loader
                // treats as nothing saved.
                if (savedApps.isEmpty()) {
                    editor.putString("apps_list", null);
                } else {
                    editor.putString("apps_list", new Gson().toJson(savedApps));
                }
                editor.apply();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadAppsTask extends AsyncTask<Object, AppListItem, Void> {

        final ManageAppActivity activity;

        private LoadAppsTask(ManageAppActivity activity) {
            this.activity = activity;
        }

        protected Void loadInstalledApps( Void... unused) {
            // When nothing is stored, pruning is skipped and only the app list is built.
            String appsList = sharedPrefs.getString("apps_list", null);
            if (appsList != null) {
                activity.savedApps = new Gson()
                        .fromJson(appsList, new TypeToken<ArrayList<AppEntry>>(){}.getType());
                // The loop walks a copy because entries are removed from savedApps inside it, and
                // removing from the list being iterated would throw
                // ConcurrentModificationException.
                ArrayList<AppEntry> savedAppsCopy = new ArrayList<>();
                savedAppsCopy.addAll(activity.savedApps);
                Iterator<AppEntry> it = savedAppsCopy.iterator();
                while (it.hasNext()) {
                    AppEntry savedApp = it.next();
                    // Drop saved entries whose package is no longer installed
                    if (!isPackageInstalled(savedApp.getAppName())) {
                        activity.savedApps.remove(savedApp);
                    }
                }
                if (activity.savedApps.isEmpty()) {
                    activity.editor.putString("apps_list", null);
                } else {
                    activity.editor.putString("apps_list", new Gson().toJson(activity.savedApps));
                }
                // commit blocks until the write finishes; this runs on the background thread.
                activity.editor.commit();
            }
            // Matches every activity answering MAIN with LAUNCHER, so an app with two launcher
            // activities yields two items.
            final PackageManager pm = getApplicationContext().getPackageManager();
            final Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> packages = pm.queryIntentActivities(main, 0);
            AppListItem item;
            activity.appItems.clear();
            for (ResolveInfo resolveInfo : packages) {
                item = new AppListItem();
                // The label goes into the package-name field and the package name into the
                // app-name field; the installed check above reads the app-name field as a package
                // name, which matches this.
                item.setPackageName(resolveInfo.loadLabel(pm).toString());
                item.setIcon(resolveInfo.loadIcon(pm));
                item.setAppName(resolveInfo.activityInfo.packageName);
                // Hands each item to the UI thread one at a time through onProgressUpdate.
                publishProgress(item);
            }
            return null;
        }

        void handlePostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(AppListItem... progress) {
            addAppItem(progress);
        }

        @Override
        protected void onPostExecute(Void  result) {
            handlePostExecute(result);
        }

        // Selected apps are inserted before the first unselected one, others are appended
        void addAppItem(AppListItem... values) {
            // Example: with appItems [A selected, B selected, C unselected], a newly selected D
            // goes in at index 2, before C. With [A selected, B selected], the loop ends with i
            // equal to 2 and D is appended.
            int i = 0;
            super.onProgressUpdate(values);
            AppListItem appItem = values[0];
            // Runs per item because savedApps was already replaced by the task before publishing
            // began.
            updateCount();
            // Membership uses AppEntry equality between the stored entries and toEntry of the new
            // item.
            if (savedApps.contains(appItem.toEntry())) {
                appItem.setSelected(true);
                ArrayList<AppListItem> tmpAppItems;
                if (appItems.isEmpty()) {
                    appItems.add(0, appItem);
                } else {
                    tmpAppItems = new ArrayList<>();
                    // The scan reads a copy and stops right after inserting, so the copy and
                    // appItems agree on every index up to i.
                    tmpAppItems.addAll(appItems);
                    while (i < tmpAppItems.size()) {
                        if (!tmpAppItems.get(i).isSelected()) {
                            appItems.add(i, appItem);
                            break;
                        }
                        i++;
                    }
                    if (i == tmpAppItems.size()) {
                        appItems.add(appItem);
                    }
                }
            } else {
                appItems.add(appItem);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Object... inputObj) {
            // execute was given a Void[] that becomes the varargs array itself, so its runtime
            // type is Void[] and the cast succeeds.
            return loadInstalledApps((Void[]) inputObj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
