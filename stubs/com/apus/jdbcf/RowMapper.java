/*
 * Stand-in for the outside com.apus.jdbcf library (served by no registry): the row mapper that
 * JDBCFacade.select hands the whole ResultSet to. Written for this project from its callers.
 */
package com.apus.jdbcf;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {
	/** Receives the ResultSet before its first row; walks it with next() itself. */
	T doMapping(ResultSet resultSet) throws SQLException;
}
