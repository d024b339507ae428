/*
 * Lazily created singleton DAO for the announce table, which holds announcements received from the
 * server. Rows are written with numbers concatenated into the SQL and text bound to placeholders.
 * inserts reconciles the table with a freshly received list by comparing each item's updatedate:
 * it replaces changed rows together with their cached images and drops rows the list no longer
 * contains.
 */
package com.android.skb.model;

import android.database.Cursor;
import android.database.SQLException;

import com.android.skb.utils.MfConstants;

import java.io.File;
import java.util.List;

public class AnnounceDao extends DAO{
	public static AnnounceDao INSTANCE;
	public static String CREATE = "create table if not exists " +
	"announce(an_id integer, title text, small_pic text, big_pic text, content text, type integer, linktype integer, linkid text, updatedate text)";
	
	private AnnounceDao() {
		
	}
	
	public static AnnounceDao getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new AnnounceDao();
		}
		return INSTANCE;
	}
	
	public void createTable() {
		doSQL(CREATE);
		
		// Adds an_seq, which CREATE lacks; once the column exists this statement fails, and doSQL
		// catches and prints the SQLException, so repeated calls are tolerated.
		doSQL("alter table announce add column an_seq integer");
	}
	
	public void insert(AnnounceItem announceItem) {
		
		StringBuilder buf = new StringBuilder();
		
		buf.append("insert into announce(an_id, title, small_pic, big_pic, content, type, linktype, linkid, updatedate, an_seq)");
		// Integer fields go straight into the SQL while the six text values bind to the ? marks in
		// order; updateDate passes through String.valueOf, so a null date is stored as the text
		// null.
		buf.append(" values("+announceItem.an_id+",?,?,?,?,");
		buf.append(announceItem.type+",");
		buf.append(announceItem.linkType+",?,?,");
		buf.append(announceItem.an_seq+")");
		
		doSQL(buf.toString(), new Object[] {
				announceItem.title,
				announceItem.smallPic,
				announceItem.bigPic,
				announceItem.content,
				announceItem.linkId,
				String.valueOf(announceItem.updateDate)});
	}
	
	/**
	 * Returns 0 when no row has this an_id, 1 when any such row has a different updatedate, and 2
	 * when all such rows match; e.g. a stored row for id 5 dated a with an incoming date b gives
	 * 1.
	 */
	public int getAnnounceCount(int an_id, String updateDate) {
		
		String sql = "select count(*) count from announce where an_id="+an_id;
		int count = getCount(sql);
		if(count == 0) {
			return 0;
		}
		else {
			sql = "select count(*) count from announce where an_id="+an_id+" and updatedate!=?";
			if(getCount(sql, new String[] {String.valueOf(updateDate)})>0) return 1;
		}
		
		return 2;
	}
	
	public void delete(int an_id) {
		String sql = "delete from announce where an_id="+an_id;
		doSQL(sql);
	}
	
	public void deleteOthers( String an_ids) {
		String sql = "delete from announce where an_id not in(" +an_ids + ")";
		doSQL(sql);
	}
	
	public void deletes() {
		String sql = "delete from announce ";
		doSQL(sql);
	}
	
	public void inserts(List<AnnounceItem> items) {
		
		StringBuilder buf = new StringBuilder();
		// Seeds the id list so the NOT IN clause is never empty. Items 3 and 7 give -1,3,7, and an
		// empty list deletes every row whose an_id is not -1.
		buf.append("-1");
		
		for(AnnounceItem item:items) {
			
			int update = getAnnounceCount(item.an_id, item.updateDate);
			if(update == 1) {
				// A changed item has its small and big image files under bmp/ann deleted before
				// the row is removed and reinserted; result 2 leaves the row untouched.
				String pathName = MfConstants.SDCARD_PATH+"bmp/ann/small"+item.an_id;
				String pathNameBig = MfConstants.SDCARD_PATH+"bmp/ann/big"+item.an_id;
				
				File file = new File(pathName);
				file.delete();
				File fileBig = new File(pathNameBig);
				fileBig.delete();
				
				delete(item.an_id);
				insert(item);
				
			}
			else if(update == 0) {
				insert(item);
			}
			
			buf.append(","+item.an_id);
			
		}
		
		deleteOthers(buf.toString());
	}
	
	public AnnounceItem getAnnounce(int an_id) {
		String sql = "select * from announce where an_id="+an_id;
		// Returns the first matching row, or null when there is none.
		return (AnnounceItem) doSelectObj(sql, 1);
		
	}
	
	public List<DataItem> getAnnounces() {
		// an_seq is used only for ordering; doLoad does not read it, so loaded items keep an_seq
		// 0.
		String sql = "select * from announce order by an_seq";
		return doSelectObjs(sql, 1);
	}

	@Override
	protected DataItem createObject() {
		return new AnnounceItem();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		AnnounceItem announceItem = (AnnounceItem)obj;
		// Columns are read by position from select *, which follows the table's column order, with
		// an_seq last after the alter.
		announceItem.an_id = rs.getInt(0);
		announceItem.title = rs.getString(1);
		announceItem.smallPic = rs.getString(2);
		announceItem.bigPic = rs.getString(3);
		announceItem.content = rs.getString(4);
		announceItem.type = rs.getInt(5);
		announceItem.linkType = rs.getInt(6);
		announceItem.linkId = rs.getString(7);
		announceItem.updateDate = rs.getString(8);
		
	}

}
