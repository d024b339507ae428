/*
 * Non-singleton DAO for the category table, which stores a numeric type_id and key with a text
 * code; rows are read and deleted by type_id.
 */
package com.android.skb.model;

import android.database.Cursor;
import android.database.SQLException;

import java.util.List;

public class CategoryDao extends DAO {
	public static String CREATE = "create table if not exists " +
			  "category(type_id integer, key integer, code text)";
	
	public void createTable() {
		doSQL(CREATE);
	}
	
	public void insert(int typeId, int key, String code) {
		StringBuilder buf = new StringBuilder();
		// With no column list, values must follow the table order type_id, key, code; code is
		// bound, and a null becomes the text null.
		buf.append("insert into category values(").append(typeId).append(",").append(key).append(",?)");
		doSQL(buf.toString(), new Object[] {String.valueOf(code)});
	}

	public List<DataItem> selectByType(int typeId) {
		String sql = "select * from category where type_id="+typeId;
		return doSelectObjs(sql, 1);
	}
	
	public void deleteByType(int typeId) {
		String sql = "delete from category where type_id="+typeId;
		doSQL(sql);
	}
	
	@Override
	protected DataItem createObject() {
		return new CategoryItem();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		
		CategoryItem item = (CategoryItem)obj;
		// Columns are read by position in table order.
		item.typeId = rs.getInt(0);
		item.key = rs.getInt(1);
		item.code = rs.getString(2);

	}

}
