/*
 * Handles the export dialog's confirm button. It checks write access to storage first. Without it,
 * it requests the ungranted permissions from its list and stops. With it, it loads the month's
 * shifts from ShiftDatabaseHelper and has TimeSheetExporter write the chosen format. It then
 * offers the file to other apps through a FileProvider content URI and a chooser. The radio group
 * picks the format, and the check box's state goes to every exporter.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.export.TimeSheetExporter;
import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

/**
 * Handles the share button click: requests missing permissions, or exports the month's shifts and shares the file.
 */
public final class ShareClickListener implements View.OnClickListener {
  /**
   * Any date in the month to export; it is only read here, and the object is shared with the
   * caller, so later changes show on the next click.
   */
  public final Calendar calendar;
  public final MainActivity activity;
  /**
   * Its checked id picks txt, csv or pdf.
   */
  public final RadioGroup radioGroup;
  /**
   * Its checked state is the third argument of each export call.
   */
  public final CheckBox checkBox;
  public final Dialog dialog;

  /**
   * Exports only when write-storage access is granted or the device is below API 23. Otherwise it
   * requests the missing permissions and returns without exporting, so the user has to tap again
   * after granting.
   */
  @Override
  public final void onClick(View view) {
    MainActivity mainActivity = this.activity;
    Calendar dateTime = this.calendar;
    RadioGroup radioGroup = this.radioGroup;
    CheckBox checkBox = this.checkBox;
    Dialog dialog = this.dialog;
    // The list is used only when write access is missing; entries already granted are filtered out
    // below.
    String[] requiredPermissions = new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
    Activity activity = mainActivity.activity;
    boolean hasWriteStoragePermission = true;
    // Below API 23 permissions are granted at install time, so access counts as held there.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) == false) {
      hasWriteStoragePermission = false;
    }
    if (hasWriteStoragePermission == false) {
      Activity permissionActivity = mainActivity.activity;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return;
      }
      ArrayList<String> missingPermissions = new ArrayList<>();
      for (String permission : requiredPermissions) {
        // Every listed permission that is not granted is requested in one call, except
        // RECEIVE_BOOT_COMPLETED, which this loop always skips.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(permissionActivity, permission) == PackageManager.PERMISSION_GRANTED) || permission.equals(Manifest.permission.RECEIVE_BOOT_COMPLETED)) continue;
        // Write storage is always among these on this path, since its absence is what led here, so
        // the request below is never empty.
        missingPermissions.add(permission);
      }
      if (missingPermissions.size() > 0) {
        // The activity's permission-result callback receives 1001 as the request code for this
        // request.
        ActivityCompat.requestPermissions(permissionActivity, missingPermissions.toArray(new String[0]), 1001);
      }
    } else {
      // The query spans the whole month containing the calendar date, from getMonthStart to
      // getMonthEnd.
      ArrayList<Shift> shifts = new ShiftDatabaseHelper(mainActivity.activity).queryShifts(AppUtils.getInstance().getMonthStart(dateTime), AppUtils.getInstance().getMonthEnd(dateTime), false);
      // An empty month writes no file and shows only the toast.
      if (shifts.size() < 1) {
        Toast.makeText(mainActivity.activity, mainActivity.getString(R.string.export_no_records), Toast.LENGTH_LONG).show();
      } else {
        // The suffix is the short month name and the four-digit year, each preceded by an
        // underscore.
        String fileNameBase = mainActivity.getString(R.string.export_file_name) + DateFormat.format("_MMM_yyyy", dateTime.getTime()).toString();
        TimeSheetExporter timeSheetExporter = new TimeSheetExporter(mainActivity.activity);
        File exportedFile = null;
        // A checked id matching no case, or no selection at all, leaves exportedFile null and ends
        // in the failure toast.
        switch (radioGroup.getCheckedRadioButtonId()) {
          case R.id.radio_txt: {
            // Each exporter returns the written file; null falls through to the failure toast
            // below.
            exportedFile = timeSheetExporter.exportTxt(fileNameBase, shifts, checkBox.isChecked());
            break;
          }
          case R.id.radio_csv: {
            exportedFile = timeSheetExporter.exportCsv(fileNameBase, shifts, checkBox.isChecked());
            break;
          }
          case R.id.radio_pdf: {
            exportedFile = timeSheetExporter.exportPdf(fileNameBase, shifts, checkBox.isChecked());
          }
        }
        if (exportedFile != null) {
          // The authority has to match a FileProvider the app declares, or getUriForFile throws.
          // The content URI lets the receiving app read the file without access to the file
          // system.
          Uri fileUri = FileProvider.getUriForFile(mainActivity.activity, "net.example.shifttracking.provider", exportedFile);
          Intent shareIntent = new Intent("android.intent.action.SEND");
          // All three formats are shared as text/plain.
          shareIntent.setType("text/plain");
          shareIntent.putExtra("android.intent.extra.SUBJECT", mainActivity.getString(R.string.app_name) + " " + fileNameBase);
          // An empty text extra sends the file with no message body.
          shareIntent.putExtra("android.intent.extra.TEXT", "");
          shareIntent.putExtra("android.intent.extra.STREAM", fileUri);
          // The chooser asks the user for a target app each time, under the given title.
          mainActivity.startActivity(Intent.createChooser(shareIntent, mainActivity.getString(R.string.export_share_with)));
        } else {
          Toast.makeText(mainActivity.activity, mainActivity.getString(R.string.export_failed), Toast.LENGTH_LONG).show();
        }
        // The dialog closes after a share or a failed export, but stays open after the empty-month
        // toast and on the permission path.
        dialog.dismiss();
      }
    }
  }

  /**
   * Stores references only; nothing is copied, so the dialog's views and calendar are read as they
   * stand at click time.
   */
  public ShareClickListener(MainActivity mainActivity, Calendar calendar, RadioGroup radioGroup, CheckBox checkBox, Dialog dialog) {
    this.activity = mainActivity;
    this.calendar = calendar;
    this.radioGroup = radioGroup;
    this.checkBox = checkBox;
    this.dialog = dialog;
  }
}
