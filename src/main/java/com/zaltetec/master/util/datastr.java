/*
 * Wraps AES256Cipher.AES_Encode so that callers get a string back without having to handle its
 * checked exceptions.
 */
package com.zaltetec.master.util;

import com.zaltetec.master.AES256Cipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class datastr {
	/**
	 * Returns the encoded text, or an empty string if AES_Encode throws one of the seven caught
	 * exceptions; unchecked exceptions still propagate to the caller.
	 */
	public static String encoding(String datastr1) {
		String p_datstr="";
			try 
			{
				p_datstr = AES256Cipher.AES_Encode(datastr1);
			} 
			catch (InvalidKeyException e) 
			{
				// Each failure is logged through PrinLog, which prints only when its DBG flag is
				// on, and its stack trace is also printed.
				PrinLog.Debug("error", "Main_encodingid_error :: " +e);
				e.printStackTrace();
			} 
			catch (UnsupportedEncodingException e) 
			{
				PrinLog.Debug("error", "Main_encodingid_error2 :: " +e);
				e.printStackTrace();
			} 
			catch (NoSuchAlgorithmException e) 
			{
				PrinLog.Debug("error", "Main_encodingid_error3 :: " +e);
				e.printStackTrace();
			} 
			catch (NoSuchPaddingException e) 
			{
				PrinLog.Debug("error", "Main_encodingid_error4 :: " +e);
				e.printStackTrace();
			} 
			catch (InvalidAlgorithmParameterException e) 
			{
				PrinLog.Debug("error", "Main_encodingid_error5 :: " +e);
				e.printStackTrace();
			} 
			catch (IllegalBlockSizeException e) 
			{
				PrinLog.Debug("error", "Main_encodingid_error6 :: " +e);
				e.printStackTrace();
			} 
			catch (BadPaddingException e) 
			{
				PrinLog.Debug("error", "Main_encodingid_error7 :: " +e);
				e.printStackTrace();
			}
		return p_datstr;
	}
}
