/*
 * Encrypts and decrypts strings with Triple DES in CBC mode and PKCS7 padding from the BC
 * provider, carrying ciphertext as Base64 text. Key and IV come from native methods in the
 * zoncrypto library, which is loaded once when the class is first used, and both methods fetch
 * them again on every call.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ZonCrypto {
	static {
		System.loadLibrary("zoncrypto");
	}

	// Key and IV are supplied by the native library
	private static native byte[] getApplicationKey(Context context);

	private static native byte[] getApplicationIv(Context context);

	public static String encrypt(String input, Context context)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Uses the platform default charset; decrypt rebuilds the string with the default as well,
		// so text round-trips only when both ends use the same one.
		byte[] data = input.getBytes();
		byte[] keyBytes = getApplicationKey(context);
		byte[] ivBytes = getApplicationIv(context);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7Padding", "BC");
		SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
		IvParameterSpec iv = new IvParameterSpec(ivBytes);

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encrypted = cipher.doFinal(data);
		// Base64.DEFAULT inserts line breaks into long output, and decoding with DEFAULT accepts
		// them.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	public static String decrypt(String input, Context context)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Input must be Base64 produced by encrypt; a different key or IV, or damaged data,
		// usually fails in doFinal with BadPaddingException.
		byte[] data = Base64.decode(input, Base64.DEFAULT);
		byte[] keyBytes = getApplicationKey(context);
		byte[] ivBytes = getApplicationIv(context);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7Padding", "BC");
		SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
		IvParameterSpec iv = new IvParameterSpec(ivBytes);

		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] decrypted = cipher.doFinal(data);
		String output = new String(decrypted);
		return output;
	}
}
