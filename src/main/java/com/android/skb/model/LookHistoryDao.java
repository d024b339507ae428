/*
 * Lazily created singleton DAO for look_history, a log of viewed food ids with a timestamp.
 * shake_id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert, and getLookHistories pages
 * the rows by it in descending order.
 */
package com.android.skb.model;

import android.database.Cursor;
import android.database.SQLException;

import java.util.List;

public class LookHistoryDao extends DAO {
	public static LookHistoryDao INSTANCE;
	
	public static String CREATE = "create table if not exists " +
			  "look_history(shake_id integer PRIMARY KEY, food_id integer, create_date date)";

	private LookHistoryDao() {
		
	}
	
	public static LookHistoryDao getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new LookHistoryDao();
		}
		return INSTANCE;
	}
	
	public void createTable() {
		doSQL(CREATE);
	}
	
	public void insert(LookHistoryItem lookHistoryItem) {
		
		StringBuilder buf = new StringBuilder();
		buf.append("insert into look_history(food_id , create_date )");
		buf.append(" values("+lookHistoryItem.foodID+",");
		// datetime('now') stores the current UTC time in SQLite's text format.
		buf.append(" datetime('now'))");
		
		doSQL(buf.toString());
		
	}

	public void delete(int food_id) {
		String sql = "delete from look_history where food_id="+food_id;
		doSQL(sql);
	}
	
	public void deletes() {
		String sql = "delete from look_history ";
		doSQL(sql);
	}

	public List<DataItem> getLookHistories(int idx) {
		// Uses the LIMIT offset, count form: it skips idx rows and returns up to 10, e.g. idx 20
		// returns the 21st to 30th rows by descending shake_id.
		String sql = "select * from look_history order by shake_id desc limit "+idx+" ,"+10;
		return doSelectObjs(sql, 1);
	}
	
	public int getLookHistory(int food_id) {
		String sql = "select count(*) count from look_history where food_id = "+food_id;
		// Number of history rows for this food id; 0 means it was never logged.
		return getCount(sql);
	}
	
	@Override
	protected DataItem createObject() {
		return new LookHistoryItem();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		LookHistoryItem lookHistoryItem = (LookHistoryItem)obj;
		// Only food_id (column 1) is read, so createDate stays null.
		lookHistoryItem.foodID = rs.getInt(1);
	}
	
}
