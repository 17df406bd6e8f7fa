/*
 * Reads named JDBC pool definitions from Avalon configuration, decrypts each one's connection URL,
 * user and password with CodeCrypt, and serves the resulting DataSource objects by name; logging
 * goes through a static log4j logger. configure builds everything: per child it registers the
 * driver class, creates a GenericObjectPool driven by a DBCP PoolableConnectionFactory, wraps it
 * in a PoolingDataSource, optionally binds that in JNDI, stores pool and data source under one
 * name, and pre-opens connections. Lookups only read the map configure filled, initialize binds
 * the provider into JNDI, and stop clears and closes the stored pools.
 */
package com.hs.framework.crypt.datasource;

import com.hs.framework.crypt.common.CodeCrypt;
import com.hs.framework.crypt.common.CodeCryptFactory;
import com.hs.frmwk.datasource.DataSourceProvider;
import com.hs.frmwk.server.config.ConfigurationRepository;
import com.hs.frmwk.util.StringUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.logger.AbstractLogEnabled;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

/**
 * 实现动态解密数据库连接信息的provider.<br>
 * 能够实现通过配置文件得到动态解密的各个连接信息（url、driverName、user、password等）.
 */
public class PropertyDecryptDbcpDataSourceProviderOld
	extends AbstractLogEnabled
	implements DataSourceProvider, Configurable, Startable, Initializable, Serviceable {

	static Logger logger = Logger.getLogger(PropertyDecryptDbcpDataSourceProviderOld.class);

	/**
	 * Keyed by each child's name attribute; configure writes both, getDataSource reads the first
	 * and stop iterates the second.
	 */
	private HashMap dataSourceMap = new HashMap();
	private HashMap connectionPoolMap = new HashMap();
	private String defaultDataSourceName = "";

	/**
	 * Configure a PoolingDataSource(s).
	 * @param defConfiguration The PoolingDataSource(s) configuration object.
	 *
	 */
	public void configure(Configuration defConfiguration) throws ConfigurationException {
        // When extern is non-empty, ConfigurationRepository is asked for the configuration by that
        // id and this element's name; an empty id or a null answer keeps the configuration given
        // to configure.
        String systemId = StringUtils.replaceByProperties(defConfiguration.getAttribute("extern", ""));
        Configuration configuration = null;
        if( "".equals(systemId) )	
        	configuration = null;
        else
        	configuration = ConfigurationRepository.getConfiguration(systemId, defConfiguration.getName());
        if( null==configuration )	configuration = defConfiguration;

		// The default attribute that follows has no fallback, so a missing one makes Avalon throw
		// ConfigurationException before any pool exists.
		logger.info("Configuring DbcpDataSourceProvider...");

		// Get the default data source name
		defaultDataSourceName = configuration.getAttribute("default");

		// Get the pool settings (if they exist)
		Configuration[] dataSourceConfs = configuration.getChildren();
		
		// Null children are treated as zero, leaving both maps empty.
		int dataSourceCount = (null==dataSourceConfs) ? 0 : dataSourceConfs.length;
		CodeCrypt crypt = CodeCryptFactory.getCryptProperties();
		
		for (int i = 0; i != dataSourceCount; i++) {
			Configuration srcConf = dataSourceConfs[i];
			
			// Get PoolableConnectionFactory settings
			String name = srcConf.getAttribute("name");
			String resourceName = srcConf.getAttribute("resource", "");
			// These four values go through StringUtils.replaceByProperties; only driverName, user
			// and password are later decrypted, driverClass is used as given.
			String driverClass = StringUtils.replaceByProperties(srcConf.getChild("driverClass").getValue(""));
			String driverName = StringUtils.replaceByProperties(srcConf.getChild("driverName").getValue(""));
			String user = StringUtils.replaceByProperties(srcConf.getChild("user").getValue(""));
			String password = StringUtils.replaceByProperties(srcConf.getChild("password").getValue(""));
			// Get GenericObjectPool settings
			int maxActive = srcConf.getChild("maxActive").getValueAsInteger(10);
			// Defaults if a child is missing: maxActive 10, maxIdle 10, eviction idle time 600000
			// ms (10 * 60 * 1000) and maxWait 10000 ms (1000 * 10).
			int maxIdle = srcConf.getChild("maxIdle").getValueAsInteger(10);
			long minEvictableIdleTimeMillis = srcConf.getChild("minEvictableIdleTimeMillis").getValueAsLong(10 * 60 * 1000);
			long maxWait = srcConf.getChild("maxWait").getValueAsLong(1000 * 10);
			// Other conf option for GenericObjectPool/pooling connections
			boolean testOnBorrow = srcConf.getChild("testOnBorrow").getValueAsBoolean(false);			
			boolean testOnReturn = srcConf.getChild("testOnReturn").getValueAsBoolean(false);
			boolean testWhileIdle = srcConf.getChild("testWhileIdle").getValueAsBoolean(false);
			String validationQuery = srcConf.getChild("validationQuery").getValue("");
			// Passing null instead of an empty string means the connection factory is given no
			// validation query.
			if( "".equals(validationQuery) )	validationQuery = null;
			// Other chosen config settings (readOnly is read but not applied)
			srcConf.getChild("readOnly").getValueAsBoolean(false);
			boolean autoCommit = srcConf.getChild("autoCommit").getValueAsBoolean(true);
			// Exhausted action
			String exhaustedAction = srcConf.getChild("exhaustedAction").getValue("grow");

            // Comparison is exact and case-sensitive: "fail" or "block" pick those actions, while
            // "grow", no value, or a variant such as "FAIL" keep the grow action.
            byte exhaustedActionOption = GenericObjectPool.WHEN_EXHAUSTED_GROW;
            if( "fail".equals(exhaustedAction) )	exhaustedActionOption = GenericObjectPool.WHEN_EXHAUSTED_FAIL;
            else if( "block".equals(exhaustedAction) )	exhaustedActionOption = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
            // connectMaxIdle
            String connectMaxIdleParam = srcConf.getChild("connectMaxIdle").getValue(null);
            // Only the exact text "false" disables pre-opening; a missing child returns null,
            // which counts as true.
            boolean connectMaxIdle = !"false".equals(connectMaxIdleParam);	// default to true

	        // driverName serves as the JDBC URL for DriverManagerConnectionFactory, so it is
	        // decrypted together with user and password.
	        driverName = crypt.getDecryptedValue(driverName);
	        user = crypt.getDecryptedValue(user);
	        password = crypt.getDecryptedValue(password);
	        
	        // Register appropriate driver
	        try {
		        // An empty or null driverClass skips registration; the URL then needs a driver
		        // DriverManager already has.
		        if( null!=driverClass && !"".equals(driverClass) ) {
			        ClassLoader cl = Thread.currentThread().getContextClassLoader();
			        Class driverClazz = cl.loadClass(driverClass);
		        	DriverManager.registerDriver ((Driver)driverClazz.newInstance());
		        }
	        }
	        catch(Exception e) {
	        	// Any driver loading or registration error abandons this child before anything is
	        	// stored, so its name stays unknown to getDataSource.
	        	logger.fatal("Cannot register jdbc driver! "+driverClass, e);
	        	continue;
	        }
			
			try {
				// Created with no factory; the PoolableConnectionFactory constructor below sets
				// itself as the pool's factory, which has to happen before connections are
				// borrowed.
				GenericObjectPool connectionPool = new GenericObjectPool(null);
				connectionPool.setMaxActive(maxActive);
				connectionPool.setMaxIdle(maxIdle);
				connectionPool.setMaxWait(maxWait);
				connectionPool.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
				connectionPool.setTestOnBorrow(testOnBorrow);
				connectionPool.setTestOnReturn(testOnReturn);
				connectionPool.setTestWhileIdle(testWhileIdle);
				connectionPool.setWhenExhaustedAction(exhaustedActionOption);

				// Although not used here, the class PoolableConnectionFactory
				// is required to make the objects function appropriately.
				ConnectionFactory connectionFactory =
					new DriverManagerConnectionFactory(driverName, user, password);
				
				// Arguments: no statement pool, the validation query or null, defaultReadOnly
				// false, and the configured autoCommit.
				new PoolableConnectionFactory(
					connectionFactory,
					connectionPool,
					null,
					validationQuery,
					false,
					autoCommit);
					
				DataSource dataSource = new PoolingDataSource(connectionPool);
				// Bind the data source under the resource name
				if( !"".equals(resourceName) ) {
					// Binding is only attempted when a resource name is given; context or rebind
					// failures are logged as warnings and do not stop the data source from being
					// stored.
					InitialContext ctx = null;
					try {
						ctx = new InitialContext();
					}
					catch(Exception ne) {	logger.warn("Cannot create InitialContext!", ne);	}
					
					if( null!=ctx ) {
						try {
							ctx.rebind(resourceName, dataSource);
						}
						catch(Exception ne) {
							logger.warn("Cannot bind data source!", ne);
						}
					}
				}

				// A repeated name overwrites the earlier pool and data source in both maps.
				dataSourceMap.put(name, dataSource);
				connectionPoolMap.put(name, connectionPool);

				// Initialize connections in the pool up to maxIdle count
				if( connectMaxIdle ) {
					logger.info("Initializing default data connections for: "+name);
					if( maxIdle>0 ) {
						// All maxIdle connections are held at once before any is returned, so the
						// pool ends with up to maxIdle idle ones. Example: maxIdle 4, maxActive 2,
						// exhaustedAction fail: borrows 0 and 1 succeed, the third throws,
						// "Initialized 2 connections" is logged and the finally block closes those
						// 2.
						Connection[] conns = new Connection[maxIdle];
						int j=0;
						try {
							for(; j<maxIdle; j++) {
								conns[j] = dataSource.getConnection();
								logger.info("["+j+"] Activated a data connection: "+conns[j]);
								if( logger.isDebugEnabled() )
									logger.debug("isClosed? "+conns[j].isClosed());
							}
						}
						catch(Exception cone) {
							// j equals the number of connections obtained before the exception;
							// the data source remains usable.
							logger.error("Initialized "+j+" connections, but failed next: "+cone.getMessage());
						}
						finally {
							// Executes whether or not warm-up failed; unused slots are null and
							// skipped, and close hands each borrowed connection back to the pool.
							for(int k=0; k<maxIdle; k++) {
								if( null!=conns[k] ) {
									try {
										conns[k].close();
										if( logger.isDebugEnabled() )
											logger.debug("isClosed? "+conns[k].isClosed());
										logger.info("["+k+"] Deactivated a data connection:  "+conns[k]);
									}
									catch(Exception ce) { }
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				// Exceptions raised before the map puts leave this child unregistered; later
				// children are still processed.
				logger.fatal("Cannot make pooling data source!", e);
			}
		}
	}

	/**
	 * Binds this provider into the naming context under the
	 * DataSourceProvider interface name.
	 */
	public void initialize() throws Exception {
		try {
			InitialContext context = new InitialContext();
			// The provider is bound under the DataSourceProvider interface name. Naming failures
			// are silent.
			context.rebind(DataSourceProvider.class.getName(), this);
		}
		catch(Exception e) {	}
	}

	/**
	 * Required by Startable interface.
	 */
	public void start()	throws Exception {
	}

	/**
	 * Required by Startable interface.
	 */
	public void stop() throws Exception {
		// Clears idle connections and closes each pool in turn; a failure on one pool is ignored
		// so the others are still closed.
		Iterator it = connectionPoolMap.values().iterator();
		while( it.hasNext() ) {
			try {
				GenericObjectPool pool = (GenericObjectPool)it.next();
				pool.clear();
				pool.close();
			}
			catch(Exception e) {	}
		}
	}

	/**
	 * Assign any components from the component manager. 
	 */
	public void service( ServiceManager manager ) throws ServiceException{
	}

	/**
	 * Returns the data source associated with the default data source name.
	 */
	public DataSource getDefaultDataSource() {
		// Null if nothing was stored under the default name, such as when that source could not be
		// built.
		return getDataSource(defaultDataSourceName);
	}

	/**
	 * Returns the data source associated with the given data source name.
	 */
	public DataSource getDataSource( String name ) {
		// Null for a name that configure never stored.
		return (DataSource)dataSourceMap.get(name);
	}

}
