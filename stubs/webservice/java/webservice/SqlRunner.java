// Stand-in for the CSSSqlServer.asmx web service (test and demo use only): one SQL Server-like database on H2.
package webservice;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One in-memory H2 database in SQL Server mode that runs the T-SQL the app sends; text compares
 * without regard to case, as under SQL Server's default collation.
 * The few SQL Server features H2 lacks and the app uses are supplied here:
 * STR() as a function alias, INSERT ... OUTPUT INSERTED.col, INSERT INTO t VALUES (...) without
 * a column list on a table with an identity column, and quoted 'M/d/yyyy[ h:mm[:ss] [AM|PM]]' dates.
 */
public class SqlRunner {

    private static final String MODE = ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static final Pattern OUTPUT_INSERT = Pattern.compile(
            "^\\s*INSERT\\s+INTO\\s+([^\\s(]+)\\s*(\\([^)]*\\))?\\s*OUTPUT\\s+(INSERTED\\.\\w+(?:\\s*,\\s*INSERTED\\.\\w+)*)\\s+(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern INSERT_WITHOUT_COLUMNS = Pattern.compile(
            "^(\\s*INSERT\\s+INTO\\s+)(\\w+)(\\s+VALUES\\b.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern US_DATE = Pattern.compile(
            "\\s*(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?(?:\\.\\d{1,3})?\\s*([AaPp][Mm])?)?\\s*");

    private final Connection connection;

    /** A result set read into memory: column labels and rows of text (null for SQL NULL). */
    public static class Result {
        public final List<String> labels = new ArrayList<String>();
        public final List<String[]> rows = new ArrayList<String[]>();
    }

