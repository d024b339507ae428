/*
 * Field holder for one category row as loaded by CategoryDao.
 */
package com.android.skb.model;

public class CategoryItem extends DataItem {
	public int typeId;
	public int key;
	public String code;
}
