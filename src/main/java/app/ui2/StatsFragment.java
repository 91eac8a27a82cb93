/*
 * Shows work statistics for one calendar month: refreshStats loads that month's shifts and sums
 * worked, missing and extra time. It weights missing and extra time by per-day-type multipliers
 * read from preferences, and derives overtime pay and wage figures from further preferences.
 * onAttach or onViewCreated sets context, and onViewCreated sets rootView, the shift loader, the
 * holiday checker and calendar, all of which refreshStats reads, so refreshStats must not run
 * before onViewCreated. It runs at the end of onViewCreated and again on every onResume, and the
 * month label and the next and previous buttons get listeners that are handed this fragment. The
 * holiday value text is filled by a task posted to loadHandler rather than computed inline.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.shift.store.Shift;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;

/**
 *
 * Stats fragment.
 *
 */
public class StatsFragment extends androidx.fragment.app.Fragment {


  /**
   * Root of the inflated layout, kept in onViewCreated; each refresh looks every label up on it
   * again.
   */
  public View rootView;
  /**
   * Stays null until the first refresh posts the holiday load; later refreshes post again only
   * while the holiday value label is empty.
   */
  public Handler loadHandler = null;

  /**
   * Set as the click listener of the salary or overtime pay label when the matching preference is
   * missing or not above zero.
   */
  public final View.OnClickListener rateClickListener = new NavigateToMoreListener(this);

  public app.shift.store.ShiftDatabaseHelper shiftLoader;
  public app.ui.dialogs.HolidayProvider holidayChecker;
  public Context context;
  /**
   * Any instant inside the month to display; month start and end are derived from it, and
   * refreshStats does nothing while it is null.
   */
  public Calendar calendar;
  public TextView dateLabel;

  /**
   *  Calculate average time from working hours array.
   *
   * @param input  space delimited string of time array as string.
   * @return hh:mm as string representation.
   */

  public static String averageTime(String input) {
    // Splitting on a single space leaves empty tokens where spaces repeat, and the loop skips
    // them.
    String[] arr = input.split(" ");
    long t = 0;
    int div = 0;

    for (String s : arr) {
      // Null, empty and "-" entries are placeholders and don't count toward the average.
      if ((s == null) || "-".equals(s) || "".equals(s))
        continue;
      try {
        String[] p = s.split(":");
        // Each "h:m" token becomes minutes since midnight, and any further ":" part is ignored; a
        // token with no ":" or with non-numeric parts throws, is caught, and is left out of both
        // the sum and the count.
        t += Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        div++;
      } catch (Exception ignored) {
      }
    }

    // With no parseable token the result is an empty string rather than a time.
    if(div<1)
    return "";
    
    // Integer division truncates, e.g. "08:30 09:01" gives (510 + 541) / 2 = 525 minutes, shown as
    // "08:45"; hours are not wrapped, so an average of 1500 minutes prints "25:00".
    t /= div;

    return String.format(Locale.getDefault(), "%02d:%02d", t/60, t%60);
  }

