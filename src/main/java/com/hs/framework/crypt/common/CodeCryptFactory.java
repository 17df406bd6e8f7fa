package com.hs.framework.crypt.common;

/** 
 * 类名称：CodeCryptFactory
 * 类描述：加密解密工厂类
 */
public class CodeCryptFactory {
	
	/**
	 * These fields are static, so the instance setters replace the crypt for every caller in the
	 * JVM.
	 */
	private static CodeCrypt cryptProperties = null;
	private static CodeCrypt cryptCode = null;
	private static CodeCrypt GWCryptCode = null;

	/**
	 * @param cryptProperties the cryptProperties to set
	 */
	public void setCryptProperties(CodeCrypt cryptProperties) {
		CodeCryptFactory.cryptProperties = cryptProperties;
	}

	/**
	 * @param cryptCode the cryptCode to set
	 */
	public void setCryptCode(CodeCrypt cryptCode) {
		CodeCryptFactory.cryptCode = cryptCode;
	}
	
	/**
	 * @return Returns the cryptProperties.
	 */
	public static CodeCrypt getCryptProperties() {
		// Falls back to HDIdeaCipher when nothing was injected; an injected crypt is never
		// replaced.
		if(null==cryptProperties){
			cryptProperties = new HDIdeaCipher();
		}
		
		return cryptProperties;
	}
	
	/**
	 * @return Returns the cryptCode.
	 */
	public static CodeCrypt getCryptCode() {
		// Falls back to DefaultCodeCrypt when nothing was injected.
		if(null==cryptCode){
			cryptCode = new DefaultCodeCrypt();
		}
		return cryptCode;
	}

	/**
	 * @return Returns the gWCryptCode.
	 */
	public static CodeCrypt getGWCryptCode() {
		if(null==GWCryptCode){
			GWCryptCode = new GWCodeCrypt();
		}
		return GWCryptCode;
	}

	/**
	 * @param gWCryptCode the gWCryptCode to set
	 */
	public static void setGWCryptCode(CodeCrypt gWCryptCode) {
		// Unlike the other setters this one is static; passing null makes the next getter call
		// create a new GWCodeCrypt.
		GWCryptCode = gWCryptCode;
	}

}
