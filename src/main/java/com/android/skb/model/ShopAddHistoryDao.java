/*
 * Non-singleton DAO for shop_add_history, which records a shop id and name with the day it was
 * added and supports delete and list-all queries.
 */
package com.android.skb.model;

import android.database.Cursor;
import android.database.SQLException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShopAddHistoryDao extends DAO {
	public static String CREATE = "create table if not exists " +
			  "shop_add_history(shop_id integer,shop_name text, createdate text)";
	
	public void createTable() {
		doSQL(CREATE);
	}
	
	public void insert(int shopId,String name) {
		Date d=new Date();
		// Month and day are written without leading zeros. The date goes into the SQL as a quoted
		// literal while the name is bound, and a null name is stored as the text null.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-M-d");
		StringBuilder buf = new StringBuilder();
		buf.append("insert into shop_add_history(shop_id, shop_name, createdate)");
		buf.append(" values("+shopId+",?,'");
		buf.append(sdf.format(d)+"')");
		
		doSQL(buf.toString(), new Object[] {String.valueOf(name)});
	}

	public void delete(int shopId) {
		String sql = "delete from shop_add_history where shop_id="+shopId;
		doSQL(sql);
	}
	
	public void deletes() {
		String sql = "delete from shop_add_history ";
		doSQL(sql);
	}

	public List<DataItem> selects() {
		String sql = "select * from shop_add_history";
		return doSelectObjs(sql, 1);
	}
	
	@Override
	protected DataItem createObject() {
		return new ShopAddHistoryItem();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		ShopAddHistoryItem shopAddHistoryItem = (ShopAddHistoryItem)obj;
		// Columns are read by position in table order.
		shopAddHistoryItem.shopId = rs.getInt(0);
		shopAddHistoryItem.shopName = rs.getString(1);
		shopAddHistoryItem.createDate = rs.getString(2);
	}

	

}
