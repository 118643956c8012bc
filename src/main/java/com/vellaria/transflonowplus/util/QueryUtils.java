/*
 * Builds a SQLite SELECT statement step by step and can run it against a database. Setters and add
 * methods return the same builder, so calls chain. They fill separate parts: the selection text
 * with its ordered argument list, ORDER BY, GROUP BY, HAVING, LIMIT and DISTINCT, one table or a
 * left and right table for a LEFT JOIN, and an optional projection map. Nothing is checked or
 * assembled until buildQueryString, which validates the state, maps projections through
 * computeProjection and joins the parts in SQL clause order. query hands that string and
 * getSelectionArgs to rawQuery; placeholders and arguments stay aligned because each add method
 * appends both in the same call.
 */
package com.vellaria.transflonowplus.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Query builder utility class.
 *
 */
public class QueryUtils {

    // Maximum of 2 numbers seperated by comma, and any amount of whitespace
    private static final Pattern sLimitPattern = Pattern .compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");

    /**
     * Raw HAVING text; buildQueryString rejects it unless at least one GROUP BY column was added.
     */
    private String mHaving;
    /**
     * Raw LIMIT text, checked against sLimitPattern only at build time, so "10" or "5, 10" pass
     * while "10 OFFSET 5" is rejected.
     */
    private String mLimit;
    /**
     * Comma-separated ORDER BY terms accumulated by addOrderBy and setOrderBy; an empty builder
     * means no ORDER BY clause.
     */
    private StringBuilder mOrderBy;
    private StringBuilder mGroupBy;
    private boolean mDistinct;
    /**
     * Selection text whose conditions are joined with AND; every ? in it must have a matching
     * entry in mSelectionArgs, in the same order.
     */
    private StringBuilder mSelection;
    private List<String> mSelectionArgs;
    private String mLeftTableName;
    private String mRightTableName;
    private String[] mLeftTableProjection;
    private String[] mRightTableProjection;
    private String mLeftJoinColumn;
    private String mRightJoinColumn;
    /**
     * Optional map from requested column names to the SQL emitted for them; when set,
     * computeProjection rejects requested columns that are neither keys nor carry an AS alias.
     */
    private Map<String, String> mProjectionMap;
    /**
     * When a join is built, true puts the right table's columns before the left table's in the
     * select list.
     */
    private boolean mAddAfterRight;

    /**
     * Starts with an empty selection and no arguments; a table must still be set before building.
     */
    public QueryUtils() {
        super();
        mProjectionMap = null;
        mDistinct = false;
        mOrderBy = new StringBuilder();
        mGroupBy = new StringBuilder();
        this.mAddAfterRight = false;
        setSelection(null);
        setSelectionArgs(null);
    }

    /**
     * Seeds the selection with caller text, which setSelection wraps in parentheses, and copies
     * the arguments into a growable list so later add calls can append to it.
     */
    public QueryUtils(String selection, String[] selectionArgs) {
        mProjectionMap = null;
        mDistinct = false;
        mOrderBy = new StringBuilder();
        mGroupBy = new StringBuilder();
        setSelection(selection);
        setSelectionArgs(selectionArgs);
    }

    /**
     * Replaces any earlier selection text but leaves the arguments alone. The parentheses keep an
     * OR inside the given text from mixing with later ANDs: "a=1 OR b=2" followed by
     * addSelection("c", x) becomes "(a=1 OR b=2) AND c=?".
     */
    public QueryUtils setSelection(String selection) {
        mSelection = new StringBuilder(
                TextUtils.isEmpty(selection) ? "" : "(" + selection + ")");
        return this;
    }

    public String getTableName() {
        return this.mLeftTableName;
    }

    /**
     * Replaces the argument list; null gives an empty list. The array is copied into an ArrayList
     * because the list from Arrays.asList is fixed-size, and later add calls would fail on it.
     */
    public QueryUtils setSelectionArgs(String[] selectionArgs) {
        mSelectionArgs = selectionArgs != null ? new ArrayList<String>(
                Arrays.asList(selectionArgs)) : new ArrayList<String>();
        return this;
    }

    /**
     * Adds an equality test key=? and binds the value as an argument instead of putting it into
     * the SQL text.
     */
    public QueryUtils addSelection(String key, String value) {
        if (mSelection.length() != 0) {
            mSelection.append(" AND ");
        }

        mSelection.append(key).append("=?");
        mSelectionArgs.add(value);
        return this;
    }

