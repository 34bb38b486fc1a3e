package com.zalveria.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zalveria.SAZalveriaApplication;

public class Utils {

	/**
	 * Created on the first getInstance call, which also fixes the key for the rest of the process.
	 */
	private static Utils mInstance = null;
	private TelephonyManager mTelephonyManager = null;
	private String mEncryptionKey = null;
	
	/**
	 * The key is the subscriber id, with a constant used when the id is null or empty.
	 */
	private void initEncryption() {
		
		mTelephonyManager = (TelephonyManager)SAZalveriaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		mEncryptionKey = mTelephonyManager.getSubscriberId();
		if (mEncryptionKey == null || mEncryptionKey.length()==0) // fall back when no subscriber id is available
		{
			mEncryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
		}
		
	}
	
	public static Utils getInstance() {
		if (mInstance == null) {
			mInstance = new Utils();
			mInstance.initEncryption();
		}
		
		return mInstance;
	}
	
	/**
	 * encryptStr and decryptStr both use the key fixed in initEncryption.
	 */
	public String encryptStr(String str) throws Exception {
		
		return SimpleCrypto.encrypt(mEncryptionKey, str);
		
	}
	
	public String decryptStr(String encryptedStr) throws Exception {
		
		return SimpleCrypto.decrypt(mEncryptionKey, encryptedStr);
		
	}
	
	
	// returns 0 if they are equal, -1 if lower, and 1 if higher

	public int isVersionLower(String versionToCheck, String targetVersion) throws NumberFormatException {
		
		int retVal = 0;
		
		
		String[] targetVerStr = targetVersion.split("\\.");
		String[] verToCheckStr = versionToCheck.split("\\.");
		int[] tVer = new int[targetVerStr.length];
		int[] verToCheck = new int[verToCheckStr.length];
		
		
		for (int i = 0; i < targetVerStr.length; i++) // taking care of random versions like 1.1.33x
		{
			if (targetVerStr[i].length() > 2)
			{
				targetVerStr[i] = targetVerStr[i].replaceAll("\\D.*", "");
			}
			
			tVer[i] = Integer.valueOf(targetVerStr[i]);
			
		}
		
		for (int i = 0; i < verToCheckStr.length; i++) // taking care of random versions like 1.1.33x
		{
			if (verToCheckStr[i].length() > 2)
			{
				verToCheckStr[i] = verToCheckStr[i].replaceAll("\\D.*", "");
			}
			
			verToCheck[i] = Integer.valueOf(verToCheckStr[i]);
			
		}
		
		for (int i = 0; i < verToCheck.length && i < tVer.length; i++) {
			
			if (verToCheck[i] < tVer[i]) {
		
				retVal = -1;
				break;
				
			} else if (verToCheck[i] > tVer[i]) {
				
				retVal = 1;
				break;
				
			}
		}
		
		if (retVal == 0 && verToCheck.length != tVer.length) {
			
			if (verToCheck.length < tVer.length) {
				retVal = -1;
			} else {
				retVal = 1;
			}
			
		}
		
		return retVal;
		
	}
	
	public String getHost(String url) {
		String s;

		// check if the URL is empty
		if ( url == null || url.length() == 0)
		{
			s = "";
		} else
		{
			// assume all urls start like http://something.com
			// so, find the double slashes (//)
			int doubleslash = url.indexOf("//");
			if (doubleslash == -1)
			{
				doubleslash = 0;
			} else
			{
				doubleslash += 2;
			}
			// now, find the first slash (/) after the double slashes
			int end = url.indexOf('/', doubleslash);
			end = end >= 0 ? end : url.length();

			// get the substring between the double slashes and the first slash
			s = url.substring(doubleslash, end);
		}

		return s;
	}
	
	
	public String getBaseDomain(String url) {
		String host = getHost(url);

		int startIndex = 0;
		int nextIndex = host.indexOf('.');
		int lastIndex = host.lastIndexOf('.');
		while (nextIndex < lastIndex)
		{
			startIndex = nextIndex + 1;
			nextIndex = host.indexOf('.', startIndex);
		}

		if (startIndex > 0)
		{
			return host.substring(startIndex);
		} else
		{
			return host;
		}
	}
	
}
