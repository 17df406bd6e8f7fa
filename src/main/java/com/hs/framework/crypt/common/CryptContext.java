/*
 * Holds a CodeCrypt together with a raw List of keys, exposed only through plain getters and
 * setters.
 */
package com.hs.framework.crypt.common;

import java.util.List;

public class CryptContext {
	private CodeCrypt crypt;
	private List keysCrypted;

	public CodeCrypt getCrypt() {
		return crypt;
	}

	public void setCrypt(CodeCrypt crypt) {
		this.crypt = crypt;
	}

	public List getKeysCrypted() {
		return keysCrypted;
	}

	public void setKeysCrypted(List keysCrypted) {
		this.keysCrypted = keysCrypted;
	}
	
	
}
