/*
 * Renders exporter HTML to an A4 PDF file. convert removes style blocks and registers a font
 * provider with the parser. It then streams the parsed elements into an iText Document bound to a
 * PdfWriter on the file. HelveticaFontProvider answers every font request, so faces named in the
 * HTML never reach iText's own font lookup.
 */
package app.pdf;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;

/**
 * Turns the exporter's HTML (a table, paragraphs and bold text) into a PDF document with iText's
 * simple HTML parser. Text is set in Helvetica with the Turkish code page, which also holds the
 * Western European letters.
 */
public class HtmlToPdf {
    /** The shared converter, made on first use by the exporter. */
    public static HtmlToPdf instance;

    /**
     * The code page given to createFont for both faces; characters outside it cannot be drawn with
     * these fonts.
     */
    public static final String ENCODING = "Cp1254";

    /** Writes the HTML as a PDF into the file, replacing what the file held. */
    public void convert(Context context, String html, File file) throws Exception {
        // The simple parser knows no style sheets: it would print a style block as text. Its
        // default font is Helvetica already.
        html = html.replaceAll("(?is)<style[^>]*>.*?</style>", "");

        // Under the parser's FONT_PROVIDER key the parser takes every font from this provider
        // instead of its default.
        HashMap<String, Object> providers = new HashMap<>();
        providers.put(HTMLWorker.FONT_PROVIDER, new HelveticaFontProvider());

        // The stream is closed in finally even when parsing throws; in that case the file is left
        // partly written.
        OutputStream out = new FileOutputStream(file);
        try {
            // 36 points is half an inch of margin on each side.
            Document document = new Document(PageSize.A4, 36, 36, 36, 36);
            PdfWriter.getInstance(document, out);
            document.open();
            HTMLWorker worker = new HTMLWorker(document);
            worker.setProviders(providers);
            worker.parse(new StringReader(html));
            // close writes the end of the PDF. It must run before the stream is closed, or the
            // file is incomplete.
            document.close();
        } finally {
            out.close();
        }
    }

    /**
     * Gives every text run Helvetica (or Helvetica Bold) in the Turkish code page, whatever face
     * the HTML names.
     */
    public static class HelveticaFontProvider implements FontProvider {
        public final BaseFont regular;
        public final BaseFont bold;

        /**
         * Both faces are built for each provider, which means once per convert call. If iText
         * cannot create them, the exception fails the whole convert.
         */
        public HelveticaFontProvider() throws Exception {
            regular = BaseFont.createFont(BaseFont.HELVETICA, ENCODING, BaseFont.NOT_EMBEDDED);
            bold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, ENCODING, BaseFont.NOT_EMBEDDED);
        }

        @Override
        public boolean isRegistered(String fontname) {
            // Claiming every name keeps the parser from passing over an unknown face.
            return true;
        }

        @Override
        public Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
            // A size of zero or less becomes 12 points.
            if (size <= 0) {
                size = 12;
            }
            // Turns UNDEFINED into a real style value before it is masked below.
            if (style == Font.UNDEFINED) {
                style = Font.NORMAL;
            }
            // Bold comes from the bold face; the other style bits (italic, underline) stay.
            boolean isBold = (style & Font.BOLD) != 0;
            // Clearing the bold bit keeps the bold face from being emboldened a second time. For
            // example, BOLD|ITALIC gives the bold face with ITALIC.
            return new Font(isBold ? bold : regular, size, style & ~Font.BOLD, color);
        }
    }
}
