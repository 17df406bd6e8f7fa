/*
 * Extends the DBCP BasicDataSource so that the password, URL and username pass through
 * CodeCrypt.getDecryptedValue before the parent stores them, letting configuration hold encrypted
 * values. The CodeCrypt is a static field shared by every instance; whichever setter runs first
 * creates it, and later calls reuse it.
 */
package com.hs.framework.crypt.datasource;

import com.hs.framework.crypt.common.CodeCrypt;
import com.hs.framework.crypt.common.CodeCryptFactory;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 目的：实现基于读取配置文件的解密请求，就不需要在启动时单独逐个库解密，而是在读取配置文件信息时候进行自动解密
 */
public class PropertyDecryptBasicDataSource extends BasicDataSource {
	/**
	 * 内部封装了CodeCrypt的对象，用于加密、解密配置信息，只有当第一次被调用时候，才初始化；不考虑编码状态下配置文件之外的修改状态
	 */
    private static CodeCrypt crypt;

    /**
     * 回放密码，首先初始化CodeCrypt，在进行解密请求时候显示加锁
     */
    public synchronized void setPassword(String password) {
    	if(crypt==null)	crypt = CodeCryptFactory.getCryptProperties();
    	// The parent receives only the returned value; the encrypted argument is not kept.
    	password = crypt.getDecryptedValue(password);
    	super.setPassword(password);
    }
    
    /**
     * 回放URL，首先初始化CodeCrypt，在进行解密请求时候显示加锁
     */
    public synchronized void setUrl(String url) {
    	if(crypt==null)	crypt = CodeCryptFactory.getCryptProperties();
    	url = crypt.getDecryptedValue(url);
    	super.setUrl(url);
    }

    /**
     * 回放用户名，首先初始化CodeCrypt，在进行解密请求时候显示加锁
     */
    public synchronized void setUsername(String username) {
    	if(crypt==null)	crypt = CodeCryptFactory.getCryptProperties();
    	username = crypt.getDecryptedValue(username);
    	super.setUsername(username);
    }
}
