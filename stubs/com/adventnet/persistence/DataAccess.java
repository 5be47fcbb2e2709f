// Stand-in for the persistence layer: runs the queries as SQL over JDBC on an H2 database in db/ under
// PureUtils.rootDir, created from schema.sql on first use.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataAccess {

    private static Connection connect() throws SQLException {
        String path = new File(PureUtils.rootDir, "db" + File.separator + "nms").getAbsolutePath();
        return DriverManager.getConnection("jdbc:h2:" + path + ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'", "sa", "");
    }

    private static PreparedStatement prepare(Connection con, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }

    /** One Row per table per result row. */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = query.toSQL(params);
        DataObject dataObject = new DataObject();
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Row> rowsByTable = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String table = meta.getTableName(i);
                    rowsByTable.computeIfAbsent(table, Row::new).set(meta.getColumnName(i), rs.getObject(i));
                }
                dataObject.rows.addAll(rowsByTable.values());
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return dataObject;
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    public static DataObject constructDataObject() {
        return new DataObject();
    }

    /** Inserts the rows given to addRow. */
    public static void add(DataObject dataObject) throws DataAccessException {
        try (Connection con = connect()) {
            for (Row row : dataObject.addedRows) {
                List<Object> params = new ArrayList<>(row.values.values());
                String sql = "INSERT INTO " + row.getTableName() + " (" + String.join(", ", row.values.keySet())
                        + ") VALUES (" + String.join(", ", Collections.nCopies(params.size(), "?")) + ")";
                try (PreparedStatement ps = prepare(con, sql, params)) {
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /** Writes back the rows given to updateRow, found by their table's primary key. */
    public static void update(DataObject dataObject) throws DataAccessException {
        try (Connection con = connect()) {
            for (Row row : dataObject.updatedRows) {
                List<Object> params = new ArrayList<>(row.values.values());
                List<String> where = new ArrayList<>();
                try (ResultSet keys = con.getMetaData().getPrimaryKeys(null, null, row.getTableName().toUpperCase())) {
                    while (keys.next()) {
                        where.add(keys.getString("COLUMN_NAME") + " = ?");
                        params.add(row.get(keys.getString("COLUMN_NAME")));
                    }
                }
                String sql = "UPDATE " + row.getTableName() + " SET " + String.join(" = ?, ", row.values.keySet())
                        + " = ? WHERE " + String.join(" AND ", where);
                try (PreparedStatement ps = prepare(con, sql, params)) {
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    public static void update(UpdateQueryImpl query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = query.toSQL(params);
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
