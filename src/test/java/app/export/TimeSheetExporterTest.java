/*
 * Robolectric tests for TimeSheetExporter: shifts saved through ShiftDatabaseHelper are exported
 * as text, CSV and PDF, and each output is searched for the same cells and totals; CsvWriter
 * quoting and export file naming are checked directly.
 */
package app.export;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import app.shift.store.*;
import net.welvivan.shifttracking.TestApp;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TimeSheetExporterTest {
    private final TimeSheetExporter exporter = new TimeSheetExporter(TestApp.app());

    /** Against the default 08:30-17:00 plan: Monday 4 March 2024 90 minutes over, Tuesday 30 under. */
    private static ArrayList<Shift> march(String... days) {
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(TestApp.app());
        for (String day : days) {
            Shift shift = db.getOrCreateShift(day);
            // The choice goes by the last character: "2024-03-04" gets 08:00-18:00 (10:00) and
            // "2024-03-05" gets 08:30-16:30 (8:00).
            shift.setWorkStart(day.endsWith("4") ? "08:00" : "08:30");
            shift.setWorkEnd(day.endsWith("4") ? "18:00" : "16:30");
            // The quotes exercise escaping; the shared check looks only for the text up to the
            // first quote, which CSV quote doubling leaves intact.
            shift.setNotes("late \"call\"");
            db.saveShift(shift);
        }
        return db.queryShifts("2024-03-01", "2024-03-31", false);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void txtCsvAndPdfHoldTheSameRowsAndNetTotals() throws Exception {
        ArrayList<Shift> shifts = march("2024-03-04", "2024-03-05");
        File pdf = exporter.exportPdf("Timesheet", shifts, true);
        // Checks the PDF header bytes before the file is parsed.
        assertTrue(read(pdf).startsWith("%PDF-"));
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        String[] texts = {read(exporter.exportTxt("Timesheet", shifts, true)),
                read(exporter.exportCsv("Timesheet", shifts, true)), PdfTextExtractor.getTextFromPage(reader, 1)};
        for (String text : texts) {
            for (String part : new String[]{"Day", "Notes", "04 Mar 2024", "08:00", "18:00", "10:00", "+1:30", "late \"",
                    "05 Mar 2024", "16:30", "8:00", "-0:30", "Overtime hours: 1:00", "Missing hours: -"}) {
                assertTrue(part + " in " + text, text.contains(part));
            }
        }
    }

    @Test
    public void moreMissingThanOvertimeGivesANetMissingTotal() throws Exception {
        String csv = read(exporter.exportCsv("Timesheet", march("2024-03-05"), false));
        // Only the short Tuesday is exported: net 0:30 missing, overtime shown as "-"; every line
        // is quoted and ends in CRLF.
        assertTrue(csv.contains("\"Overtime hours: -\"\r\n\"Missing hours: 0:30\"\r\n"));
    }

    @Test
    public void csvWriterQuotesEveryCellAndDoublesQuotesButLeavesNullEmpty() {
        StringWriter out = new StringWriter();
        new CsvWriter(out).writeRow(new String[]{"say \"hi\"", null, "a,b"});
        // Inner quotes are doubled, the null cell becomes nothing between commas, and the comma
        // stays inside its quotes.
        assertEquals("\"say \"\"hi\"\"\",,\"a,b\"\r\n", out.toString());
    }

    @Test
    public void fileNamesKeepOnlyPlainCharacters() {
        // Observed mapping: ":" becomes "-", the space becomes "_", and "/" and "ü" are dropped.
        assertEquals("12-30_shift.txt", exporter.createExportFile("12:30 shift/ü", ".txt").getName());
    }
}
