/* Stand-in support: the platform's database, an in-process H2 holding the host's and the project's tables; a transaction covers the store too. */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Sql {
    /** The host's tables (stubs) and the project's own tables (main resources). */
    private static final String[] SCHEMAS = {"host-schema.sql", "wtp-schema.sql"};
    private static final Pattern WRITE = Pattern.compile("^\\s*(?:insert\\s+into|update|delete\\s+from)\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Set<String> WRITTEN = new LinkedHashSet<>();
    private static Connection connection;
    private static int txDepth;
    private static boolean rollback;

    private Sql() {
    }

    static synchronized void reset() {
        try {
            Connection conn = connection();
            conn.setAutoCommit(true);
            txDepth = 0;
            rollback = false;
            WRITTEN.clear();
            try (Statement statement = conn.createStatement()) {
                statement.execute("DROP ALL OBJECTS");
                for (String schema : SCHEMAS) {
                    try (InputStream in = Sql.class.getClassLoader().getResourceAsStream(schema)) {
                        if (in != null) {
                            // The schema files are split on every semicolon, so no DDL statement
                            // may hold one inside a string or a comment.
                            for (String ddl : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                                if (!ddl.isBlank()) {
                                    statement.execute(ddl);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1");
        }
        return connection;
    }

    public static synchronized List<Map<String, Object>> query(String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return rows(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static synchronized int[] executeBatch(String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = prepare(sql, null)) {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            // The table is marked before the batch runs, so it counts as written even when the
            // batch then fails.
            markWritten(sql);
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static synchronized int execute(String sql, Object[] params) {
        markWritten(sql);
        return update(sql, params);
    }

    /** Inserts a row a data file gives for a table, without marking the table written. */
    public static synchronized void insert(String table, Map<String, Object> row) {
        String marks = String.join(",", Collections.nCopies(row.size(), "?"));
        update("insert into " + table + "(" + String.join(",", row.keySet()) + ") values(" + marks + ")", row.values().toArray());
    }

    private static int update(String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Opens a transaction or joins the open one. */
    public static synchronized void begin() {
        try {
            // Only the outermost begin turns off autocommit and opens a store transaction; nested
            // begins just count up, so each begin needs a matching end.
            if (txDepth++ == 0) {
                rollback = false;
                connection().setAutoCommit(false);
                Store.begin();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void markRollback() {
        rollback = true;
    }

    /** Closes a transaction; the outermost close commits, or rolls back when one was marked. */
    public static synchronized void end() {
        try {
            // An end with no open transaction does nothing; a rollback marked at any depth undoes
            // the whole outer transaction, the store's changes included.
            if (txDepth > 0 && --txDepth == 0) {
                if (rollback) {
                    connection().rollback();
                } else {
                    connection().commit();
                }
                connection().setAutoCommit(true);
                Store.end(rollback);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tables written by this run, with all their rows. */
    public static synchronized Map<String, List<Map<String, Object>>> written() {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (String table : WRITTEN) {
            result.put(table, query("select * from " + table, null));
        }
        return result;
    }

    private static void markWritten(String sql) {
        Matcher matcher = WRITE.matcher(sql);
        if (matcher.find()) {
            WRITTEN.add(matcher.group(1).toLowerCase(Locale.ROOT));
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        String text = sql.trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        PreparedStatement statement = connection().prepareStatement(text);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i];
            // A plain java.util.Date is bound as a Timestamp so that its time of day is kept.
            if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof Timestamp)) {
                value = new Timestamp(((java.util.Date) value).getTime());
            }
            statement.setObject(i + 1, value);
        }
    }

    private static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                if (value instanceof Clob) {
                    value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
                }
                row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), value);
            }
            rows.add(row);
        }
        return rows;
    }
}