  public final void refreshStats() {
  // Refresh is skipped until onViewCreated has set calendar.
  if (this.calendar != null) {

            dateLabel.setText(DateFormat.format("MMM yyyy", this.calendar.getTime()));

    // Get the shifts
    ArrayList<Shift> shifts = shiftLoader.getShifts(app.ui.dialogs.AppUtils.getInstance().getMonthStart(this.calendar), app.ui.dialogs.AppUtils.getInstance().getMonthEnd(this.calendar));

  TextView workSumLabel = rootView.findViewById(R.id.work_sum_value);
    TextView workAvgLabel = rootView.findViewById(R.id.work_avg_value);
    TextView workStartLabel = rootView.findViewById(R.id.work_start_value);
    TextView workEndLabel = rootView.findViewById(R.id.work_end_value);
    TextView salaryLabel = rootView.findViewById(R.id.salary_value);
    TextView dailyWagesLabel = rootView.findViewById(R.id.daily_wages_value);
    TextView hourlyWagesLabel = rootView.findViewById(R.id.hourly_wages_value);
    TextView overtimeHoursLabel = rootView.findViewById(R.id.overtime_hours_value);
    TextView overtimeHoursMultipliedLabel = rootView.findViewById(R.id.overtime_hours_multiplied_value);
    TextView missingHoursLabel = rootView.findViewById(R.id.missing_hours_value);
    TextView missingHoursMultipliedLabel = rootView.findViewById(R.id.missing_hours_multiplied_value);
    TextView overtimePayLabel = rootView.findViewById(R.id.overtime_pay_value);
    TextView overtimeHoursTotalLabel = rootView.findViewById(R.id.overtime_hours_remaining_value);
    TextView overtimeHoursPayTotalLabel = rootView.findViewById(R.id.overtime_pay_total_value);
    TextView nationalHolidaysLabel = rootView.findViewById(R.id.holidays);

    // Every value label is reset to "-" first, so a month without shifts, or one whose shifts add
    // up to no worked time, shows no figures left over from the previously displayed month.
    workSumLabel.setText("-");
    workAvgLabel.setText("-");
    workStartLabel.setText("-");
    workEndLabel.setText("-");
    salaryLabel.setText("-");
    dailyWagesLabel.setText("-");
    hourlyWagesLabel.setText("-");
    overtimeHoursLabel.setText("-");
    overtimeHoursMultipliedLabel.setText("-");
    missingHoursLabel.setText("-");
    missingHoursMultipliedLabel.setText("-");
    overtimePayLabel.setText("-");
    overtimeHoursTotalLabel.setText("-");
    overtimeHoursPayTotalLabel.setText("-");

    // The count comes from the AppUtils singleton at refresh time and is shown in brackets after
    // the heading.
    String txtCountHolidays = " ("+app.ui.dialogs.AppUtils.getInstance().holidayCount+")";
    nationalHolidaysLabel.setText(context.getResources().getString(R.string.national_holidays) + txtCountHolidays);
    TextView nationalHolidaysValueLabel = rootView.findViewById(R.id.holidays_value);

    // A Handler created with no arguments uses the calling thread's Looper, so HolidayLoadTask
    // runs only after this refresh returns; the loading text fills the gap.
    if (this.loadHandler == null || nationalHolidaysValueLabel.getText().length()<=0) {
      nationalHolidaysValueLabel.setText(context.getString(R.string.loading));
      this.loadHandler = new Handler();
      this.loadHandler.post(new app.ui2.HolidayLoadTask(this, nationalHolidaysValueLabel));
    }

    // All remaining figures need at least one shift; otherwise they stay "-".
    if (shifts.size() >= 1){

      // time multipliers
      float missingHoursMultiplierWeekdays;
      float missingHoursMultiplierSaturday;
      float missingHoursMultiplierSunday;
      float missingHoursMultiplierHoliday;
      float overtimeHoursMultiplierWeekdays;
      float overtimeHoursMultiplierSaturday;
      float overtimeHoursMultiplierSunday;
      float overtimeHoursMultiplierHoliday;
      // Each multiplier defaults to 1, so an unset or non-numeric preference leaves that kind of
      // time unweighted.
      missingHoursMultiplierWeekdays = 1f;
      missingHoursMultiplierSaturday = 1f;
      missingHoursMultiplierSunday = 1f;
      missingHoursMultiplierHoliday = 1f;
      overtimeHoursMultiplierWeekdays = 1f;
      overtimeHoursMultiplierSaturday = 1f;
      overtimeHoursMultiplierSunday = 1f;
      overtimeHoursMultiplierHoliday = 1f;

      // parse
      try {
        // Each preference is parsed in its own try, so one bad value resets only its own
        // multiplier; parseFloat throws NullPointerException for a null string and
        // NumberFormatException for text that isn't a number.
        missingHoursMultiplierWeekdays = Float.parseFloat(PreferenceUtils.getString(context, "missing_hours_multiplier_weekdays"));
      } catch (Exception ignored) {
      }

      try {
        missingHoursMultiplierSaturday = Float.parseFloat(PreferenceUtils.getString(context, "missing_hours_multiplier_saturday"));
      } catch (Exception ignored) {
      }

      try {
        missingHoursMultiplierSunday = Float.parseFloat(PreferenceUtils.getString(context, "missing_hours_multiplier_sunday"));
      } catch (Exception ignored) {
      }

      try {
        missingHoursMultiplierHoliday = Float.parseFloat(PreferenceUtils.getString(context, "missing_hours_multiplier_holidays"));
      } catch (Exception ignored) {
      }

      try {
        overtimeHoursMultiplierWeekdays = Float.parseFloat(PreferenceUtils.getString(context, "overtime_hours_multiplier_weekdays"));
      } catch (Exception ignored) {
      }

      try {
        overtimeHoursMultiplierSaturday = Float.parseFloat(PreferenceUtils.getString(context, "overtime_hours_multiplier_saturday"));
      } catch (Exception ignored) {
      }

      try {
        overtimeHoursMultiplierSunday = Float.parseFloat(PreferenceUtils.getString(context, "overtime_hours_multiplier_sunday"));
      } catch (Exception ignored) {
      }

      try {
        overtimeHoursMultiplierHoliday = Float.parseFloat(PreferenceUtils.getString(context, "overtime_hours_multiplier_holidays"));
      } catch (Exception ignored) {
      }

      // Running totals of the Shift time values; the weighted ones add float products, which
      // compound assignment truncates back to long.
      long sumAll = 0L;
      long sumAllMultipliedMissingHours = 0L;
      long sumAllMissingHours = 0L;
      long sumAllMultipliedOvertimeHours = 0L;
      long sumAllOvertimeHours = 0L;
      long sumWeekdaysMissingHours = 0L;
      long sumWeekdaysOvertimeHours = 0L;
      long sumSaturdaysMissingHours = 0L;
      long sumSaturdaysOvertimeHours = 0L;
      long sumSundaysMissingHours = 0L;
      long sumSundaysOvertimeHours = 0L;
      long sumHolidaysOvertimeHours = 0L;
      Long missing;
      Long overtime;
      long overtimeRemaining;
      float overtimeHourlyPay;
      float overtimeTotalPay;

      // Start and end times are gathered as space-separated strings in the format averageTime
      // expects.
      StringBuilder startTimeList = new StringBuilder();
      StringBuilder endTimeList = new StringBuilder();

      for (Shift s : shifts) {
        sumAll += s.workedMillis;
        startTimeList.append(s.workStart).append(" ");
        endTimeList.append(s.workEnd).append(" ");

        missing = s.getMissingMillis();
        overtime = s.getExtraMillis();
        sumAllMissingHours += missing;
        sumAllOvertimeHours += overtime;
        // The holiday check comes first, so a holiday on any day of the week takes the holiday
        // branch; otherwise an index below 6 counts as a weekday, exactly 6 as Saturday, and
        // anything else as Sunday.
        if (holidayChecker.isHoliday(s.date)) {
          Log.d("HYST","NationalHoliday "+s.getDisplayDate() + " shift.getWorkTimeLong() "+s.workedMillis);
          // On a holiday the whole worked time counts as weighted overtime, e.g. 8 hours with
          // multiplier 2 adds 16 hours, while its missing time enters only the unweighted missing
          // total and nothing weighted.
          sumAllMultipliedOvertimeHours += (1f*s.workedMillis) * overtimeHoursMultiplierHoliday;
          sumHolidaysOvertimeHours += s.workedMillis;
        } else if (s.index < 6) {
          sumAllMultipliedMissingHours += (missing*1f) * missingHoursMultiplierWeekdays;
          sumWeekdaysMissingHours += missing;

          sumAllMultipliedOvertimeHours += (overtime*1f) * overtimeHoursMultiplierWeekdays;
          sumWeekdaysOvertimeHours += overtime;
        }else if(s.index== 6) {
          sumAllMultipliedMissingHours += (missing*1f) * missingHoursMultiplierSaturday;
          sumSaturdaysMissingHours += missing;

          sumAllMultipliedOvertimeHours += overtime * overtimeHoursMultiplierSaturday;
          sumSaturdaysOvertimeHours += overtime;
        }else {
          sumAllMultipliedMissingHours += (missing*1f) * missingHoursMultiplierSunday;
          sumSundaysMissingHours += missing;

          sumAllMultipliedOvertimeHours += overtime * overtimeHoursMultiplierSunday;
          sumSundaysOvertimeHours += overtime;
        }
      }

      // Returns when the month's shifts sum to no worked time, leaving every value label at "-"
      // and setting no new click listeners.
      if (shifts.size() < 1 || sumAll < 1)
        return;

      // Weighted overtime minus weighted missing time, floored at zero: weighted overtime 300 and
      // missing 120 give 180, while 120 and 300 give 0.
      overtimeRemaining = sumAllMultipliedMissingHours < sumAllMultipliedOvertimeHours ? sumAllMultipliedOvertimeHours - sumAllMultipliedMissingHours : 0;

      // Integer average over all shifts, including ones with no worked time.
      long averageWorked = sumAll / shifts.size();

      workSumLabel.setText(app.ui.dialogs.AppUtils.getInstance().formatDuration(sumAll, "-", context));
      workAvgLabel.setText(app.ui.dialogs.AppUtils.getInstance().formatDuration(averageWorked, "-", context));
      // The trimmed lists feed averageTime, so these labels show the mean start and end clock
      // times, or empty text if none parse.
      workStartLabel.setText(averageTime(startTimeList.toString().trim()));
      workEndLabel.setText(averageTime(endTimeList.toString().trim()));
      overtimeHoursLabel.setText(app.ui.dialogs.AppUtils.getInstance().formatDuration(sumAllOvertimeHours, "-", context));
      missingHoursLabel.setText(app.ui.dialogs.AppUtils.getInstance().formatDuration(sumAllMissingHours, "-", context));
      overtimeHoursMultipliedLabel.setText(app.ui.dialogs.AppUtils.getInstance().formatDuration(sumAllMultipliedOvertimeHours, "-", context));
      missingHoursMultipliedLabel.setText(app.ui.dialogs.AppUtils.getInstance().formatDuration(sumAllMultipliedMissingHours, "-", context));
      overtimeHoursTotalLabel.setText(app.ui.dialogs.AppUtils.getInstance().formatDuration(overtimeRemaining, "-", context));


      // The missing-hours breakdown gets 0 as its holiday amount because holiday shifts never add
      // to the weighted missing total; the overtime breakdown gets the holiday sum.
      missingHoursMultipliedLabel.setOnClickListener(new app.ui2.MissingHoursClickListener(this,sumWeekdaysMissingHours,sumSaturdaysMissingHours,sumSundaysMissingHours,0L,missingHoursMultiplierWeekdays,missingHoursMultiplierSaturday,missingHoursMultiplierSunday,missingHoursMultiplierHoliday));
      overtimeHoursMultipliedLabel.setOnClickListener(new app.ui2.OvertimeHoursClickListener(this,sumWeekdaysOvertimeHours,sumSaturdaysOvertimeHours,sumSundaysOvertimeHours,sumHolidaysOvertimeHours,overtimeHoursMultiplierWeekdays,overtimeHoursMultiplierSaturday,overtimeHoursMultiplierSunday,overtimeHoursMultiplierHoliday));

      // A missing or non-numeric hourly overtime rate is treated as 0, which selects the prompt
      // branch below.
      try {
        overtimeHourlyPay = Float.parseFloat(PreferenceUtils.getString(context, "overtime_pay_hourly"));
      } catch (Exception ignored) {
        overtimeHourlyPay = 0f;
      }

      String overtimeHourlyPayLabel;
      String overtimeTotalPayLabel;

      if (overtimeHourlyPay > 0f) {
        overtimeHourlyPayLabel = app.ui.dialogs.AppUtils.getInstance().formatCurrency(overtimeHourlyPay);
        // Rate times remaining overtime divided by 60, e.g. rate 12 and overtimeRemaining 90 give
        // 18.
        overtimeTotalPay = overtimeHourlyPay * (long) overtimeRemaining / 60f;
        overtimeTotalPayLabel = app.ui.dialogs.AppUtils.getInstance().formatCurrency(overtimeTotalPay);
      } else {
        // Without a rate the pay label shows an input prompt and becomes clickable, and total pay
        // stays 0 for the wage figures.
        overtimeHourlyPayLabel = context.getResources().getString(R.string.overtime_pay_hourly_input);
        overtimeTotalPay = 0f;
        overtimePayLabel.setOnClickListener(this.rateClickListener);
        overtimeTotalPayLabel = "-";
      }

      overtimePayLabel.setText(overtimeHourlyPayLabel);
      overtimeHoursPayTotalLabel.setText(overtimeTotalPayLabel);

      float salary;

      try {
        salary = Float.parseFloat(PreferenceUtils.getString(context, "salary"));
      } catch (Exception ignored) {
        salary = 0f;
      }
      String salaryStr;
      String dailyWagesStr;
      String hourlyWagesStr;

      if (salary > 0f) {
        // daily share of the salary, based on the length of the current month
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The daily share divides by the length of the month the device clock is in, not the month
        // held in calendar, e.g. 3000 over a 30-day month is 100.
        float salaryDaily = salary / (float) cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Overtime pay is spread evenly over the month's shifts: 100 daily plus 60 over 4 shifts
        // gives 115.
        float dailyWages = salaryDaily + (overtimeTotalPay / (float) shifts.size());

        // setup result strings
        salaryStr = app.ui.dialogs.AppUtils.getInstance().formatCurrency(salary);
        dailyWagesStr = app.ui.dialogs.AppUtils.getInstance().formatCurrency(dailyWages);
        // Hourly wage is the daily wage divided by the average worked time per shift, scaled by
        // 60.
        hourlyWagesStr = app.ui.dialogs.AppUtils.getInstance().formatCurrency((dailyWages / (float) averageWorked) * 60f);
      } else {
        // Without a salary the salary label prompts for input and becomes clickable, while daily
        // and hourly wages stay "-".
        salaryStr = context.getResources().getString(R.string.salary_input);
        salaryLabel.setOnClickListener(this.rateClickListener);
        dailyWagesStr = "-";
        hourlyWagesStr = "-";
      }

      // update outputs
      salaryLabel.setText(salaryStr);
      dailyWagesLabel.setText(dailyWagesStr);
      hourlyWagesLabel.setText(hourlyWagesStr);
    }

  }
  }


