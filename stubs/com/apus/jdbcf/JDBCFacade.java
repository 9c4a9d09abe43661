/*
 * Stand-in for the outside com.apus.jdbcf library (served by no registry): a small facade over plain
 * JDBC with the members this project calls. Written for this project from its callers.
 */
package com.apus.jdbcf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class JDBCFacade {
	private final DataSource dataSource;

	public JDBCFacade(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Runs the statement with the values bound in order and hands its ResultSet to the mapper;
	 * returns null when the statement gives no ResultSet.
	 */
	public <T> T select(String sql, RowMapper<T> rowMapper, Object... params) throws SQLException {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = prepare(connection, sql, params)) {
			if (!statement.execute()) {
				return null;
			}
			try (ResultSet resultSet = statement.getResultSet()) {
				return rowMapper.doMapping(resultSet);
			}
		}
	}

	/** Runs an INSERT, UPDATE or DELETE; returns the number of rows it touched. */
	public int insert(String sql, Object... params) throws SQLException {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = prepare(connection, sql, params)) {
			statement.execute();
			return statement.getUpdateCount();
		}
	}

	private PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
		}
		return statement;
	}
}
