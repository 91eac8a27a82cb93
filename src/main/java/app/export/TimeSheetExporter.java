/*
 * Writes a list of shifts to a CSV, PDF or plain-text timesheet in external storage and returns
 * the created file, or null when no folder or file could be made. Each export method gets its
 * target from createExportFile, writes a header row (with a notes column only when notesEnabled),
 * then one row per shift, then a footer with net overtime and missing hours. The rows are built
 * the same way in all three formats: a shift shows a "+" extra time or a "-" missing time, and its
 * start or end time gets an asterisk when the matching trigger equals "3". CSV goes through
 * CsvWriter, PDF through HTML handed to the shared HtmlToPdf converter, and text is written with
 * fixed-width columns.
 */
package app.export;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.pdf.HtmlToPdf;
import app.shift.store.Shift;
import app.ui.dialogs.AppUtils;
import app.util.Strings;

import net.welvivan.shifttracking.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class TimeSheetExporter {
    public final Context context;

    public TimeSheetExporter(Context context) {
        this.context = context;
    }

    /**
     * Returns the file once it has been created, even if writing the rows then throws, because the
     * exception is caught and the file is still returned; null means only that createExportFile
     * failed.
     */
    public File exportCsv(String csvName, ArrayList<Shift> allShifts, boolean notesEnabled){
        File file = createExportFile(csvName, ".csv");
        if(file == null){
            return null;
        }
        try {
            // CsvWriter wraps every non-null cell in double quotes and doubles any quote inside
            // it, so commas and quotes in notes stay inside one field.
            CsvWriter CSVWriter = new CsvWriter(new FileWriter(file));

            // The header must have as many cells as the shift rows below, so both branches add or
            // drop the notes column together.
            if(notesEnabled){
                CSVWriter.writeRow(new String[]{
                        context.getString(R.string.day),
                        context.getString(R.string.work_start),
                        context.getString(R.string.work_end),
                        context.getString(R.string.work_time),
                        context.getString(R.string.overtime_hours_short),
                        context.getString(R.string.notes)
                });
            }else{
                CSVWriter.writeRow(new String[]{
                        context.getString(R.string.day),
                        context.getString(R.string.work_start),
                        context.getString(R.string.work_end),
                        context.getString(R.string.work_time),
                        context.getString(R.string.overtime_hours_short)
                });
            }

            // Totals run over all shifts so that the footer shows one net figure instead of
            // per-row values.
            long sumExtraMillis = 0;
            long sumMissingMillis = 0;
            for (Shift log : allShifts) {
                String extraText = "";
                long extraMillis = log.getExtraMillis();
                long missingMillis = log.getMissingMillis();
                // Extra time wins when a shift has both values; such a shift shows only "+", but
                // both amounts still go into the totals below.
                if(extraMillis > 0){
                    extraText = "+" + log.formatExtra();
                }else if(missingMillis > 0){
                    extraText = "-" + log.formatMissing();
                }
                sumExtraMillis += extraMillis;
                sumMissingMillis += missingMillis;

                // A null notes value becomes an empty, unquoted field, because CsvWriter skips
                // null cells.
                if(notesEnabled){
                    CSVWriter.writeRow(new String[]{
                            log.getDisplayDate(),
                            log.workStart + ("3".equals(log.workStartTrigger) ? "*" : ""),
                            log.workEnd + ("3".equals(log.workEndTrigger) ? "*" : ""),
                            log.formatWorked(),
                            extraText,
                            log.notes
                    });
                }else{
                    CSVWriter.writeRow(new String[]{
                            log.getDisplayDate(),
                            log.workStart + ("3".equals(log.workStartTrigger) ? "*" : ""),
                            log.workEnd + ("3".equals(log.workEndTrigger) ? "*" : ""),
                            log.formatWorked(),
                            extraText
                    });
                }
            }

            long sumExtra = 0;
            long sumMissing = 0;

            // Only the net difference is shown: with 90 minutes extra and 30 missing, sumExtra
            // becomes 60 minutes and sumMissing stays 0; equal totals leave both at 0.
            if(sumMissingMillis >= sumExtraMillis) {
                sumMissing = sumMissingMillis - sumExtraMillis;
            }else{
                sumExtra = sumExtraMillis - sumMissingMillis;
            }
            // The empty string is not null, so CsvWriter writes this spacer row as a pair of
            // quotes rather than a blank line.
            CSVWriter.writeRow(new String[]{""});
            CSVWriter.writeRow(new String[]{context.getString(R.string.overtime_hours) + ": " + AppUtils.getInstance().formatDuration(sumExtra, "-", context)});
            CSVWriter.writeRow(new String[]{context.getString(R.string.missing_hours) + ": " + AppUtils.getInstance().formatDuration(sumMissing, "-", context)});
            CSVWriter.writeRow(new String[]{""});
            CSVWriter.writeRow(new String[]{context.getString(R.string.export_changed_time_exp)});

            // Closing the PrintWriter also releases the FileWriter, which would otherwise keep the
            // file open.
            CSVWriter.out.flush();
            CSVWriter.out.close();
        }
        catch (Exception e){
        }
        return file;
    }
    /**
     * Builds the whole timesheet as one HTML string, then converts it into the created file; a
     * conversion failure is only printed, and the file is still returned.
     */
    public File exportPdf(String pdfName, ArrayList<Shift> shifts, boolean notesEnabled){
        File file = createExportFile(pdfName, ".pdf");
        if(file == null){
            return null;
        }

        StringBuilder html = new StringBuilder();
        html.append("<html><head><style type='text/css'>body{font-family:helvetica}</style></head><body>");

        {
            html.append("<table border='1' cellspacing='0' cellpadding='5' width='100%'>");
            html.append("<tr>");

            {
                html.append("<th>");
                html.append(context.getString(R.string.day));
                html.append("</th>");

                html.append("<th>");
                html.append(context.getString(R.string.work_start));
                html.append("</th>");

                html.append("<th>");
                html.append(context.getString(R.string.work_end));
                html.append("</th>");

                html.append("<th>");
                html.append(context.getString(R.string.work_time));
                html.append("</th>");

                html.append("<th>");
                html.append(context.getString(R.string.overtime_hours_short));
                html.append("</th>");

                // Must mirror the notes cell added per row further down, or the table columns
                // would shift.
                if (notesEnabled) {
                    html.append("<th>");
                    html.append(context.getString(R.string.notes));
                    html.append("</th>");
                }
            }

            html.append("</tr>");

            long sumExtraMillis = 0;
            long sumMissingMillis = 0;

            for (Shift shift : shifts) {
                html.append("<tr>");

                {
                    html.append("<td>");
                    html.append(shift.getDisplayDate());
                    html.append("</td>");

                    html.append("<td>");
                    html.append(shift.workStart);
                    html.append("3".equals(shift.workStartTrigger) ? "*" : "");
                    html.append("</td>");

                    html.append("<td>");
                    html.append(shift.workEnd);
                    html.append("3".equals(shift.workEndTrigger) ? "*" : "");
                    html.append("</td>");

                    html.append("<td>");
                    html.append(shift.formatWorked());
                    html.append("</td>");

                    String extraText = "";
                    long extraMillis = shift.getExtraMillis();
                    long missingMillis = shift.getMissingMillis();
                    if (extraMillis > 0) {
                        extraText = Strings.builderOf("+").append(shift.formatExtra()).toString();
                    } else if (missingMillis > 0) {
                        extraText = Strings.builderOf("-").append(shift.formatMissing()).toString();
                    }
                    sumExtraMillis += extraMillis;
                    sumMissingMillis += missingMillis;


                    html.append("<td>");
                    html.append(extraText);
                    html.append("</td>");

                    if (notesEnabled) {
                        html.append("<td>");
                        // Only the notes cell passes through TextUtils.htmlEncode, so characters
                        // such as "<" or "&" in notes show as text instead of being read as
                        // markup.
                        html.append(shift.notes == null ? "" : TextUtils.htmlEncode(shift.notes));
                        html.append("</td>");
                    }

                }
                html.append("</tr>");
            }
            html.append("</table>");
            long sumExtra = 0;
            long sumMissing = 0;

            // Same netting as the CSV export: the larger total minus the smaller one, shown on one
            // side only.
            if(sumMissingMillis >= sumExtraMillis) {
                sumMissing = sumMissingMillis - sumExtraMillis;
            }else{
                sumExtra = sumExtraMillis - sumMissingMillis;
            }

            html.append("<p>");
            html.append(context.getString(R.string.overtime_hours)).append(": ")
                    .append(AppUtils.getInstance().formatDuration(sumExtra, "-", context));
            html.append("</p>");
            html.append("<p>");
            html.append(context.getString(R.string.missing_hours)).append(": ")
                    .append(AppUtils.getInstance().formatDuration(sumMissing, "-", context));
            html.append("</p>");

            html.append("<p>");
            html.append(context.getString(R.string.export_changed_time_exp));
            html.append("<p>");
        }

        // The watermark sits after the table and footer, at the end of the body.
        html.append("<b>");
        html.append(context.getString(R.string.export_watermark));
        html.append("</b>");


        html.append("</body></html>");

        try {
            HtmlToPdf converter;
            // lazily created shared converter
            synchronized (HtmlToPdf.class) {
                if (HtmlToPdf.instance == null) {
                    HtmlToPdf.instance = new HtmlToPdf();
                }
                converter = HtmlToPdf.instance;
            }
            converter.convert(context, html.toString(), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Lays out a fixed-width text table whose column widths come from the translated header
     * labels, so data rows line up with the header.
     */
    public File exportTxt(String txtName,  ArrayList<Shift>shifts, boolean notesEnabled){
        File file = createExportFile(txtName, ".txt");
        if(file == null){
            return null;
        }
        try {
            FileOutputStream FOS = new FileOutputStream(file);

            // A label is padded to 14 characters and then gets three spaces, so "Day" makes a
            // 17-character column; a longer label is not cut, and the column grows with it.
            String paddedCol1 = String.format("%-14s", context.getString(R.string.day)) + "   ";
            String paddedCol2 = String.format("%-14s", context.getString(R.string.work_start)) + "   ";
            String paddedCol3 = String.format("%-14s", context.getString(R.string.work_end)) + "   ";
            String paddedCol4 = String.format("%-10s", context.getString(R.string.work_time)) + "   ";
            String paddedCol5 = String.format("%-14s", context.getString(R.string.overtime_hours_short)) + "   ";
            String paddedCol6 = String.format("%-14s", context.getString(R.string.notes)) + "   ";
            FOS.write((paddedCol1
                    + paddedCol2
                    + paddedCol3
                    + paddedCol4
                    + paddedCol5
                    + (notesEnabled ? paddedCol6 : "")
                    + "\r\n").getBytes());

            // The sum of the padded header widths, used to size the dashed rule under the header.
            int rowLength = paddedCol1.length() + paddedCol2.length() + paddedCol3.length() + paddedCol4.length() + paddedCol5.length();
            if(notesEnabled){
                rowLength += paddedCol6.length();
            }

            StringBuilder line = new StringBuilder();
            // The rule is two characters longer than the header row.
            for (int i = 0; i < rowLength + 2; i++) {
                line.append("-");
            }
            FOS.write((line + "\r\n").getBytes());

            long sumExtraMillis = 0;
            long sumMissingMillis = 0;
            for (Shift shift : shifts) {
                String extraText = "";
                long extraMillis = shift.getExtraMillis();
                long missingMillis = shift.getMissingMillis();
                if(extraMillis > 0){
                    extraText = "+" + shift.formatExtra();
                }else if(missingMillis > 0){
                    extraText = "-" + shift.formatMissing();
                }
                sumExtraMillis += extraMillis;
                sumMissingMillis += missingMillis;
                // Each cell is padded to the length of its header column, so a 17-character header
                // gives a "%-17s" cell; a value longer than that pushes the later columns right.
                // Notes come last and are not padded.
                FOS.write(( String.format("%-" + paddedCol1.length() + "s", shift.getDisplayDate())
                        + String.format("%-" + paddedCol2.length() + "s", shift.workStart + ("3".equals(shift.workStartTrigger) ? "*" : ""))
                        + String.format("%-" + paddedCol3.length() + "s", shift.workEnd + ("3".equals(shift.workEndTrigger) ? "*" : ""))
                        + String.format("%-" + paddedCol4.length() + "s", shift.formatWorked())
                        + String.format("%-" + paddedCol5.length() + "s", extraText)
                        + (notesEnabled ? shift.notes : "")
                        + "\r\n").getBytes());
            }
            FOS.write(("\r\n").getBytes());

            long sumExtra = 0;
            long sumMissing = 0;

            // Netting as in the other exports: only the excess of one total over the other is
            // written.
            if(sumMissingMillis >= sumExtraMillis) {
                sumMissing = sumMissingMillis - sumExtraMillis;
            }else{
                sumExtra = sumExtraMillis - sumMissingMillis;
            }

            FOS.write((context.getString(R.string.overtime_hours) + ": " + AppUtils.getInstance().formatDuration(sumExtra, "-", context) + "\r\n").getBytes());
            FOS.write((context.getString(R.string.missing_hours) + ": " + AppUtils.getInstance().formatDuration(sumMissing, "-", context) + "\r\n\r\n").getBytes());
            // The closing explanation line has no line end after it, so the file ends without a
            // trailing newline.
            FOS.write((context.getString(R.string.export_changed_time_exp)).getBytes());
            FOS.close();
        }
        catch (Exception e){
        }
        return file;
    }

    /**
     * Picks a folder named after the app in external storage and falls back to the public
     * Downloads and then Documents folders; it returns null only when none of them exists or the
     * new file cannot be created.
     */
    public final File createExportFile(String fileName, String fileExtension){
        File file;
        file = new File(Environment.getExternalStorageDirectory() + File.separator  + context.getResources().getString(R.string.app_name) + File.separator );

        if(!file.exists()){
            // mkdir creates only the last folder level; if it fails, the existence checks below
            // switch to the fallbacks.
            file.mkdir();
        }
        if(!file.exists()){
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        if(!file.exists()){
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }
        if(!file.exists()){
            Log.d("HYST", "No directory found!");
            return null;
        }
        // Spaces become underscores and colons become hyphens before everything outside letters,
        // digits, dot, underscore and hyphen is removed, so "Shift 01:30" becomes "Shift_01-30".
        fileName = fileName.replaceAll(" ", "_");
        fileName = fileName.replaceAll(":", "-");
        fileName = fileName.replaceAll("[^a-zA-Z0-9._-]", "");
        file = new File(file, Strings.withExtension(fileName, fileExtension));
        try {
            // An older export with the same name is deleted first, so createNewFile can succeed
            // instead of returning false for an existing file.
            if(file.exists()){
                file.delete();
            }
            if(!file.createNewFile()){
                Log.d("HYST", "!file.createNewFile()");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Lack of write permission is only logged; the file is still returned, and the callers'
        // writes may then fail inside their own try blocks.
        if(!file.canWrite()){
            Log.d("HYST", "!file.canWrite()");
        }
        return file;
    }
}
