package com.hs.framework.crypt.config;

import com.hs.framework.crypt.common.CodeCrypt;
import com.hs.framework.crypt.common.CodeCryptFactory;

import java.util.Properties;

/**
 * <p>
 * <strong> 加密解密处理类 </strong>
 * </p>
 * <p>
 * 加密解密处理主要实现
 * </p>
 */
public class CryptProperties extends Properties {

	private static final long serialVersionUID = 769749431514854394L;

	/**
	 * <p>Constructor of CryptProperties</p>
	 */
	public CryptProperties() {
		// No defaults table, so lookups see only this object's own entries.
		super(null);
	}

	/**
	 * <p>Constructor of CryptProperties</p>
	 * @param properties 
	 */
	public CryptProperties(Properties properties) {
		// The given properties become the defaults table, not copied entries; getProperty and
		// propertyNames still see them.
		super(properties);
	}

	/**
	 * <p>加密解密处理</p>
	 * @param key
	 * @return 
	 * @see java.util.Properties#getProperty(java.lang.String)
	 */
	public String getProperty(String key) {
		// Value is null for a missing key, so isCryptedValue must accept null.
		String value = super.getProperty(key);
		CodeCrypt crypt = CodeCryptFactory.getCryptProperties();
		
		if (!crypt.isCryptedValue(value)){
			return value;
		}
		return crypt.getDecryptedValue(value);
	}

	/**
	 * <p>加密解密处理</p>
	 * @param key 变量名称
	 * @param defaultValue 默认值
	 * @return 
	 * @see java.util.Properties#getProperty(java.lang.String,
	 *      java.lang.String)
	 */
	public String getProperty(String key, String defaultValue) {
		// The default value is returned as given and is never decrypted.
		String val = this.getProperty(key);
		return (val == null) ? defaultValue : val;
	}

	/**
	 * <p>加密解密处理</p>
	 * @param key
	 * @return 
	 * @see java.util.Properties#get(java.lang.Object)
	 */
	public synchronized Object get(Object key) {
		// get sees only own entries, not the defaults table; non-String values come back
		// unchanged.
		Object value = super.get(key);
		if (value instanceof String) {
			CodeCrypt crypt = CodeCryptFactory.getCryptProperties();
			if (!crypt.isCryptedValue((String) value)) {
				return value;
			}
			return crypt.getDecryptedValue((String) value);
		} else {
			return super.get(key);
		}
	}
}
