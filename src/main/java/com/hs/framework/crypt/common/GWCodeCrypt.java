package com.hs.framework.crypt.common;

/** 
 * 类名称：GWCodeCrypt
 * 类描述：沿用 DefaultCodeCrypt 的加密解密实现
 */
public class GWCodeCrypt extends DefaultCodeCrypt {
}