    public SqlRunner(String name) throws SQLException {
        String url = "jdbc:h2:mem:" + name.toLowerCase() + "_" + COUNTER.incrementAndGet() + MODE;
        connection = new org.h2.Driver().connect(url, new Properties());
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE ALIAS STR FOR 'webservice.SqlRunner.str'");
        }
    }

    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            // nothing left to do
        }
    }

    /** Runs every *schema*.sql file of the folder (sorted by name), then every *data*.sql file. */
    public void loadFolder(File folder) throws IOException, SQLException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("SQL folder not found: " + folder.getAbsolutePath());
        }
        Arrays.sort(files);
        List<File> schema = new ArrayList<File>();
        List<File> data = new ArrayList<File>();
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (!n.endsWith(".sql")) {
                continue;
            }
            if (n.contains("schema")) {
                schema.add(f);
            } else if (n.contains("data")) {
                data.add(f);
            }
        }
        schema.addAll(data);
        for (File f : schema) {
            String script = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            for (String statement : splitStatements(script)) {
                try {
                    execute(statement);
                } catch (SQLException e) {
                    throw new SQLException(f.getName() + ": " + e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
                }
            }
        }
    }

    /** Runs each statement of the command in turn; returns the last result set, or null when none gave one. */
    public synchronized Result execute(String command) throws SQLException {
        Result last = null;
        for (String statement : splitStatements(command)) {
            String sql = rewrite(statement);
            try (Statement st = connection.createStatement()) {
                if (st.execute(sql)) {
                    try (ResultSet rs = st.getResultSet()) {
                        last = read(rs);
                    }
                }
            }
        }
        return last;
    }

    private static Result read(ResultSet rs) throws SQLException {
        Result result = new Result();
        ResultSetMetaData md = rs.getMetaData();
        int count = md.getColumnCount();
        for (int i = 1; i <= count; i++) {
            result.labels.add(md.getColumnLabel(i));
        }
        while (rs.next()) {
            String[] row = new String[count];
            for (int i = 1; i <= count; i++) {
                row[i - 1] = DataSetXml.valueText(rs, i, md.getColumnType(i));
            }
            result.rows.add(row);
        }
        return result;
    }

    /** The T-SQL forms H2 does not take, turned into ones it does. */
    String rewrite(String sql) throws SQLException {
        sql = convertDateLiterals(sql);
        Matcher m = INSERT_WITHOUT_COLUMNS.matcher(sql);
        if (m.matches()) {
            String columns = insertColumns(m.group(2));
            if (columns != null) {
                sql = m.group(1) + m.group(2) + " " + columns + m.group(3);
            }
        }
        m = OUTPUT_INSERT.matcher(sql);
        if (m.matches()) {
            String outputs = m.group(3).replaceAll("(?i)INSERTED\\.", "");
            String columns = m.group(2) == null ? "" : m.group(2) + " ";
            sql = "SELECT " + outputs + " FROM FINAL TABLE (INSERT INTO " + m.group(1) + " " + columns + m.group(4) + ")";
        }
        return sql;
    }

    /** "(a, b, ...)": the table's columns without its identity column, or null when it has no identity column. */
    private String insertColumns(String table) throws SQLException {
        String query = "SELECT column_name, is_identity FROM information_schema.columns WHERE LOWER(table_name)='"
                + table.toLowerCase().replace("'", "''") + "' ORDER BY ordinal_position";
        StringBuilder columns = new StringBuilder();
        boolean hasIdentity = false;
        try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                if ("YES".equalsIgnoreCase(rs.getString(2))) {
                    hasIdentity = true;
                } else {
                    columns.append(columns.length() == 0 ? "(" : ", ").append('[').append(rs.getString(1)).append(']');
                }
            }
        }
        return hasIdentity && columns.length() > 0 ? columns.append(')').toString() : null;
    }

    /** Quoted literals that hold only an M/d/yyyy date (SQL Server reads them month first) become ISO dates. */
    static String convertDateLiterals(String sql) {
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c != '\'') {
                out.append(c);
                i++;
                continue;
            }
            int end = i + 1;
            while (end < sql.length()) {
                if (sql.charAt(end) == '\'') {
                    if (end + 1 < sql.length() && sql.charAt(end + 1) == '\'') {
                        end += 2;
                        continue;
                    }
                    break;
                }
                end++;
            }
            String content = sql.substring(i + 1, Math.min(end, sql.length()));
            out.append('\'').append(isoDate(content));
            if (end < sql.length()) {
                out.append('\'');
            }
            i = end + 1;
        }
        return out.toString();
    }

    private static String isoDate(String text) {
        Matcher m = US_DATE.matcher(text);
        if (!m.matches()) {
            return text;
        }
        int month = Integer.parseInt(m.group(1));
        int day = Integer.parseInt(m.group(2));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return text;
        }
        String date = String.format("%s-%02d-%02d", m.group(3), month, day);
        if (m.group(4) == null) {
            return date;
        }
        int hour = Integer.parseInt(m.group(4));
        if (m.group(7) != null) {
            boolean pm = m.group(7).equalsIgnoreCase("PM");
            hour = hour % 12 + (pm ? 12 : 0);
        }
        int second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
        return String.format("%s %02d:%s:%02d", date, hour, m.group(5), second);
    }

    /** Splits a script or command on ';' outside quotes, brackets and comments; comments are dropped. */
    static List<String> splitStatements(String script) {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        int i = 0;
        int n = script.length();
        while (i < n) {
            char c = script.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                int end = script.indexOf(close, i + 1);
                end = end < 0 ? n - 1 : end;
                current.append(script, i, end + 1);
                i = end + 1;
            } else if (c == '-' && i + 1 < n && script.charAt(i + 1) == '-') {
                int end = script.indexOf('\n', i);
                i = end < 0 ? n : end;
            } else if (c == '/' && i + 1 < n && script.charAt(i + 1) == '*') {
                int end = script.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                current.append(' ');
            } else if (c == ';') {
                addStatement(statements, current);
                i++;
            } else {
                current.append(c);
                i++;
            }
        }
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        String s = current.toString().trim();
        if (!s.isEmpty()) {
            statements.add(s);
        }
        current.setLength(0);
    }

    /** SQL Server STR(number) and STR(number, length, decimals): right-aligned text, '*' when the number does not fit. */
    public static String str(double value) {
        return str(value, 10, 0);
    }

    public static String str(double value, int length, int decimals) {
        for (int d = Math.max(0, Math.min(decimals, 16)); d >= 0; d--) {
            String text = new BigDecimal(value).setScale(d, RoundingMode.HALF_UP).toPlainString();
            if (text.length() <= length) {
                StringBuilder sb = new StringBuilder();
                for (int i = text.length(); i < length; i++) {
                    sb.append(' ');
                }
                return sb.append(text).toString();
            }
        }
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stars.append('*');
        }
        return stars.toString();
    }
}
