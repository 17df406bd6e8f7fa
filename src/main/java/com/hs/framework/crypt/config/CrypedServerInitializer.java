/*
 * Sets up the server environment as an Avalon component. configure reads the configuration into
 * fields: it starts Log4j, copies property files (decrypted through CryptProperties) and inline
 * values into system properties, and records directories, naming settings, the shell source and
 * the checksum classes. service supplies the shell, and initialize then creates the directories,
 * binds the shell and a checksum class map in JNDI unless naming is disabled, and runs the shell
 * source. configure must run before initialize, because initialize reads the mkdirs and
 * dataChecksumNames arrays that configure fills.
 */
package com.hs.framework.crypt.config;

import com.hs.frmwk.AbstractAvalonComponent;
import com.hs.frmwk.server.ServerInitializer;
import com.hs.frmwk.server.config.ConfigurationRepository;
import com.hs.frmwk.shell.Shell;
import com.hs.frmwk.util.PropUtils;
import com.hs.frmwk.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * <p>
 * <strong> CrypedServerInitializer </strong>
 * </p>
 * <p>
 * 配置加密解密处理类
 * </p>
 */
public class CrypedServerInitializer extends AbstractAvalonComponent implements
		ServerInitializer, Configurable, Initializable, Serviceable {
	/**
	 * Static and shared by all instances; it stays null until initLog4j runs, which happens in
	 * configure when a log path is set, or else at the start of initialize.
	 */
	static Logger logger = null;

	/** 文件目录 */
	private String[] mkdirs = null;
	/** log 路径 */
	private String log4jPropPath = null;
	/**
	 * When true, initialize skips the naming factory setup and every JNDI binding, but still
	 * creates directories and runs the shell source.
	 */
	private boolean namingDisabled = false;
	/** java.naming.factory.initial */
	private String namingFactoryInitialProp = "";
	/** shell 资源 */
	private String shellSource = null;
	/** shell */
	private Shell shell = null;
	/** 校验类映射的绑定名 */
	private String dataChecksumResource = "";
	/**
	 * The configured checksum whose class is also bound under the extra key "default.checksum".
	 */
	private String defaultDataChecksumName = "";
	/** 校验名称 */
	private String[] dataChecksumNames = null;
	/** 校验类名 */
	private String[] dataChecksumClassNames = null;

	/**
	 * 加载文件
	 */
	public void configure(Configuration defConfiguration)
			throws ConfigurationException {

		// The log element is read from the given configuration first; only if that gives no path
		// is it read again from the extern configuration below, so Log4j is set up at most once
		// here.
		boolean log4jInitialized = false;
		// log4j init at the first time, so, move to here.
		this.log4jPropPath = StringUtils.replaceByProperties(defConfiguration
				.getChild("log").getAttribute("properties", ""));
		if (null != this.log4jPropPath && !"".equals(this.log4jPropPath)) {
			log4jInitialized = true;
			this.initLog4j();
		}

		Configuration configuration = null;

		// A non-empty "extern" attribute selects a configuration from ConfigurationRepository;
		// when that lookup returns null, the given configuration is used instead.
		String systemId = StringUtils.replaceByProperties(defConfiguration
				.getAttribute("extern", ""));
		if (!"".equals(systemId)) {
			configuration = ConfigurationRepository.getConfiguration(systemId,
					defConfiguration.getName());
		}
		if (null == configuration) {
			configuration = defConfiguration;
		}

		if (!log4jInitialized) {
			// log4j init at the first time, so, move to here.
			this.log4jPropPath = StringUtils
					.replaceByProperties(configuration.getChild("log")
							.getAttribute("properties", ""));
			if (null != this.log4jPropPath && !"".equals(this.log4jPropPath)) {
				log4jInitialized = true;
				this.initLog4j();
			}
		}

		Configuration propsConf = configuration.getChild("properties");

		String loads = propsConf.getAttribute("loads", "");
		String loadEncoding = propsConf.getAttribute("load-encoding", "");

		// Files are loaded in list order, so a later file's value for a name overwrites an earlier
		// one in the system properties. An exception for one path skips only that path.
		String[] loadPaths = StringUtils.split(loads, ",");
		int i = 0;
		for (i = 0; i < loadPaths.length; i++) {
			try {

				String loadPath = StringUtils.replaceByProperties(loadPaths[i]
						.trim());
				PropUtils pu = null;
				if ("".equals(loadEncoding)) {
					pu = new PropUtils(loadPath);
				} else {
					pu = new PropUtils(loadPath, loadEncoding);
				}

				// The loaded set becomes the defaults of a CryptProperties. propertyNames walks
				// those default keys, and the overridden getProperty returns the decrypted form of
				// any value the properties crypt reports as encrypted, so system properties
				// receive plain values.
				Properties props = new CryptProperties(pu.getProperties());

				Enumeration enu = props.propertyNames();
				while (enu.hasMoreElements()) {
					String propName = (String) enu.nextElement();
					String propValue = props.getProperty(propName);
					if (null != propName && null != propValue) {
						System.setProperty(propName, propValue);
					}
				}
			} catch (Exception e) {
			}
		}

		// Inline child entries are applied after all files, so they override file values with the
		// same name. getAttribute without a default throws ConfigurationException when "name" or
		// "value" is missing.
		Configuration[] propConfs = propsConf.getChildren();
		if (null != propConfs) {
			for (i = 0; i != propConfs.length; i++) {
				String name = propConfs[i].getAttribute("name");
				String value = StringUtils.replaceByProperties(propConfs[i]
						.getAttribute("value"));
				System.setProperty(name, value);
			}
		}

		Configuration mkdirsConf = configuration.getChild("mkdirs");
		Configuration[] mkdirItems = mkdirsConf.getChildren();
		// One entry per child element; a child without a "path" attribute yields an empty string.
		this.mkdirs = new String[mkdirItems.length];
		for (i = 0; i != mkdirItems.length; i++) {
			this.mkdirs[i] = StringUtils.replaceByProperties(mkdirItems[i]
					.getAttribute("path", ""));
		}

		this.namingDisabled = configuration.getChild("naming")
				.getAttributeAsBoolean("disabled", false);
		// An empty factory-initial value leaves java.naming.factory.initial unchanged in
		// setInitialContext.
		this.namingFactoryInitialProp = configuration.getChild("naming")
				.getChild("factory-initial").getValue("");

		this.shellSource = StringUtils.replaceByProperties(configuration
				.getChild("shell").getChild("source").getValue(""));

		// Neither attribute has a default, so configure fails with ConfigurationException if the
		// datachecksums element lacks "resource" or "default".
		this.dataChecksumResource = configuration.getChild("datachecksums")
				.getAttribute("resource");
		this.defaultDataChecksumName = configuration.getChild("datachecksums")
				.getAttribute("default");

		Configuration[] dcs = configuration.getChild("datachecksums")
				.getChildren();
		// A null child array gives zero-length arrays, so the loop in initialize simply does
		// nothing.
		int dcCount = null == dcs ? 0 : dcs.length;
		this.dataChecksumNames = new String[dcCount];
		this.dataChecksumClassNames = new String[dcCount];
		for (i = 0; i < dcCount; ++i) {
			this.dataChecksumNames[i] = dcs[i].getAttribute("name");
			this.dataChecksumClassNames[i] = dcs[i].getAttribute("class");
		}
	}

	/**
	 * 初始化业务组件
	 */
	public void initialize() throws Exception {

		// Ensures a logger exists before makeDirectories and the warnings below use it, even when
		// configure found no log path.
		if (null == logger) {
			initLog4j();
		}

		this.makeDirectories();

		if (!this.namingDisabled) {
			this.setInitialContext();
			if (null != this.shell) {
                try
                {
					InitialContext context = new InitialContext();                    
					context.rebind("shell", this.shell);
					// Also publishes this initializer under the ServerInitializer interface name,
					// so other code can look it up by that name.
					context.rebind(ServerInitializer.class.getName(), this);					             
				} catch (Exception e) {
					logger.warn("Cannot bind shell!", e);
				}	
			}else{				
					logger.warn("shell is null!");
			}
  
			// Maps each checksum name to its loaded Class. For example, names "alpha" and "beta"
			// with default "beta", both loading, give three entries: alpha, beta and
			// "default.checksum" pointing to beta's class. A class that cannot be loaded is logged
			// and left out, together with its default entry.
			HashMap checksumMap = new HashMap();
			int dcCount = this.dataChecksumNames.length;
			for (int i = 0; i < dcCount; ++i) {
				Class dcClazz = null;
				try {
					dcClazz = Thread.currentThread().getContextClassLoader()
							.loadClass(this.dataChecksumClassNames[i]);
				} catch (Exception e) {
                   
					logger.warn("Cannot find class: "
							+ this.dataChecksumClassNames[i]);
				}
				if (null != dcClazz) {
					if (this.defaultDataChecksumName
							.equals(this.dataChecksumNames[i])) {
						checksumMap.put("default.checksum", dcClazz);
					}
					checksumMap.put(this.dataChecksumNames[i], dcClazz);
				}
			}
			// rebind replaces any earlier object under the resource name, so running initialize
			// again overwrites the map rather than failing.
			try {
				InitialContext context = new InitialContext();
				context.rebind(this.dataChecksumResource, checksumMap);
			} catch (Exception e) {
				logger.warn("Cannot bind datachecksum class map!", e);
			}
		}

		// The shell's output and error streams are pointed at the process streams before sourcing.
		// Each step has its own catch, so a failure in the first still lets the source run.
		if (null != this.shellSource && !"".equals(this.shellSource)) {
			try {
				this.shell.setOut(System.out);
				this.shell.setErr(System.err);
			} catch (Exception e) {
				logger.warn("Cannot set stdout and stderr!", e);
			}
			try {
				this.shell.source(this.shellSource);
			} catch (Exception e) {
				logger.warn("Cannot exec bean shell!", e);
			}
		} else {
			logger.warn("shellsource is not set!");
		}
	}

	/**
	 * The shell obtained here is the one bound under "shell" and used to run shellSource in
	 * initialize.
	 */
	public void service(ServiceManager manager) throws ServiceException {
		this.shell = (Shell) manager.lookup("SHELL");
	}

	public void initServer() {
	}

	/**
	 * For each configured path, creates the directory and any missing parents when nothing exists
	 * there or the path is not a directory. A failure on one path does not stop the others.
	 */
	private void makeDirectories() {
		logger.info("Initializing Directories...");
		for (int i = 0; i != this.mkdirs.length; ++i) {
			try {
				File dir = new File(this.mkdirs[i]);
				if (!dir.exists() || !dir.isDirectory()) {
					dir.mkdirs();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes to stdout because the Log4j logger may not exist yet. An unreadable file only prints
	 * a stack trace; the static logger is still assigned afterwards.
	 */
	private void initLog4j() {
		System.out.println("Initializing Log4j configuration...");

		try {
			if (null != this.log4jPropPath && !"".equals(this.log4jPropPath)) {
				FileInputStream fis = new FileInputStream(this.log4jPropPath);
				BufferedInputStream bis = new BufferedInputStream(fis);
				Properties props = new Properties();
				props.load(bis);
				PropertyConfigurator.configure(props);
				bis.close();
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The logger is obtained even without a log file, and when reading the file fails.
		logger = Logger.getLogger(this.getClass());
	}

	/**
	 * Sets the factory system property before any InitialContext is created, so the contexts built
	 * later in initialize use that factory. Building one here turns a naming failure into a single
	 * warning.
	 */
	private void setInitialContext() {
		logger.info("Initializing Naming Context...");
		if (!"".equals(this.namingFactoryInitialProp)) {
			System.setProperty("java.naming.factory.initial", this.namingFactoryInitialProp);
		}
		try {
			new InitialContext();
		} catch (Exception e) {
			logger.warn("Cannot initialize Naming Context!", e);
		}
	}

	public void setMkdirs(String[] mkdirs) {
		this.mkdirs = mkdirs;
	}

	public String[] getMkdirs() {
		return mkdirs;
	}

	public void setLog4jPropPath(String log4jPropPath) {
		this.log4jPropPath = log4jPropPath;
	}

	public String getLog4jPropPath() {
		return log4jPropPath;
	}

	public void setNamingDisabled(boolean namingDisabled) {
		this.namingDisabled = namingDisabled;
	}

	public boolean getNamingDisabled() {
		return namingDisabled;
	}

	public void setNamingFactoryInitialProp(String namingFactoryInitialProp) {
		this.namingFactoryInitialProp = namingFactoryInitialProp;
	}

	public String getNamingFactoryInitialProp() {
		return namingFactoryInitialProp;
	}

	public void setShellSource(String shellSource) {
		this.shellSource = shellSource;
	}

	public String getShellSource() {
		return shellSource;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	public void setDataChecksumResource(String dataChecksumResource) {
		this.dataChecksumResource = dataChecksumResource;
	}

	public String getDataChecksumResource() {
		return dataChecksumResource;
	}

	public void setDefaultDataChecksumName(String defaultDataChecksumName) {
		this.defaultDataChecksumName = defaultDataChecksumName;
	}

	public String getDefaultDataChecksumName() {
		return defaultDataChecksumName;
	}

	public void setDataChecksumNames(String[] dataChecksumNames) {
		this.dataChecksumNames = dataChecksumNames;
	}

	public String[] getDataChecksumNames() {
		return dataChecksumNames;
	}

	public void setDataChecksumClassNames(String[] dataChecksumClassNames) {
		this.dataChecksumClassNames = dataChecksumClassNames;
	}

	public String[] getDataChecksumClassNames() {
		return dataChecksumClassNames;
	}
}
