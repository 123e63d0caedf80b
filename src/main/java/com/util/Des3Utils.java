package com.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(DESede)加密：与服务器约定的密钥加密下单数据，结果为 Base64 文本
 */
public class Des3Utils {
	/** 与服务器约定的 3DES 密钥(24 字节)，发布前替换 */
	private static final String SECRET_KEY = "YOUR_DES3_SECRET_KEY_24B";
	/** 加解密统一使用的编码 */
	private static final String ENCODING = "UTF-8";

	/**
	 * 3DES 加密
	 *
	 * @param plainText 明文
	 * @return Base64 编码的密文
	 * @throws Exception 密钥或加密出错
	 */
	public static String encodeText(String plainText) throws Exception {
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(ENCODING));
		Key deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
		return Base64.encodeToString(encryptData, Base64.NO_WRAP);
	}
}
