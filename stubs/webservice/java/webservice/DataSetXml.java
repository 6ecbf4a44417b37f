// Stand-in for the CSSSqlServer.asmx web service (test and demo use only): writes rows as .NET DataSet diffgram XML.
package webservice;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The XML a .NET DataSet writes with XmlWriteMode.DiffGram, without the schema: one element per row,
 * one child per column that is not NULL, column names made unique and XML-safe the way .NET does it.
 */
public class DataSetXml {

    private static final String DIFFGRAM_START = "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\""
            + " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">";
    private static final String DIFFGRAM_END = "</diffgr:diffgram>";

    /** A diffgram with no tables (what .NET writes for an empty DataSet or a table with no rows). */
    public static String emptyDiffgram() {
        return DIFFGRAM_START + DIFFGRAM_END;
    }

    /** A diffgram holding one table of rows under the given DataSet element (NewDataSet or DocumentElement). */
    public static String diffgram(String dataSetName, List<String> labels, List<String[]> rows) {
        if (rows.isEmpty()) {
            return emptyDiffgram();
        }
        List<String> names = columnNames(labels);
        StringBuilder sb = new StringBuilder(DIFFGRAM_START);
        sb.append('<').append(dataSetName).append(" xmlns=\"\">");
        for (int r = 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            sb.append("<Table diffgr:id=\"Table").append(r + 1).append("\" msdata:rowOrder=\"").append(r).append("\">");
            for (int c = 0; c < names.size(); c++) {
                if (row[c] == null) {
                    continue;
                }
                if (row[c].isEmpty()) {
                    sb.append('<').append(names.get(c)).append(" />");
                } else {
                    sb.append('<').append(names.get(c)).append('>').append(escape(row[c]))
                            .append("</").append(names.get(c)).append('>');
                }
            }
            sb.append("</Table>");
        }
        sb.append("</").append(dataSetName).append('>');
        return sb.append(DIFFGRAM_END).toString();
    }

    /** Unnamed columns become Column1, Column2...; a repeated name gets 1, 2... appended; then XML-encoded. */
    static List<String> columnNames(List<String> labels) {
        List<String> names = new ArrayList<String>();
        Set<String> used = new HashSet<String>();
        int unnamed = 0;
        for (String label : labels) {
            String name = label == null ? "" : label;
            if (name.isEmpty()) {
                do {
                    unnamed++;
                    name = "Column" + unnamed;
                } while (used.contains(name.toLowerCase()));
            } else if (used.contains(name.toLowerCase())) {
                int k = 1;
                while (used.contains((name + k).toLowerCase())) {
                    k++;
                }
                name = name + k;
            }
            used.add(name.toLowerCase());
            names.add(encodeName(name));
        }
        return names;
    }

    /** Like .NET XmlConvert.EncodeLocalName: characters not allowed in an XML name become _xHHHH_. */
    static String encodeName(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean ok = Character.isLetter(c) || c == '_'
                    || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'
                    || Character.getType(c) == Character.NON_SPACING_MARK));
            if (c == '_' && name.startsWith("_x", i) && name.substring(i).matches("(?s)_x[0-9A-Fa-f]{4}_.*")) {
                ok = false;
            }
            if (ok) {
                sb.append(c);
            } else {
                sb.append(String.format("_x%04X_", (int) c));
            }
        }
        return sb.toString();
    }

    /** A column value as DataSet XML text: ISO dates, true/false, plain numbers; null for SQL NULL. */
    static String valueText(ResultSet rs, int column, int sqlType) throws SQLException {
        switch (sqlType) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                Timestamp t = rs.getTimestamp(column);
                return t == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(t);
            default:
                Object value = rs.getObject(column);
                if (value == null) {
                    return null;
                }
                if (value instanceof BigDecimal) {
                    return ((BigDecimal) value).toPlainString();
                }
                if (value instanceof Double || value instanceof Float) {
                    double d = ((Number) value).doubleValue();
                    if (Double.isNaN(d) || Double.isInfinite(d)) {
                        return value.toString();
                    }
                    return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
                }
                if (value instanceof byte[]) {
                    return Base64.getEncoder().encodeToString((byte[]) value);
                }
                if (value instanceof java.sql.Clob) {
                    return rs.getString(column);
                }
                return value.toString();
        }
    }

    /** Escapes XML text; characters XML 1.0 cannot carry are left out. */
    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#xD;"); break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        if (c != 0xFFFE && c != 0xFFFF) {
                            sb.append(c);
                        }
                    }
            }
        }
        return sb.toString();
    }
}
