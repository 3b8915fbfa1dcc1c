/*
 * Stores any Java-serializable object in SharedPreferences as a Base64 string of its serialized
 * bytes and reads it back the same way. saveObject and getObject must use the same key. The stored
 * class must still match when read, and callers cast the returned Object.
 */
package com.lornevo.util;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectPersistent {

	// 获取到保存的对象
	public static Object getObject(SharedPreferences mSharedPreferences, String key) throws Throwable {
		String personBase64 = mSharedPreferences.getString(key, "");
		// Both directions use Base64.DEFAULT, so the line breaks it adds on encode are accepted on
		// decode.
		byte[] base64Bytes = Base64.decode(personBase64, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object curObj = ois.readObject();
		return curObj;
	}

	// 保存对象
	public static void saveObject(SharedPreferences mSharedPreferences, Object toBeSaveObj, String key) throws Exception {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// writeObject throws if the object or anything it refers to is not Serializable, and then
		// nothing is saved.
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(toBeSaveObj);// 把对象写入到OutputStream中
		String personBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		editor.putString(key, personBase64);
		// commit writes synchronously, so getObject can read the value straight after this
		// returns.
		editor.commit();
	}

}
