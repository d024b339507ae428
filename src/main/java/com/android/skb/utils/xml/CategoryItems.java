/*
 * Result of a category query: code, error, a type string and an ordered list of id/name pairs
 * built by addCategory.
 */
package com.android.skb.utils.xml;

import java.util.ArrayList;

public class CategoryItems {

	public String error;
	public int code;
	public String type;
	
	public ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
	
	public CategoryItems(){
		
	}
	
	/**
	 * The parser passes the category name as the code argument, and it ends up in the entry's code
	 * field.
	 */
	public void addCategory( int id, String code ) {

		CategoryItem vo = new CategoryItem();
		vo.key = id;
		vo.code = code;
		
		this.items.add( vo );
	}
	
	public CategoryItem get( int index ) {
		return this.items.get( index );
	}
	
	public int size() {
		return this.items.size();
	}
	
	public class CategoryItem {
		public int key;
		public String code;
	}
	
}
