package com.hs.frmwk.datasource;

import javax.sql.DataSource;

/**
 * Stand-in for the host server framework's data source provider interface; the framework itself
 * can't be had.
 */
public interface DataSourceProvider {
	public DataSource getDefaultDataSource();

	public DataSource getDataSource(String name);
}
