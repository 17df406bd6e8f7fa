/*
 * Declares string encoding and decoding, plus checks and conversions between encrypted and plain
 * values.
 */
package com.hs.framework.crypt.common;

/** 
 * 类名称：CodeCrypt
 * 类描述：加密解密接口
 */
public interface CodeCrypt {
	public String Encode(String code);
	public String Decode(String code);

	public boolean isCryptedValue(String value);
	
	public String getDecryptedValue(String value);
	
	public String getEncryptedValue(String value);
}
