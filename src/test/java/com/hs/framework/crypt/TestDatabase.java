package com.hs.framework.crypt;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Asks the database behind a data source which user it was connected as.
 */
public class TestDatabase {
	public static String currentUser(DataSource dataSource) throws SQLException {
		try (Connection connection = dataSource.getConnection();
				ResultSet result = connection.createStatement().executeQuery("SELECT CURRENT_USER")) {
			result.next();
			return result.getString(1);
		}
	}
}
