package app.export;

import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter {
    public final char separator;
    public final char quote;
    public final char escape;
    public final String lineEnd;

    public final PrintWriter out;

    public CsvWriter(Writer out) {
        this.out = new PrintWriter(out);
        this.separator = ',';
        this.quote = '"';
        this.escape = '"';
        this.lineEnd = "\r\n";
    }

    public void writeRow(String[] row) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < row.length; i++) {
            if (i != 0) {
                sb.append(separator);
            }

            String nextElement = row[i];
            // null cells are written as empty, unquoted fields
            if (nextElement == null) {
                continue;
            }
            if (quote != '\u0000') {
                sb.append(quote);
            }

            for (int j = 0; j < nextElement.length(); j++) {
                char nextChar = nextElement.charAt(j);

                if (escape != '\u0000' && nextChar == quote) {
                    sb.append(escape).append(nextChar);
                } else if (escape != '\u0000' && nextChar == escape) {
                    sb.append(escape).append(nextChar);
                } else {
                    sb.append(nextChar);
                }
            }

            if (quote != '\u0000') {
                sb.append(quote);
            }
        }

        sb.append(lineEnd);
        out.write(sb.toString());
    }
}