    /**
     * A null or empty list adds nothing, which also keeps makePlaceholders from being called with
     * zero. Example: key "id" with three values appends "id IN (?,?,?) " and adds the three values
     * in list order.
     */
    public QueryUtils addINSelection(String key, List<String> values) {
        if (values == null || values.size() == 0) {
            return this;
        }

        if (mSelection.length() != 0) {
            mSelection.append(" AND ");
        }

        String selector = " IN (" + makePlaceholders(values.size()) + ") ";
        mSelection.append(key).append(selector);

        mSelectionArgs.addAll(values);
        return this;
    }

    /**
     * Builds len question marks separated by commas with an exact capacity; len 3 gives "?,?,?",
     * which is 3*2-1 = 5 characters.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Adds a condition with a caller-chosen operator, which is inserted as given. For example,
     * ("age", ">", "30") appends "age > ? " and binds "30".
     */
    public QueryUtils addSelection(String key, String condition, String value) {
        if (mSelection.length() != 0) {
            mSelection.append(" AND ");
        }

        mSelection.append(key).append(" " + condition + " ? ");
        mSelectionArgs.add(value);
        return this;
    }

    /**
     * Adds one equality per entry in the map's iteration order, and that order also decides the
     * order of the bound values.
     */
    public QueryUtils addSelection(Map<String, String> selectionMapArgs) {
        Set<Map.Entry<String, String>> entries = selectionMapArgs.entrySet();

        for (Map.Entry m : entries) {
            addSelection((String) m.getKey(), (String) m.getValue());
        }
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    /**
     * Returns a new array with the values in the order their conditions were added.
     */
    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    /**
     * Sets only the left table, which is all a single-table query needs.
     */
    public QueryUtils setTableName(String tableName) {
        this.mLeftTableName = tableName;
        return this;
    }

    public QueryUtils setTableProjection(String[] mTableProjection) {
        this.mLeftTableProjection = mTableProjection;
        return this;
    }

    public QueryUtils setLeftTable(String tableName, String[] projection) {
        setLeftTable(tableName, projection, false);
        return this;
    }

    /**
     * addAfterRight only matters when a join is actually built. The two-argument overload resets
     * it to false.
     */
    public QueryUtils setLeftTable(String tableName, String[] projection,
            boolean addAfterRight) {
        this.mLeftTableName = tableName;
        this.mLeftTableProjection = projection;
        this.mAddAfterRight = addAfterRight;
        return this;
    }

    public QueryUtils setRightTable(String tableName, String[] projection) {
        this.mRightTableName = tableName;
        this.mRightTableProjection = projection;
        return this;
    }

    /**
     * Both tables must already be set, so call setLeftTable and setRightTable first. The two
     * columns become "left.col=right.col" in the ON clause.
     */
    public QueryUtils setJoinOn(String leftJoinColumn, String rightJoinColumn) {
        if (TextUtils.isEmpty(this.mLeftTableName)) {
            throw new IllegalStateException("You can't set JOIN ON clause "
                    + "while left table name is empty.");
        }

        if (TextUtils.isEmpty(this.mRightTableName)) {
            throw new IllegalStateException("You can't set JOIN ON clause "
                    + "while right table name is empty.");
        }

        this.mLeftJoinColumn = leftJoinColumn;
        this.mRightJoinColumn = rightJoinColumn;
        return this;
    }

    /**
     * Qualifies the column with the current left table name, so call this after the table is set;
     * with no table name, no term is added.
     */
    public QueryUtils addOrderBy(String orderByColumn) {
        return addOrderBy(this.mLeftTableName, orderByColumn, true);
    }

    public QueryUtils addOrderBy(String tableName, String orderByColumn) {
        return addOrderBy(tableName, orderByColumn, true);
    }

    public QueryUtils addOrderBy(String orderByColumn, boolean ascendingOrder) {
        return addOrderBy(this.mLeftTableName, orderByColumn, ascendingOrder);
    }

    /**
     * Adds nothing if either the table or the column is empty. If the column text contains "ASC"
     * or "DESC" anywhere (case-sensitive), it is appended as given, without a table prefix or
     * direction. Otherwise ("t", "name", false) appends "t.name DESC".
     */
    public QueryUtils addOrderBy(String tableName, String orderByColumn,
            boolean ascendingOrder) {
        if (!TextUtils.isEmpty(tableName)
                && !TextUtils.isEmpty(orderByColumn)) {
            if (this.mOrderBy.length() > 0) {
                mOrderBy.append(", ");
            }
            if (orderByColumn.contains("ASC") || orderByColumn.contains("DESC")) {
                mOrderBy.append(orderByColumn);
            } else {
                mOrderBy.append(tableName).append('.').append(orderByColumn)
                        .append(ascendingOrder ? " ASC" : " DESC");
            }
        }

        return this;
    }
    /**
     * Appends the expression as is, with no separating comma, after any terms already present.
     */
    public QueryUtils setOrderBy (String customOrderByExpression){
        if(!TextUtils.isEmpty(customOrderByExpression)){
            mOrderBy.append(customOrderByExpression);
        }
        return this;
    }

    public QueryUtils addGroupBy(String groupByColumn) {
        return addGroupBy(this.mLeftTableName, groupByColumn);
    }

    /**
     * Adds "table.column" to GROUP BY; an empty table or column adds nothing. This matters because
     * HAVING is rejected while GROUP BY is empty.
     */
    public QueryUtils addGroupBy(String tableName, String groupByColumn) {

        if (!TextUtils.isEmpty(tableName)
                && !TextUtils.isEmpty(groupByColumn)) {
            if (this.mGroupBy.length() > 0) {
                this.mGroupBy.append(", ");
            }
            this.mGroupBy.append(tableName).append(".").append(groupByColumn);
        }

        return this;
    }

    /**
     * Goes through the string form, so the same LIMIT pattern check applies at build time.
     */
    public QueryUtils setLimit(int limit) {
        return setLimit(String.valueOf(limit));
    }

    public QueryUtils setLimit(String limit) {
        this.mLimit = limit;
        return this;
    }

    public QueryUtils setHaving(String having) {
        this.mHaving = having;
        return this;
    }

    public QueryUtils setDistinct(boolean distinct) {
        this.mDistinct = distinct;
        return this;
    }

    public QueryUtils setProjectionMap(Map<String, String> projectionMap) {
        this.mProjectionMap = projectionMap;
        return this;
    }

    /**
     * Builds the SQL, which can throw on invalid state, then binds the accumulated arguments in
     * order.
     */
    public Cursor query(SQLiteDatabase database) {
        String sql = buildQueryString();
        return database.rawQuery(sql, getSelectionArgs());
    }

    /**
     * Example: table "t", addSelection("a", "1") and addOrderBy("b") produce "SELECT * FROM t
     * WHERE a=? ORDER BY t.b ASC" with the argument "1".
     */
    public String buildQueryString() {
        // A join happens only when the right table, both join columns and a non-empty right
        // projection are all set. Otherwise the right table is ignored and a single-table query is
        // built.
        boolean performLeftJoin = false;
        if (!TextUtils.isEmpty(mRightTableName)
                && !TextUtils.isEmpty(mRightJoinColumn)
                && !TextUtils.isEmpty(mLeftJoinColumn)
                && mRightTableProjection != null
                && mRightTableProjection.length != 0) {
            performLeftJoin = true;
        }

        if (TextUtils.isEmpty(this.mLeftTableName)) {
            if (performLeftJoin) {
                throw new IllegalStateException(
                        "Left table name is not properly initialized.");
            } else {
                throw new IllegalStateException(
                        "Table name is not properly initialized.");
            }
        }

        if (performLeftJoin
                && TextUtils.isEmpty(mRightTableName)) {
            throw new IllegalStateException(
                    "Right table name is not properly initialized.");
        }

        // HAVING needs GROUP BY; this is checked before any SQL text is built.
        if (TextUtils.isEmpty(this.mGroupBy) && !TextUtils.isEmpty(mHaving)) {
            throw new IllegalArgumentException(
                    "HAVING clauses are only permitted when using a groupBy clause");
        }

        if (!TextUtils.isEmpty(this.mLimit)
                && !sLimitPattern.matcher(mLimit).matches()) {
            throw new IllegalArgumentException("Invalid LIMIT clauses:"
                    + mLimit);
        }

        StringBuilder query = new StringBuilder(100);
        query.append("SELECT ");
        if (this.mDistinct) {
            query.append("DISTINCT ");
        }

        // Mapping happens before any column is written, so an unmapped column without an AS alias
        // throws before output starts.
        String[] involvedLeftProjection = computeProjection(mLeftTableProjection);
        String[] involvedRightProjection = computeProjection(mRightTableProjection);

        // Join columns are each written as table.column; the single-table path writes them bare
        // and falls back to * when none are given.
        if (performLeftJoin) {
            if (mAddAfterRight) {
                // Add right table projection
                appendColumns(query, mRightTableName, involvedRightProjection);
                // The comma is written only when the left side has columns, because the
                // table-qualified appendColumns writes nothing for an empty list.
                if (involvedLeftProjection != null && involvedLeftProjection.length != 0) {
                    query.append(", ");
                }
                // Add left table projection
                appendColumns(query, mLeftTableName, involvedLeftProjection);
            } else {
                // Add left table projection
                appendColumns(query, mLeftTableName, involvedLeftProjection);
                if (involvedLeftProjection != null && involvedLeftProjection.length != 0) {
                    query.append(", ");
                }
                // Add right table projection
                appendColumns(query, mRightTableName, involvedRightProjection);
            }

        } else {
            // Add left table projection only
            appendColumns(query, involvedLeftProjection);
        }

        // Each column list ends with a trailing space, so FROM needs no separator of its own.
        query.append("FROM ");
        query.append(this.mLeftTableName);

        if (performLeftJoin) {
            // Add right table to query
            query.append(" LEFT JOIN ").append(this.mRightTableName);

            // Add join column
            query.append(" ON ").append(this.mLeftTableName).append(".")
                    .append(this.mLeftJoinColumn).append("=")
                    .append(this.mRightTableName).append(".")
                    .append(this.mRightJoinColumn);

        }

        // Clauses are added in SQL order, and each one is skipped when its text is empty or null.
        appendClause(query, " WHERE ", getSelection());
        appendClause(query, " GROUP BY ", this.mGroupBy.toString());
        appendClause(query, " HAVING ", this.mHaving);
        appendClause(query, " ORDER BY ", this.mOrderBy.toString());
        appendClause(query, " LIMIT ", this.mLimit);
        return query.toString();
    }

    /**
     * Writes "* " when there are no columns; null entries are skipped.
     */
    private void appendColumns(StringBuilder s, String[] columns) {
        if (columns == null || columns.length == 0) {
            s.append("* ");
            return;
        }

        int n = columns.length;
        for (int i = 0; i < n; i++) {
            String column = columns[i];

            if (column == null) {
                continue;
            }

            if (i > 0) {
                s.append(", ");
            }

            s.append(column);
        }
        s.append(' ');
    }

    /**
     * Unlike the bare version, this writes nothing at all for an empty list, so a join can select
     * columns from one table only.
     */
    private void appendColumns(StringBuilder s, String tableName,
            String[] columns) {
        if (columns == null || columns.length == 0) {
            return;
        }

        int n = columns.length;
        for (int i = 0; i < n; i++) {
            String column = columns[i];

            if (column == null) {
                continue;
            }

            if (i > 0) {
                s.append(", ");
            }

            s.append(tableName).append(".").append(column);
        }
        s.append(' ');
    }

    private void appendClause(StringBuilder s, String name, String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }
    }

