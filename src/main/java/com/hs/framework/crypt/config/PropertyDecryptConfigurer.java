/*
 * Extends Spring's PropertyPlaceholderConfigurer so that values the shared properties crypt
 * reports as encrypted are replaced with their decrypted form before placeholders are resolved in
 * bean definitions.
 */
package com.hs.framework.crypt.config;

import com.hs.framework.crypt.common.CodeCrypt;
import com.hs.framework.crypt.common.CodeCryptFactory;

import java.util.Enumeration;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.util.ObjectUtils;

/**
 * <p>
 * <strong> 属性文件加密解密处理类 </strong>
 * </p>
 * <p>
 * 摘要主要实现属性文件加密解密处理
 * </p>
 * 
 */
public class PropertyDecryptConfigurer extends PropertyPlaceholderConfigurer {

	/**
	 * Static, so every instance shares the one fetched lazily from
	 * CodeCryptFactory.getCryptProperties.
	 */
	private static CodeCrypt crypt;

	/**
	 * <p>方法描述：解密属性中的加密值</p>
	 * @param props 
	 * @see org.springframework.beans.factory.config.PropertyResourceConfigurer#convertProperties(java.util.Properties)
	 */
	protected void convertProperties(Properties props) {
			if (crypt == null)
				crypt = CodeCryptFactory.getCryptProperties();
	
			Enumeration enumeration = props.keys();
			while (enumeration.hasMoreElements()) {
				String propertyName = (String) enumeration.nextElement();
				String propertyValue = props.getProperty(propertyName);
				// Only values flagged as encrypted go through convertPropertyValue; all others
				// pass through unchanged.
				boolean encrypted = crypt.isCryptedValue(propertyValue);
				String convertedValue = (encrypted) ? convertPropertyValue(propertyValue)
						: propertyValue;
	
				// Values are written back only when decryption changed them. Existing keys are
				// updated in place and no new keys are added while enumerating.
				if (!ObjectUtils.nullSafeEquals(propertyValue, convertedValue)) {
					props.setProperty(propertyName, convertedValue);
				}
			}	
	}

	/**
	 * <p>方法描述：属性文件加密解密处理</p>
	 * @param originalValue
	 * @return 
	 */
	protected String convertPropertyValue(String originalValue) {
		// The lazy fetch is repeated here because this method can be called directly, without
		// convertProperties having run first.
		if (crypt == null)
			crypt =  CodeCryptFactory.getCryptProperties();
		return crypt.getDecryptedValue(originalValue);
	}
	
}
