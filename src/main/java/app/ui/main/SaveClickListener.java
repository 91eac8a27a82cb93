/*
 * Runs on the export dialog's save button. It checks storage permission, queries the shifts
 * between the start and end of the calendar's month, and hands them to TimeSheetExporter in the
 * format of the checked radio button, passing the checkbox state along. The outcome is shown in a
 * long Toast. The dialog is closed only after an export attempt, so the early returns for a
 * missing permission or an empty month leave it open.
 */
package app.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import app.export.TimeSheetExporter;
import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import app.ui.dialogs.PermissionHelper;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

/**
 * Export dialog's save button: writes the chosen month's shifts in the chosen type and tells
 * where the file is. Like the share button, it first asks for storage access where it is
 * missing, and then the user taps again.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Calendar calendar;
    public final RadioGroup radioGroup;
    public final CheckBox checkBox;
    public final Dialog dialog;

    public SaveClickListener(MainActivity activity, Calendar calendar, RadioGroup radioGroup, CheckBox checkBox, Dialog dialog) {
        this.activity = activity;
        this.calendar = calendar;
        this.radioGroup = radioGroup;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PermissionHelper permissionHelper = new PermissionHelper();
        if (!permissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionHelper.requestMissingPermissions(activity);
            return;
        }

        // The range follows whatever month the calendar holds at tap time, so changes made with
        // the arrows or the picker before saving are honoured; the false flag is passed to
        // queryShifts as it stands.
        ArrayList<Shift> shifts = new ShiftDatabaseHelper(activity).queryShifts(AppUtils.getInstance().getMonthStart(calendar), AppUtils.getInstance().getMonthEnd(calendar), false);
        // With no shifts nothing is written, and the dialog stays open so that another month can
        // be chosen.
        if (shifts.size() < 1) {
            Toast.makeText(activity, activity.getString(R.string.export_no_records), Toast.LENGTH_LONG).show();
            return;
        }

        // The base name is the localized export name followed by the short month and the year,
        // joined with underscores, so each month gets its own base name.
        String fileNameBase = activity.getString(R.string.export_file_name) + DateFormat.format("_MMM_yyyy", calendar.getTime()).toString();
        TimeSheetExporter timeSheetExporter = new TimeSheetExporter(activity);
        File exportedFile = null;
        // With no radio button checked, getCheckedRadioButtonId returns -1 and no case matches;
        // exportedFile then stays null and the failure toast is shown.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_txt:
                exportedFile = timeSheetExporter.exportTxt(fileNameBase, shifts, checkBox.isChecked());
                break;
            case R.id.radio_csv:
                exportedFile = timeSheetExporter.exportCsv(fileNameBase, shifts, checkBox.isChecked());
                break;
            case R.id.radio_pdf:
                exportedFile = timeSheetExporter.exportPdf(fileNameBase, shifts, checkBox.isChecked());
                break;
        }
        // A null file from any exporter counts as failure; otherwise the file's absolute path
        // fills the export_saved format argument.
        if (exportedFile != null) {
            Toast.makeText(activity, activity.getString(R.string.export_saved, exportedFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.export_failed), Toast.LENGTH_LONG).show();
        }
        // Dismissed after success and failure alike.
        dialog.dismiss();
    }
}
