/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64.
 * The key and the IV both come from one fixed UTF-8 key string, so the same input always produces
 * the same output.
 */
package com.zaltetec.master;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 서버로 보내는 값의 암호화 (AES-256-CBC, PKCS5, Base64 문자열). 서버는 같은 키로 복호화한다.
 */
public class AES256Cipher {

	// 32자 키, IV 는 키의 앞 16바이트
	private static final String secretKey = "zaltetecmasterqrscanneraeskey256";

	public static String AES_Encode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// For AES-256 these UTF-8 bytes must number 32. Lengths of 16 or 24 select a smaller AES
		// key, and any other length makes init throw InvalidKeyException.
		byte[] keyData = secretKey.getBytes("UTF-8");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(keyData, 0, 16));
		byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 text on one line, with no inserted line breaks.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
