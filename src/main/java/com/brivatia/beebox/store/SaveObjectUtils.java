/*
 * Converts any serializable object into a Base64 string with Java serialization and back again, so
 * objects can be kept in string preferences such as userInfo.
 */
package com.brivatia.beebox.store;

import com.brivatia.beebox.utils.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class SaveObjectUtils {

	/**
	 * 对象序列化
	 * @param obj
	 * @return 对象序列化后的Base64字符串
	 */
	public static String encodeObj(Object obj) {
		// Returned unchanged when serialization throws, for example for a non-serializable object,
		// so callers get an empty string instead of an exception.
		String objBase64 = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			byte[] bytes = baos.toByteArray();
			objBase64 = new String(Base64.encodeBase64(bytes));
		} catch (IOException e) {
			DebugLog.e(e.getLocalizedMessage());
		}
		return objBase64;
	}

	/**
	 * 对象反序列化
	 * @param _objBase64 对象Base64编码
	 * @return 目标对象
	 */
	public static Object decodeObj(String _objBase64) {
		// Stays null when the bytes cannot be read back as an object, such as an unknown class or
		// a corrupt stream. Callers must cast the result and check it for null.
		Object model = null;
		byte[] objBytes = Base64.decodeBase64(_objBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			try {
				model = bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return model;
	}

}