  @Override
  public void onAttach(Context context) {
    // Stored here so onViewCreated and onResume have a context; both fall back to getActivity when
    // it is still null.
    this.context = context;
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment framework adds the returned view to container
    // itself.
    return inflater.inflate(R.layout.fragment_tab_stats, container, false);

  }
  @Override
  public void onDestroy() {


    super.onDestroy();
  }
  @Override
  public void onPause() {



    super.onPause();
  }

  @Override
  public void onResume() {


    super.onResume();
    // Falls back to the hosting activity; without any context neither the refresh nor
    // startTriggers runs.
    if (this.context == null)
    this.context = getActivity();

    if (this.context== null) return;

    // Runs after onViewCreated has set the fields, so returning to this screen recomputes the
    // displayed month.
    this.refreshStats();

    app.ui.dialogs.AppUtils.getInstance().startTriggers(this.context , false, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    if (this.context == null)
      this.context = getActivity();

    // rootView, shiftLoader, holidayChecker and calendar must all be set before the first
    // refreshStats, which reads them.
    this.rootView = view;
    this.shiftLoader = new app.shift.store.ShiftDatabaseHelper(context);
    this.holidayChecker = new app.ui.dialogs.HolidayProvider(context, app.ui.dialogs.AppUtils.getInstance().country);
    // The first month shown is the current one.
    this.calendar = Calendar.getInstance();

    dateLabel = this.rootView.findViewById(R.id.list_date_str);

    this.refreshStats();

    // install click listeners
    dateLabel.setOnClickListener(new app.ui2.MonthLabelClickListener(this));
    // The navigation listeners are installed after the first refresh and receive this fragment.
    this.rootView.findViewById(R.id.list_date_next).setOnClickListener(new app.ui2.NextMonthListener(this));
    this.rootView.findViewById(R.id.list_date_prev).setOnClickListener(new app.ui2.PreviousMonthClickListener(this));
  }

}
