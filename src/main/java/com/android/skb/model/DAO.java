/*
 * Base class for the table DAOs: subclasses supply createObject and doLoad, and the shared helpers
 * run SQL on the connection taken from the MfPreferences singleton on each call. Reads go through
 * load, which builds an empty item and lets the subclass fill it from the cursor's current row.
 * Errors caught by these helpers are printed and turned into defaults such as null, 0 or an empty
 * or partial list.
 */
package com.android.skb.model;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.skb.utils.MfPreferences;

import java.util.ArrayList;
import java.util.List;

public abstract class DAO {
	/**
	 * Captured when the DAO is constructed; getConnection is then called on it for every
	 * statement.
	 */
	private MfPreferences thePrefs = MfPreferences.getInstance();
	
	protected abstract DataItem createObject();
	
	protected abstract void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException;
		
	public DataItem doSelectObj(String query, int flag) {
		SQLiteDatabase con = thePrefs.getConnection();
		DataItem dataObject = null;
		try {
			Cursor rs = con.rawQuery(query, null);
			// An empty result leaves dataObject null.
			rs.moveToFirst();
			if(rs.isAfterLast() == false) {
				dataObject = load(rs, flag);
			}
			rs.close();
		}
		catch(SQLException se) {
			se.printStackTrace();
		}
		return dataObject;
	}
	
	public int getCount(String query) {
		return getCount(query, null);
	}
	
	// query with bound arguments for the ? placeholders
	public int getCount(String query, String[] args) {
		SQLiteDatabase con = thePrefs.getConnection();
		int count = 0;
		try {
			Cursor rs = con.rawQuery(query, args);
			rs.moveToFirst();
			if(rs.isAfterLast() == false) {
				// A count query returns one row whose first column is the total; 0 is returned
				// when there is no row or an SQLException is caught.
				count = rs.getInt(0);
			}
			rs.close();
		}
		catch(SQLException se) {
			se.printStackTrace();
		}
		return count;
	}
	
	public List<DataItem> doSelectObjs(String query, int flag) {
		Log.d("-----------",query);
		SQLiteDatabase con = thePrefs.getConnection();
		List<DataItem> dataPairs = new ArrayList<DataItem>();
		try {
			Cursor rs = con.rawQuery(query, null);
			rs.moveToFirst();
			// If any row throws, the exception is caught and the rows already added are returned.
			while(rs.isAfterLast() == false) {
				DataItem dataObject = load(rs, flag);
				dataPairs.add(dataObject);
				rs.moveToNext();
			}
			rs.close();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dataPairs;
	}
	
	/**
	 * Template step: the subclass creates the item and copies the cursor's current row into it;
	 * flag is passed through unchanged.
	 */
	protected DataItem load(Cursor rs, int flag) {
		DataItem obj = createObject();
		
		doLoad(obj, rs, flag);
		
		return obj;
	}

	public void doSQL(String sql) {
		SQLiteDatabase con = thePrefs.getConnection();
		try {
			con.execSQL(sql);
		}
		catch(SQLException sqe) {
			sqe.printStackTrace();
		}
	}
	
	// statement with bound arguments for the ? placeholders
	public void doSQL(String sql, Object[] args) {
		SQLiteDatabase con = thePrefs.getConnection();
		try {
			con.execSQL(sql, args);
		}
		catch(SQLException sqe) {
			sqe.printStackTrace();
		}
	}
	
	public int doSQLSequence(String sql,String tableName) {
		Log.d("sql execution",sql);
		SQLiteDatabase con = thePrefs.getConnection();
		int rowId=0;
		try {
			con.execSQL(sql);
			// last_insert_rowid is per connection, so it reports the row just inserted by execSQL.
			// Selecting it from tableName yields one row per table row, and an empty table gives
			// no row and leaves 0.
			Cursor rs=con.rawQuery("select last_insert_rowid() from "+tableName,null);
			rs.moveToFirst();
			if(rs.isAfterLast()==false){
			rowId=rs.getInt(0);
			}
			rs.close();
				
		}
		catch(SQLException sqe) {
			sqe.printStackTrace();
		}
		return rowId;
	}

}
