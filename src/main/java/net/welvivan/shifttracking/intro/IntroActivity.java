/*
 * Runs a first-run intro slideshow in a ViewPager, with a row of dots marking the current page and
 * skip/next controls, and asks for runtime permissions from some pages. onCreate picks the page
 * layouts by API level, then hooks up the adapter and the page listener and draws the dots for the
 * first page. Every page change goes through updateDots, which redraws the dots and wires the
 * permission buttons on pages 2 and 3. Skip and next on the last page both mark the first run as
 * done through AppUtils and close the activity. Permission answers come back in
 * onRequestPermissionsResult, which starts the triggers once fine location is granted.
 */
package net.welvivan.shifttracking.intro;

import android.Manifest;
import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialogs.AppUtils;
import app.ui.dialogs.TimePickerDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.ShiftTrackingApp;

public class IntroActivity extends AppCompatActivity
{
    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    /**
     * Rebuilt from scratch on every updateDots call, one dot per entry in layoutIds.
     */
    public TextView[] dotViews;
    public TextView skipButton;
    public TextView nextButton;
    public Context context;
    /**
     * Page layouts in display order; the adapter, the dots and the next button all take their page
     * count from this array's length.
     */
    public int[] layoutIds;
    public IntroPageAdapter pagerAdapter;
    public boolean permissionRequested = false;

    /**
     * Index of the page the dots mark before any page change has been reported.
     */
    public static final int INITIAL_INDEX = 0;

    /**
     * Sets up the intro window, initialize
     * buttons, handlers and update the overall activity
     * visuals.
     * @param savedInstanceState
     */
    @SuppressLint("MissingSuperCall")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // If restoring saved fragments throws, onCreate runs again with no saved state, so the
        // activity starts fresh instead of crashing.
        try
        {
            super.onCreate(savedInstanceState);
        }
        catch(Fragment.InstantiationException ex)
        {
            super.onCreate(null);
        }

        setContentView(R.layout.activity_intro);

        // Kept as a field so the anonymous listeners and the dot code can reach resources and
        // AppUtils.
        context = this;

