/*
 * Serializable department with an id, a name and an ordered list of TWoDepartmentVO entries that
 * callers fill with addTwoDepartmentVO and read back by position.
 */
package com.android.skb.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartmentVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String id = null;
	private String name = null;
	private List<TWoDepartmentVO> list = new ArrayList<TWoDepartmentVO>();
	
	public DepartmentVO() {
		
	}
	
	public DepartmentVO(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<TWoDepartmentVO> getList() { return list; }
	public void setList(List<TWoDepartmentVO> list) { this.list = list; }
	
	/**
	 * Returns null instead of throwing when pos is negative or past the end, e.g. pos 3 on a
	 * three-entry list.
	 */
	public TWoDepartmentVO getTwoDepartmentVO(int pos) {
		TWoDepartmentVO vo = null;
		try {
			vo = list.get(pos);
		} catch (IndexOutOfBoundsException e) {}
		return vo;
	}
	
	public void addTwoDepartmentVO(TWoDepartmentVO vo) { list.add(vo); }
	/**
	 * Reports 0 when setList has installed null; size gives the same count.
	 */
	public int getListSize() { return (list == null) ? 0 : list.size(); }
	public void clearList() { list.clear(); }
	public int size() { return (list != null) ? list.size() : 0; }
}
