/*
 * Runs the app's main screen: a four-page ViewPager2 driven by the bottom navigation and the
 * options menu. Both of these route through navigateTo, which maps a menu item id to a pager page
 * or a dialog and records the back target in lastNavItemId. onCreate sets the theme and locale,
 * builds the navigation and pager, schedules background work and alarms, and starts a review flow.
 * It then branches on the saved version code into the normal start, the first-run intro, or the
 * post-update release notes and permission request. A snackbar warns when no trigger is set up, at
 * most once per stored day; onStop clears that day marker.
 */
package net.welvivan.shifttracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import androidx.fragment.app.Fragment;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.ui.main.SnackbarTextClickListener;
import app.ui.main.NavItemSelectedListener;
import app.ui.SnackbarDismissListener;
import app.ui.PageChangeListener;
import app.ui.main.ReviewCompleteListener;
import app.ui.main.PermissionSettingsListener;
import app.ui.ShareClickListener;
import app.ui.DialogDismissListener;
import app.ui.main.MonthLabelClickListener;
import app.ui.main.NextMonthClickListener;
import app.ui.main.PreviousMonthClickListener;
import app.ui.main.SaveClickListener;
import app.trigger.AlarmScheduler;
import app.util.PreferenceUtils;
import app.ui.dialogs.AdsManager;
import app.ui.dialogs.AppUtils;
import app.ui.main.dialogs.BackupInfo;
import app.ui.dialogs.LocaleManager;
import app.ui.dialogs.PermissionHelper;
import app.ui.dialogs.DismissClickListener;
import app.ui.dialogs.RestoreClickListener;
import app.ui.dialogs.BackupClickListener;
import app.ui.dialogs.CloseClickListener;
import app.shift.store.ShiftDatabaseHelper;
import app.ui2.OptHelpFragment;
import app.ui2.HowToStartFragment;
import app.ui2.HistoryFragment;
import app.ui2.MoreTabFragment;
import app.ui2.StatsFragment;
import app.ui2.TodayFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import net.welvivan.shifttracking.alarm.WorkManagerTrigger;
import net.welvivan.shifttracking.intro.IntroActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Text to be shown on dialog about changes of this version, in Turkish.
     */
    public String releaseNotesTurkish = "- Çeşitli iyileştirme ve düzeltmeler yapıldı.";
    /**
     * Text to be shown on dialog about changes of this version, in English.
     */
    public String releaseNotesEnglish = "- Various improvements and fixes have been made.";

    public static final int initialPage = 0;

    // Current activity
    public final Activity activity = this;

    /**
     * ID of the navigation menu item to return to on back press.
     * 0 means there is none and the activity is finished.
     */
    public int lastNavItemId;

    // Bottom Navigation Bar nav
    public BottomNavigationView bottomNav = null;
    /**
     * Shows the four tabs; page indices 0 to 3 match the tab cases in navigateTo and the positions
     * in MainPagerAdapter.createFragment.
     */
    public ViewPager2 pager;
    public MainPagerAdapter pagerAdapter;

    static {
        // compat vector drawable support
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping the base context here makes resources resolve in the chosen language before any
        // layout is inflated.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Tab selections in navigateTo store Today as the back target and Today itself stores 0. So if
     * the navigation listener routes selections to navigateTo, back from another tab returns to
     * Today and a second back finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // if last navigation menu item exists, show it
        // otherwise finish the activity
        if (lastNavItemId > 0)
            bottomNav.setSelectedItemId(lastNavItemId);
        else {
            super.finish();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the inflated
        // views pick it up.
        this.setTheme(R.style.AppTheme);

        // If restoring saved fragment state throws Fragment.InstantiationException, onCreate runs
        // again with a null bundle, so the activity starts fresh instead of crashing. The lint
        // suppression above covers the super call sitting inside this try.
        try {
            super.onCreate(savedInstanceState);
        } catch (Fragment.InstantiationException ignored) {
            super.onCreate(null);
        }

        // Applied again on the base context after super.onCreate, on top of the wrapping done in
        // attachBaseContext.
        LocaleManager.setLocale(getBaseContext());

        setContentView(R.layout.activity_main);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Zero elevation removes the shadow line between the action bar and the content.
            actionBar.setElevation(0.0F);
        }

        setTitle(R.string.app_name);

        //--------------------------- BottomNavBar
        //--------------------------- All tabs are created in here. So don't re-create tabs on resume().
        bottomNav = findViewById(R.id.navigation);
        // inflateMenu adds to whatever items are already present, so the menu is cleared first to
        // avoid duplicate tabs.
        bottomNav.getMenu().clear();
        bottomNav.inflateMenu(R.menu.navigation);
        bottomNav.setOnNavigationItemSelectedListener(new NavItemSelectedListener(this));

        pager = findViewById(R.id.viewpager);

        pager.registerOnPageChangeCallback(new PageChangeListener(this));

        // The adapter is bound to this activity's fragment manager and lifecycle, so the tab
        // fragments live and are restored with it; the context argument is not kept by the
        // adapter.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getLifecycle(), activity);

        pager.setAdapter(pagerAdapter);

        // Background and alarm scheduling runs on every onCreate, not only on first launch.
        WorkManagerTrigger.scheduleWifiConnected(this);

        //--------------------------- Trigger Task Scheduling
        AlarmScheduler alarmScheduler = new AlarmScheduler();
        alarmScheduler.scheduleTodayBaseAlarm(this, false);
        alarmScheduler.scheduleNextBaseAlarms(this);

        AdsManager.initialize(this);

        AdsManager.setFrequency(4);

        //--------------------------- In App Review comes here
        Context context = getApplicationContext();
        // Falls back to the activity itself if no application context is available.
        if (context == null)
            context = this;
        ReviewManager reviewManager = ReviewManagerFactory.create(context);
        // A review flow is requested on every creation; what happens with the result is left to
        // ReviewCompleteListener.
        reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(reviewManager, this));

        //--------------------------- Check if first run
        // Get saved version code; 124 is the current one
        SharedPreferences prefs = getSharedPreferences("versions", MODE_PRIVATE);
        // -1 means no code was ever saved, so this is a first run. 124 is the current build. A
        // smaller value means an update. A saved value above 124 matches neither inner branch, so
        // no tab is selected and only the code is rewritten.
        int savedVersionCode = prefs.getInt("version_code", -1);

        if (124 == savedVersionCode) {
            // Normal opening.

            // prerequisites
            AppUtils.getInstance().checkPrerequisites(this);

            // show today
            int selectedItemId = R.id.navigation_today;
            navigateTo(selectedItemId);

            // show trigger settings alert, possibly
            boolean triggerSettingsEnabled = true;

            if (activity != null) {
                ShiftDatabaseHelper shiftDatabaseHelper = new ShiftDatabaseHelper(activity);
                // Settings count as enabled only when a preference is on and at least one trigger
                // of that type is stored. Example: trigger_wifi on with no type "1" triggers falls
                // through to the GPS check, and trigger_gps on with one type "2" trigger gives
                // true, so no alert is shown.
                boolean triggerWifi = PreferenceUtils.getBoolean(activity, "trigger_wifi", false)
                        && (shiftDatabaseHelper.getTriggers("1").size() > 0);

                // if wifi trigger is not set, check the gps trigger
                if (!triggerWifi)
                    triggerSettingsEnabled = PreferenceUtils.getBoolean(activity, "trigger_gps", false)
                            && (shiftDatabaseHelper.getTriggers("2").size() > 0);
            }

            if (!triggerSettingsEnabled) {
                // Inform the user about trigger settings not set, once a day
                String triggersAlert = activity.getSharedPreferences("st_private_variables", MODE_PRIVATE)
                        .getString("triggers_alert_today", "");
                // The stored day is written before the snackbar is built, so a second creation on
                // the same day skips the alert, unless onStop has cleared the marker in between.
                String todayStr = AppUtils.getInstance().getTodayString();
                if (!todayStr.equals(triggersAlert)) {
                    activity.getSharedPreferences("st_private_variables", MODE_PRIVATE).edit()
                            .putString("triggers_alert_today", todayStr).apply();

                    // Find a parent for the snackbar
                    View view = findViewById(R.id.container);
                    // The container view is only the starting point from which Snackbar finds its
                    // host layout.
                    CharSequence text = view.getResources().getText(R.string.trigger_settings_not_setted);
                    // Walk up from the container to find the snackbar parent. A CoordinatorLayout
                    // is taken at once. The content FrameLayout ends the walk. Any other
                    // FrameLayout is kept as a fallback while the walk goes on, so the outermost
                    // one found wins.
                    // Reached only if no CoordinatorLayout or FrameLayout sits above the
                    // container. This throws out of onCreate.
                    // indefinite duration
                    Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);

                    // Dismiss action
                    SnackbarDismissListener dismissListener = new SnackbarDismissListener(snackbar);
                    // The action only dismisses the snackbar, which otherwise stays up because its
                    // duration is indefinite.
                    snackbar.setAction(R.string.trigger_settings_dismiss, dismissListener);

                    // The background is tinted with the colorDelete resource.
                    ColorStateList colorStateList = ColorStateList.valueOf(activity.getResources().getColor(R.color.colorDelete));
                    snackbar.setBackgroundTintList(colorStateList);

                    // Anchor the snackbar to the bottom navigation
                    View anchor = bottomNav;
                    // Anchoring keeps the snackbar above the bottom navigation instead of covering
                    // it.
                    snackbar.setAnchorView(anchor);

                    // snackbar_text is the Material snackbar's own message view; tapping the
                    // message hands control to SnackbarTextClickListener, and the lookup is
                    // guarded in case that view is absent.
                    TextView snack_alert_content = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    if (snack_alert_content != null) {
                        snack_alert_content.setOnClickListener(new SnackbarTextClickListener(MainActivity.this, snackbar));
                    }

                    // Show the snackbar
                    bottomNav.post(snackbar::show);
                }
            }
        } else {
            if (savedVersionCode == -1) {
                // Opening for the first time: show the intro
                Intent introIntent = new Intent(activity, IntroActivity.class);
                // The intro is started on top, and navigation below still runs, so the More tab is
                // showing when the intro closes.
                startActivity(introIntent);

                // Navigate to Options screen, Today is the back target
                int selectedItemId = R.id.navigation_more;
                lastNavItemId = R.id.navigation_today; // Set last accessed menu manually
                navigateTo(selectedItemId);

            } else if (124 > savedVersionCode) {
                // Updated from a previous version

                // Show Release Notes Dialog
                showReleaseNotes("2.50");

                // Request all permissions possible for the app
                String[] PERMISSIONS = {
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                };
                Activity activity = MainActivity.this.activity;

                // If SDK under 23, then no need to deal with permission requests
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ArrayList<String> permissionsToBeAsked = new ArrayList<>();
                    // Each permission not yet granted is collected, except RECEIVE_BOOT_COMPLETED,
                    // which is never put in the request. Example: if only ACCESS_FINE_LOCATION and
                    // INTERNET are missing, a two-entry array is requested.
                    for (String permission : PERMISSIONS) {
                        boolean has = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                        if (!has) {
                            if (!permission.equals(Manifest.permission.RECEIVE_BOOT_COMPLETED))
                                permissionsToBeAsked.add(permission);

                        }
                    }
                    if (permissionsToBeAsked.size() > 0) {
                        // The answer arrives in onRequestPermissionsResult, which handles it
                        // without checking the request code.
                        ActivityCompat.requestPermissions(activity, permissionsToBeAsked.toArray(new String[0]), 1001);
                    }
                }

                // Navigate to Today
                int selectedItemId = R.id.navigation_today;
                navigateTo(selectedItemId);
            }

            // Save current version code
            SharedPreferences.Editor editor = prefs.edit();
            // Saved after both the first-run and update branches, so the intro and the release
            // notes appear only once per version; apply writes asynchronously.
            editor.putInt("version_code", 124).apply();
        }
    }

    // Options menu handling
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setOptionalIconsVisible is restricted MenuBuilder API, hence the lint suppression; it
        // makes icons show next to overflow menu items.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // request a backup of possible changes
        BackupManager bm = new BackupManager(MainActivity.this.getApplicationContext());
        // Asks the backup service to schedule a backup of this app's data on every destroy.
        bm.dataChanged();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options menu items go through the same switch as the bottom tabs; option ids reach the
        // dialog cases there.
        navigateTo(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. Example: for a request of location then Wi-Fi state,
        // granting location and denying Wi-Fi counts as granted. An empty result array, or a
        // denied first entry, shows the dialog even if later entries were granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // permission was granted
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Triggers are started only when location was part of this request, since the check is
            // on the requested names, not on which one was granted.
            if (Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AppUtils.getInstance().startTriggers(activity, false, false);
            }
        } else {
            // The user denied the permission
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.activity);
            String title = MainActivity.this.getResources().getString(R.string.permission_not_given_title);
            builder.setTitle(title);
            String message = MainActivity.this.getResources().getString(R.string.permission_not_given_message);
            builder.setMessage(message);
            String positive = MainActivity.this.getResources().getString(R.string.permissions_give);
            builder.setPositiveButton(positive, new PermissionSettingsListener(MainActivity.this));
            String negative = MainActivity.this.getResources().getString(R.string.close);
            // A null listener just closes the dialog.
            builder.setNegativeButton(negative, null);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the stored day lets the trigger snackbar appear again on the next onCreate,
        // even within the same day, if triggers are still not set up.
        activity.getSharedPreferences("st_private_variables", MODE_PRIVATE).edit()
                .putString("triggers_alert_today", "").apply();
    }

    @SuppressLint("NonConstantResourceId")
    public void navigateTo(int selectedItemId) {
        // Called for every id, including 1000 and ids that match no case below.
        AdsManager.onNavigation(this);

        // Item 1000 does not navigate, it only sets Today as the back target
        if (selectedItemId == 1000) {
            lastNavItemId = R.id.navigation_today;
            return;
        }

        // Tab ids set the back target: Today sets 0 so back finishes, and the other tabs set
        // Today. Option ids leave lastNavItemId unchanged, so back after a dialog goes to whatever
        // target was recorded before.
        switch (selectedItemId) {
            case R.id.navigation_today:
                lastNavItemId = 0;
                pager.setCurrentItem(0);
                break;
            case R.id.navigation_history:
                lastNavItemId = R.id.navigation_today;
                pager.setCurrentItem(1);
                break;
            case R.id.navigation_stats:
                lastNavItemId = R.id.navigation_today;
                pager.setCurrentItem(2);
                break;
            case R.id.navigation_more:
                lastNavItemId = R.id.navigation_today;
                pager.setCurrentItem(3);
                break;

            case R.id.option_start:
                HowToStartFragment obj = new HowToStartFragment();
                // The tag names the dialog fragment in the fragment manager.
                obj.show(getSupportFragmentManager(), "opt_how_to_start");
                break;
            case R.id.option_auto_start:
                // Both the auto-start settings screen and the PermissionHelper auto-start request
                // are triggered, one after the other.
                AppUtils.getInstance().openAutoStartSettings(activity, true);

                new PermissionHelper().requestAutoStart(MainActivity.this, true);
                break;
            case R.id.option_help:
                OptHelpFragment obj2 = new OptHelpFragment();
                obj2.show(getSupportFragmentManager(), "opt_help");
                break;
            case R.id.option_backup:
                // make sure to create the database
                ShiftDatabaseHelper shiftDatabaseHelper = new ShiftDatabaseHelper(activity);
                // The same database helper created above is passed to the backup listener, which
                // performs the backup when the positive button is pressed.
                BackupInfo backupInfo = new BackupInfo(activity);
                String lastDateStr = activity.getString(R.string.no_backup_before);
                // With a backup file present, the dialog shows its last-modified time and file
                // name; otherwise it shows the no_backup_before text.
                if (backupInfo.backupFile.exists())
                    lastDateStr = AppUtils.getInstance().formatDate(new Date(backupInfo.backupFile.lastModified()))
                            + "\n\n"
                            + backupInfo.activity.getString(R.string.backup_file)
                            + ": "
                            + backupInfo.backupFile.getName();
                //
                AlertDialog.Builder builder = new AlertDialog.Builder(backupInfo.activity);
                String title = backupInfo.activity.getString(R.string.backup);
                builder.setTitle(title);
                String message = backupInfo.activity.getString(R.string.backup_exp)
                        + "\n\n"
                        + backupInfo.activity.getString(R.string.last_backup_date) + ": " + lastDateStr;
                builder.setMessage(message);
                String positive = backupInfo.activity.getString(R.string.backup);
                builder.setPositiveButton(positive, new BackupClickListener(backupInfo, shiftDatabaseHelper));
                String negative = backupInfo.activity.getString(R.string.cancel);
                builder.setNegativeButton(negative, CloseClickListener.INSTANCE);
                builder.show();
                break;
            case R.id.option_restore:
                // make sure to create the database
                shiftDatabaseHelper = new ShiftDatabaseHelper(activity);
                //
                backupInfo = new BackupInfo(activity);
                // Restore is offered only when a backup file exists; otherwise a toast says no
                // backup was made.
                if (backupInfo.backupFile.exists()) {
                    Date date = new Date(backupInfo.backupFile.lastModified());
                    String stringDate = AppUtils.getInstance().formatDate(date);
                    //
                    builder = new AlertDialog.Builder(backupInfo.activity);
                    title = backupInfo.activity.getString(R.string.restore);
                    builder.setTitle(title);
                    message = backupInfo.activity.getString(R.string.restore_exp)
                            + "\n\n"
                            + backupInfo.activity.getString(R.string.last_backup_date) + ": " + stringDate;
                    builder.setMessage(message);
                    positive = backupInfo.activity.getString(R.string.restore);
                    builder.setPositiveButton(positive, new RestoreClickListener(backupInfo, shiftDatabaseHelper));
                    negative = backupInfo.activity.getString(R.string.cancel);
                    builder.setNegativeButton(negative, DismissClickListener.INSTANCE);
                    builder.show();
                } else
                    Toast.makeText(backupInfo.activity, backupInfo.activity.getString(R.string.no_backup_before), Toast.LENGTH_LONG).show();
                break;
            // Both export ids open the same export dialog.
            case R.id.option_export_:
            case R.id.option_export:
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_export);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The dialog's current window attributes are copied and then widened to full
                // width. They are applied after show, once the window is set up, so the width is
                // not replaced by the dialog's defaults.
                if (dialog.getWindow() != null) {
                    lp.copyFrom(dialog.getWindow().getAttributes());
                }
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                dialog.show();

                dialog.getWindow().setAttributes(lp);

                CheckBox checkBoxIncludeNotes = dialog.findViewById(R.id.checkbox_include_notes);
                RadioGroup radioGroupFileType = dialog.findViewById(R.id.radio_file_type);

                // The label and every listener get this same Calendar instance from AppUtils, so
                // they all work on one shared month object.
                Calendar date = AppUtils.getInstance().currentMonth;
                final TextView textViewDate = dialog.findViewById(R.id.textview_date);
                // The label shows the abbreviated month name and four-digit year of that Calendar.
                textViewDate.setText(DateFormat.format("MMM yyyy", date.getTime()).toString());
                textViewDate.setOnClickListener(new MonthLabelClickListener(this, date, textViewDate));
                dialog.findViewById(R.id.textview_date_next).setOnClickListener(new NextMonthClickListener(date, textViewDate));
                dialog.findViewById(R.id.textview_date_prev).setOnClickListener(new PreviousMonthClickListener(date, textViewDate));
                dialog.findViewById(R.id.button_save).setOnClickListener(new SaveClickListener(this, date, radioGroupFileType, checkBoxIncludeNotes, dialog));
                dialog.findViewById(R.id.button_share).setOnClickListener(new ShareClickListener(this, date, radioGroupFileType, checkBoxIncludeNotes, dialog));
                dialog.findViewById(R.id.cancel_dialog).setOnClickListener(new DialogDismissListener(dialog));

                PermissionHelper permissionHelper = new PermissionHelper();
                // Missing permissions are requested if either storage permission is absent; the
                // dialog is already showing either way.
                if (!(permissionHelper.hasPermission(MainActivity.this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && permissionHelper.hasPermission(MainActivity.this.activity, Manifest.permission.READ_EXTERNAL_STORAGE)))
                    permissionHelper.requestMissingPermissions(MainActivity.this.activity);
                break;
            case R.id.option_release_notes:
                showReleaseNotes("2.50");

                break;
        }
    }

    /**
     * The Turkish title puts the version first and the English one puts it last. Example: "2.50"
     * with language "tr" gives "2.50 Sürümündeki Yenilikler"; any other language gives "What is
     * new in 2.50" and the English notes.
     */
    public void showReleaseNotes(String version) {
        String language = LocaleManager.getLanguage(activity);
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        String title = (("tr".equals(language)) ? "" : "What is new in ") + version + (("tr".equals(language)) ? " Sürümündeki Yenilikler" : "");
        dialog.setTitle(title);
        String message = (("tr".equals(language)) ? releaseNotesTurkish : releaseNotesEnglish);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.close, null);
        dialog.setIcon(R.drawable.logo);
        dialog.show();
    }

    /**
     * Pages are created on demand and their state is saved and restored by FragmentStateAdapter.
     */
    public static class MainPagerAdapter extends FragmentStateAdapter {
        public MainPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, Context context) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public int getItemCount() {
            // Fixed at four pages, matching the four tab cases in navigateTo.
            return 4;
        }

        @Override
        public Fragment createFragment(int position) {
            Log.d("HYST", "createFragment " + position);
            // Position 0 and any position outside 1 to 3 yield the Today page.
            switch (position) {
                case 1:
                    return new HistoryFragment();
                case 2:
                    return new StatsFragment();
                case 3:
                    return new MoreTabFragment();
                case 0:
                default:
                    return new TodayFragment();
            }
        }
    }
}
