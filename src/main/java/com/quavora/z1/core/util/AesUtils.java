/*
 * Encrypts text to Base64 and decrypts it back with AES in CBC mode. Both directions build a fresh
 * Cipher through cipher, so decoding needs the same key and iv that encoding used.
 */
package com.quavora.z1.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the given key and iv, the cipher text in Base64.
 */
public class AesUtils {

	public static String aesEncodeBase64(String content, String key, String iv) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public static String aesDecodeBase64(String content, String key, String iv) throws Exception {
		// A wrong key or iv usually fails the padding check with BadPaddingException; otherwise it
		// gives garbled text.
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(content));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key's UTF-8 bytes must be 16, 24 or 32 long and the iv's exactly 16, or init throws.
		// For example, a 16-character ASCII key gives AES-128.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
