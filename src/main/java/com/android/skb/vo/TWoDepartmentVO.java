/*
 * Serializable public-field entry kept in DepartmentVO lists: id, name, type, ntfContent and
 * ntfHttp.
 */
package com.android.skb.vo;

import java.io.Serializable;

public class TWoDepartmentVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String id = null;
	public String name = null;
	public String type;
	public String ntfContent;
	public String ntfHttp;
}
