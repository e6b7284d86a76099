/*
 * Action that AES-encrypts its String property with its Key and IV properties through
 * SecurityUtils.encryptAES and returns the result.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ItemProperty;
import com.quaberix.flexcoder2.utilities.SecurityUtils;

public class AesEncryptAction extends Action {
	private static String KEY = "Key";
	private static String IV = "IV";
	private static String STRING = "String";
	
	public AesEncryptAction(Context context) {
		super(context, AESENCRYPT);
	}

	@Override
	public String perform() {
		try {

			ItemProperty stringProperty = getActionProperty(STRING);
			ItemProperty keyProperty = getActionProperty(KEY);
			ItemProperty ivProperty = getActionProperty(IV);
			
			// A null String property encrypts an empty string. A null Key or IV property, or any
			// failure in encryption, returns null.
			return SecurityUtils.encryptAES(keyProperty.getPropertyValue(), ivProperty.getPropertyValue(), stringProperty != null ? stringProperty.getPropertyValue() : "");
		} catch (Exception e) {
			return null;
		}
	}

}