    /**
     * Maps the requested columns through the projection map, or returns all
     * mapped columns when no projection is given.
     */
    private String[] computeProjection(String[] projectionIn) {
        // Stays null when there is neither a requested projection nor a map, and the bare
        // appendColumns turns that into *.
        String[] projectionResult = null;
        // With a map, each requested name is replaced by its mapped value. For example, map {"n"
        // -> "name AS n"} turns ["n", "count(*) AS c"] into ["name AS n", "count(*) AS c"], while
        // a plain unmapped "x" throws.
        if (projectionIn != null && projectionIn.length > 0) {
            if (mProjectionMap != null) {
                String[] full = new String[projectionIn.length];

                for (int i = 0, length = projectionIn.length; i < length; i++) {
                    String userColumn = projectionIn[i];
                    String column = mProjectionMap.get(userColumn);

                    if (column != null) {
                        full[i] = column;
                        continue;
                    }

                    if (!userColumn.contains(" AS ")
                            && !userColumn.contains(" as ")) {
                        // Unmapped columns are only accepted with an AS alias
                        throw new IllegalArgumentException("Invalid column "
                                + projectionIn[i]);
                    }

                    full[i] = userColumn;
                }

                projectionResult = full;
            } else {
                // Without a map, the caller's array is used unchanged.
                projectionResult = projectionIn;
            }
        } else if (mProjectionMap != null) {
            // Return all columns in projection map.
            Set<Map.Entry<String, String>> entrySet = mProjectionMap.entrySet();
            // The array is sized for every entry. When the _count key is skipped, its slot at the
            // end stays null, and appendColumns skips nulls.
            projectionResult = new String[entrySet.size()];
            Iterator<Map.Entry<String, String>> entryIter = entrySet.iterator();
            int index = 0;

            while (entryIter.hasNext()) {
                Map.Entry<String, String> entry = entryIter.next();

                // Don't include the _count -> count mapping by default.
                if (entry.getKey().equals("_count")) {
                    continue;
                }

                projectionResult[index++] = entry.getValue();
            }
        }

        return projectionResult;
    }
}
