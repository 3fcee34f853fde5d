/*
 * Carries the three string arguments of authentication in a form the SOAP serializer can walk. The
 * serializer reads the count, then for each index takes a name and a string type from
 * getPropertyInfo and a value from getProperty. Each value is held twice, in a public field and in
 * a parallel array, and only the array is read during serialization.
 */
package com.quamevan.base.journal.soap.vo;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AuthInput implements KvmSerializable {

	/**
	 * The order here must match the properties array: index 0 is password, 1 is user and 2 is
	 * jornal.
	 */
	private String[] propertiesNames = new String[] { "password", "user", "jornal" };
	private String[] properties = new String[3];
	
	public String password;
	public String user;
	public String jornal;
	
	public AuthInput() {
		password = "";
		properties[0] = "";
		user = "";
		properties[1] = "";
		jornal = "";
		properties[2] = "";
	}
	
	public AuthInput(String password, String user, String jornal) {
		this.password = password;
		properties[0] = password;
		this.user = user;
		properties[1] = user;
		this.jornal = jornal;
		properties[2] = jornal;
	}
	
	@Override
	public Object getProperty(int index) {
		return properties[index];
	}

	@Override
	public int getPropertyCount() {
		return properties.length;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hash, PropertyInfo info) {
		info.type = PropertyInfo.STRING_CLASS;
		info.name = propertiesNames[index];
		
	}

	@Override
	public void setProperty(int index, Object value) {
		// Writes only the array, so the matching public field keeps its old value. A null value
		// throws here because toString is called on it.
		properties[index] = value.toString();
	}

}