        // The background location page is only shown from Android 10 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            layoutIds = new int[] { R.layout.intro_1,
                    R.layout.intro_2,
                    R.layout.intro_3,
                    R.layout.intro_4,
                    R.layout.intro_5
            };
        else
            layoutIds = new int[] {R.layout.intro_1,
                    R.layout.intro_2,
                    R.layout.intro_3,
                    R.layout.intro_5
            };

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutBars);
        skipButton = findViewById(R.id.skip);
        nextButton = findViewById(R.id.next);


        pagerAdapter = new IntroPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        // pageChangeListener is a field initializer, so it already exists when onCreate reaches
        // this line.
        viewPager.addOnPageChangeListener(pageChangeListener);

        // onPageSelected is not called for the page shown at start, so the first dots are drawn
        // here.
        updateDots(INITIAL_INDEX);
    }

    /**
     * Skip button handler, request permissions and
     * finish.
     * @param v The button
     */
    public void skip(View v)
    {
        // Once RECEIVE_BOOT_COMPLETED is filtered out below, ACCESS_FINE_LOCATION is first in any
        // request built here, which onRequestPermissionsResult relies on when it reads
        // grantResults[0].
        String[] appPermissions = {Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            //Manage permissions programatically
            List<String> allNeededPermissions = new ArrayList<>();
            // Only permissions not yet granted go into the request; if everything is granted, no
            // dialog is shown.
            for (String perm : appPermissions) {
                boolean hasPermission = (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);

                // RECEIVE_BOOT_COMPLETED is checked but never added to this request.
                if (!hasPermission && !perm.equals(Manifest.permission.RECEIVE_BOOT_COMPLETED))
                    allNeededPermissions.add(perm);
            }

            if (allNeededPermissions.size() > 0) //If nothing needs granting we can skip requesting it
            {
                //request all needed permissions
                ActivityCompat.requestPermissions(this, allNeededPermissions.toArray(new String[0]), 1001);
            }
        }

        // requestPermissions does not wait for an answer, so the first-run flag is cleared and the
        // activity finishes straight after the request is made.
        AppUtils.getInstance().setFirstRun(context, false);

        finish();
    }

    /**
     * Next button handler, go to next intro window.
     * @param v The button
     */
    public void next(View v)
    {
        // Index of the page after the current one; with five layouts, pressing next on page 4
        // gives 5, which is not below 5, so the intro ends.
        int current = viewPager.getCurrentItem() + 1;

        if (current < layoutIds.length)
        {
            viewPager.setCurrentItem(current);
            updateDots(current);
        }
        else
        {
            // Same ending as skip, but with no permission request.
            AppUtils.getInstance().setFirstRun(context, false);
            finish();
        }
    }

    /**
     * Opens a time picker for a tapped time field; the view passed in must be a TextView, because
     * of the cast below.
     */
    public void chooseTimeDialog(View v)
    {
        TextView clickedTimeBox = (TextView)v;

        // The field's current text becomes the picker's starting time and its content description
        // becomes the dialog title.
        String initialTime = clickedTimeBox.getText().toString();
        String dialogTitle = clickedTimeBox.getContentDescription().toString();

        DialogFragment newFragment =
                new TimePickerDialogFragment(context, dialogTitle,
                        initialTime, new TimePickerDialog.OnTimeSetListener() {

                    /**
                     * @param timePicker The picker the time was chosen in.
                     */
                    @Override
                    public void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
                        // The chosen time is written back into the same field that was tapped,
                        // formatted by AppUtils.
                        clickedTimeBox.setText(AppUtils.indicateTimeFormat(hourOfDay, minute));
                    }
                });

        newFragment.show(getSupportFragmentManager(), "TimePicker");
    }

    /**
     * Redraws the page dots and wires the permission buttons on the page that was just shown;
     * currentPage must be below layoutIds.length.
     */
    public final void updateDots(int currentPage)
    {
        // Dots indicator
        dotViews = new TextView[layoutIds.length];
        // Old dots are removed first so the row never holds more than one dot per page.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dotViews.length; i++)
        {
            dotViews[i] = new TextView(this);
            dotViews[i].setTextSize(50);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotsLayout.addView(dotViews[i]);
            dotViews[i].setTextColor(context.getResources().getColor(R.color.colorIntroDot));
            dotViews[i].setPadding(10, 0, 10, 0);

        }

        // Only the current page's dot gets the active color; the rest keep the plain dot color set
        // in the loop.
        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(context.getResources().getColor(R.color.colorIntroDotActive));

        // Special events for each page
        if (currentPage == 2) // Location permission page
        {
            // findViewById on the activity also searches pages the adapter has inflated into the
            // pager, and gives null if the page is not inflated.
            final View view = findViewById(R.id.fab_permissions_give);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissionsIntroSlider();
                    }
                });
            }
        }

        // On Android 10 and up, index 3 is intro_4, the background location page; below that,
        // index 3 is the last page and is not wired here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && currentPage == 3)
        {
            final View view = findViewById(R.id.fab_permission_background_location_give);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestBackgroundLocationPermission();
                }
            });
        }
    }

    /**
     * The request code is not checked, so answers to the requests in skip,
     * requestBackgroundLocationPermission and requestPermissionsIntroSlider all end up here.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, so triggers start only when the first permission asked
        // for was granted and fine location was in that request; if fine location was already
        // granted, it is not in the request and this branch is skipped.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            if (Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION))
                AppUtils.getInstance().startTriggers(this, false, true);
        }
    }

    /**
     * Tied to the background location page; nothing is requested if the app already reports the
     * background permission.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void requestBackgroundLocationPermission()
    {
        if (!((ShiftTrackingApp)getApplication()).checkHasBackgroundPermission())
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    ShiftTrackingApp.PENDING_REQUEST_CODE);

            // After request has been answered in App flow, App Utils will have
            // requested ACCESS_BACKGROUND_LOCATION automatically
        }
    }

    /**
     * Tied to the location page; lists each permission not yet granted and asks for all of them in
     * one dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void requestPermissionsIntroSlider()
    {
        // ACCESS_FINE_LOCATION is checked first so that, when it is missing, it sits at index 0,
        // where onRequestPermissionsResult reads it.
        ArrayList<String> allNeededPermissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Each missing permission is recorded with AppUtils before the request goes out.
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.ACCESS_FINE_LOCATION);
            allNeededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            allNeededPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.RECEIVE_BOOT_COMPLETED);
            allNeededPermissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.ACCESS_WIFI_STATE);
            allNeededPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.CHANGE_WIFI_STATE);
            allNeededPermissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.INTERNET);
            allNeededPermissions.add(Manifest.permission.INTERNET);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            allNeededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            allNeededPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.getInstance().addToGrantsFailsafe(this, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            allNeededPermissions.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }

        // If every permission is already granted, no request is made and the failsafe flag below
        // stays as it was.
        if (allNeededPermissions.size() > 0)
        {
            ActivityCompat.requestPermissions(this, allNeededPermissions.toArray(new String[allNeededPermissions.size()]),
                    ShiftTrackingApp.PENDING_REQUEST_CODE);

            // Set after the request call, which returns without waiting for the user's answer.
            AppUtils.getInstance().setFailsafeForReceivedGrants(true);

            // After request has been answered in App flow, App Utils will have
            // requested ACCESS_BACKGROUND_LOCATION automatically
        }
    }

    /**
     * ViewPager change listener.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position)
        {
            // Runs for swipes too, not only the next button, so the dots and page hooks stay in
            // step however the page changes.
            updateDots(position);

            // Change hyperlink text
            if (position == layoutIds.length - 1)
            {
                // On the last page the next button reads as start and skip is hidden, since next
                // will close the intro from here.
                nextButton.setText(getString(R.string.start_activity));
                skipButton.setVisibility(View.GONE);
            }
            else
            {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        // Scroll progress is not used; only the final page selection matters.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageScrollStateChanged(int arg0) { }
    };

    /**
     * Paging adapter familiar from <code>ViewPager</code> usage.
     */
    public class IntroPageAdapter extends PagerAdapter
    {
        /**
         * Inflates one page from layoutIds and returns the View itself as the page key.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(layoutIds[position], container, false);
            // Inflated with attachToRoot set to false and then added by hand, so the view is added
            // to the container once.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount()
        {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object obj)
        {
            // Works because instantiateItem returns the page view itself as its key.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The key passed in is the view that instantiateItem added, so removing it frees that
            // page.
            View view = (View) object;
            container.removeView(view);
        }
    }
}
