/*
 * Encrypts and decrypts strings with Bouncy Castle's IDEA block cipher under one fixed key, giving
 * cipher text as hex. It marks encrypted configuration values by wrapping that hex in crypt(...).
 * Encode and Decode both go through process. getDecryptedValue strips the wrapper before calling
 * Decode, and getEncryptedValue adds it after Encode.
 */
package com.hs.framework.crypt.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/** 
 * 类名称：DefaultCodeCrypt
 * 类描述：默认加密解密实现，IDEA 加密（固定密钥，PKCS7 填充），密文以十六进制表示
 */
public class DefaultCodeCrypt implements CodeCrypt {

	/** 加密值前缀 */
	private static final String CRYPT_PREFIX = "crypt(";
	/** 加密值后缀 */
	private static final String CRYPT_POSTFIX = ")";

	/** IDEA 的 128 位固定密钥 */
	private static final byte[] KEY = "hsframework-idea".getBytes(StandardCharsets.US_ASCII);

	public String Encode(String code) {
		try {
			return Hex.toHexString(process(true, code.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Any failure, including a null code, gives null instead of an exception.
			return null;
		}
	}

	/**
	 * Returns null when the code is no cipher text of this crypt.
	 */
	public String Decode(String code) {
		try {
			return new String(process(false, Hex.decode(code)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Text that is not hex, a length that is not a whole number of blocks, or bad padding
			// all throw and end up here as null.
			return null;
		}
	}

	public boolean isCryptedValue(String value) {
		return null != value && value.startsWith(CRYPT_PREFIX)
				&& value.endsWith(CRYPT_POSTFIX);
	}

	public String getDecryptedValue(String value) {
		if (!isCryptedValue(value)) {
			return value;
		}
		// Strips the prefix and suffix, so crypt(ab12) decodes ab12.
		return Decode(value.substring(CRYPT_PREFIX.length(), value.length()
				- CRYPT_POSTFIX.length()));
	}

	public String getEncryptedValue(String value) {
		// The wrapper is what lets isCryptedValue recognise this value later.
		return CRYPT_PREFIX + Encode(value) + CRYPT_POSTFIX;
	}

	private byte[] process(boolean encrypt, byte[] input) throws Exception {
		// A new cipher for each call keeps calls free of shared cipher state.
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new IDEAEngine());
		cipher.init(encrypt, new KeyParameter(KEY));
		// getOutputSize allows room for padding, so the buffer can be larger than what is written.
		byte[] output = new byte[cipher.getOutputSize(input.length)];
		int length = cipher.processBytes(input, 0, input.length, output, 0);
		length += cipher.doFinal(output, length);
		// Trims to the bytes actually written: on decryption doFinal strips the padding, so length
		// ends below the buffer size.
		return Arrays.copyOf(output, length);
	}
}
