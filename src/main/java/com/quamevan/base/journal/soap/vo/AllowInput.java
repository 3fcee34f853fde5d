/*
 * Carries the three string arguments of the permission check in a form the SOAP serializer can
 * walk. The serializer reads the count, then for each index takes a name and a string type from
 * getPropertyInfo and a value from getProperty. Each value is held twice, in a public field and in
 * a parallel array, and only the array is read during serialization.
 */
package com.quamevan.base.journal.soap.vo;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AllowInput implements KvmSerializable {

	/**
	 * The order here must match the properties array: index 0 is edicao, 1 is token and 2 is
	 * jornal.
	 */
	private String[] propertiesNames = new String[] { "edicao", "token", "jornal" };
	private String[] properties = new String[3];
	
	public String edicao;
	public String token;
	public String jornal;
	
	public AllowInput() {
		edicao = "";
		properties[0] = "";
		token = "";
		properties[1] = "";
		jornal = "";
		properties[2] = "";
	}
	
	public AllowInput(String edicao, String token, String jornal) {
		this.edicao = edicao;
		properties[0] = edicao;
		this.token = token;
		properties[1] = token;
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
