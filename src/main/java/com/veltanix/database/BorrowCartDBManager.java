/*
 * Keeps a borrowing cart of books in the local SQLite table borrow_cart, one row per stored book,
 * and reads it back either as full book records or as one entry per location. The constructor
 * opens a writable database through QfqDBHelper, and every method works on that single handle.
 * Full-table reads go through queryTheCursor, which sorts by inlibrary_id so that rows of one
 * location arrive together. delete and closeDB close the handle, so they have to be the last call
 * made on an instance.
 */
package com.veltanix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.entity.BorrowCartInfo;

import java.util.ArrayList;
import java.util.List;

public class BorrowCartDBManager {

	private QfqDBHelper helper;
	
	private SQLiteDatabase db;
	
	/**
	 * Used only to show the Toast when delete fails.
	 */
	private Context context;
	public BorrowCartDBManager(Context context) {
		helper = new QfqDBHelper(context);
		// The first time the database file is opened, this runs QfqDBHelper.onCreate, which
		// creates both tables.
		db = helper.getWritableDatabase();
		this.context = context;
	}
	
	/**
	 * 添加
	 * @param list of book_info
	 */
	public void add(List<BorrowCartBookInfo> list) {
		// All rows of the list go in one transaction: if any insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, so none of the list
		// is stored; an empty list commits nothing.
		db.beginTransaction();
		try {
			for (BorrowCartBookInfo book : list) {
				// The leading null fills the _id AUTOINCREMENT column so SQLite assigns it, and
				// the nine values must follow the column order of the CREATE TABLE in QfqDBHelper.
				// Nothing checks book_id, so adding the same book twice gives two rows.
				db.execSQL(
						"INSERT INTO borrow_cart VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] {  book.book_id,
										book.book_name,
										book.cover_url,
										book.book_cover,
										book.book_purview,
										book.book_code,
										book.inlibrary_id,
										book.inlibrary_name,
										book.borrow_day
										});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 添加
	 * @param book_info
	 */
	public void insert(BorrowCartBookInfo book) {
		// Same row layout as add, but a single row outside any transaction.
		db.execSQL("insert into borrow_cart values (null,?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
						 book.book_id,
						 book.book_name,
						 book.cover_url,
						 book.book_cover,
						 book.book_purview,
						 book.book_code,
						 book.inlibrary_id,
						 book.inlibrary_name,
						 book.borrow_day});
	}
	
	/**
	 * 查找全部 book
	 * @return list of book_info
	 */
	public List<BorrowCartBookInfo> query() {
		ArrayList<BorrowCartBookInfo> bookList = new ArrayList<BorrowCartBookInfo>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			BorrowCartBookInfo book = new BorrowCartBookInfo();
			book.book_id = c.getInt(c.getColumnIndex("book_id"));
			book.book_name = c.getString(c.getColumnIndex("book_name"));
			book.cover_url = c.getString(c.getColumnIndex("cover_url"));
			book.book_cover = c.getBlob(c.getColumnIndex("book_cover"));
			book.book_purview = c.getString(c.getColumnIndex("book_purview"));
			book.book_code = c.getString(c.getColumnIndex("book_code"));
			book.inlibrary_id = c.getInt(c.getColumnIndex("inlibrary_id"));
			book.inlibrary_name = c.getString(c.getColumnIndex("inlibrary_name"));
			book.borrow_day = c.getInt(c.getColumnIndex("borrow_day"));
			bookList.add(book);
		}
		c.close();
		return bookList;
	}
	
	/**
	 * 查找全部 BorrowCart
	 * @return list of borrowCart_info
	 */
	public List<BorrowCartInfo> queryBorrowCartList() {
		// Collapses the sorted rows into one entry per location by starting a new entry whenever
		// inlibrary_id differs from the previous row's. Rows with ids 3, 3, 5 yield entries "3"
		// and "5", each named after the first row of its group, with check false and no book list
		// set.
		ArrayList<BorrowCartInfo> borrowCartList = new ArrayList<BorrowCartInfo>();
		Cursor c = queryTheCursor();
		// Starts at -1 as the previous id, so a first row whose inlibrary_id is itself -1 produces
		// no entry.
		int inlibrary_id = -1;
		while (c.moveToNext()) {
			int inlibrary_now_id = c.getInt(c.getColumnIndex("inlibrary_id"));
			if (inlibrary_id != inlibrary_now_id) {
				BorrowCartInfo bi = new BorrowCartInfo();
				bi.setLibID(inlibrary_now_id
						+ "");
				bi.setLibName(c.getString(c.getColumnIndex("inlibrary_name")));
				bi.setCheck(false);
				borrowCartList.add(bi);
				inlibrary_id = inlibrary_now_id;
			}
		}
		c.close();
		return borrowCartList;
	}
	
	/**
	 * query all counts
	 * @return counts
	 */
	public int getCount() {
		Cursor c = queryTheCursor();
		c.moveToFirst();
		int result = c.getCount();
		c.close();
		return result;
	}
	
	/**
	 * find book if exist or not by id
	 * @param int book_id
	 * @return true or false
	 */
	public boolean ifExistByBookId(int book_id) {
		boolean flag = false;
		String[] columns = null;
		String where = "book_id = ?";
		String[] whereValue = {book_id + ""};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor c = db.query("borrow_cart", columns, where, whereValue, groupBy, having, orderBy);
		if (c.moveToNext()) {
			flag = true;
		}
		c.close();
		return flag;
	}
	
	/**
	 * find book info by string match book id
	 * @param String bookId
	 * @return list of book_info
	 */
	public List<BorrowCartBookInfo> queryByBookId(String bookId) {
		ArrayList<BorrowCartBookInfo> bookList = new ArrayList<BorrowCartBookInfo>();
		// QfqDBHelper.book_id supplies the column name; the string is compared against an INTEGER
		// column, where SQLite's numeric affinity lets text such as "12" match the stored 12.
		Cursor c = db.query("borrow_cart", null, QfqDBHelper.book_id + "=?", new String[] {bookId}, null, null, null);
		while (c.moveToNext()) {
			BorrowCartBookInfo book = new BorrowCartBookInfo();
			book.book_id = c.getInt(c.getColumnIndex("book_id"));
			book.book_name = c.getString(c.getColumnIndex("book_name"));
			book.cover_url = c.getString(c.getColumnIndex("cover_url"));
			book.book_cover = c.getBlob(c.getColumnIndex("book_cover"));
			book.book_purview = c.getString(c.getColumnIndex("book_purview"));
			book.book_code = c.getString(c.getColumnIndex("book_code"));
			book.inlibrary_id = c.getInt(c.getColumnIndex("inlibrary_id"));
			book.inlibrary_name = c.getString(c.getColumnIndex("inlibrary_name"));
			book.borrow_day = c.getInt(c.getColumnIndex("borrow_day"));
			bookList.add(book);
		}
		c.close();
		return bookList;
	}
	
	/**
	 * delete book by book_id
	 * @param book_id
	 */
	public void delete(int book_id) {
		String del = "delete from borrow_cart where book_id = " + book_id;
		try {
			db.execSQL(del);
		} catch (SQLException e) {
			// Only SQLException is caught here; the next line closes the database whether or not
			// the delete worked.
			Toast.makeText(context, "删除失败，请重试", 1000).show();
		}
		closeDB();
	}
	
	/**
	 * delete book by book id
	 * @param int book_id
	 * @return true or false
	 */
	public boolean deleteByBookId(int book_id) {
		boolean flag = false;
		// delete returns the number of rows removed, so this is true when at least one row had the
		// id; unlike delete, this leaves the database open.
		int code = db.delete("borrow_cart", "book_id = ?", new String[] {book_id + ""});
		if (code > 0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * @return cursor
	 */
	public Cursor queryTheCursor() {
		// The ascending inlibrary_id order is what the grouping in queryBorrowCartList depends on;
		// the caller must close the returned cursor.
		Cursor c = db.rawQuery(
				"SELECT * FROM borrow_cart ORDER BY inlibrary_id ASC", null);
		return c;
	}
	
	/**
	 * db already opened, close it in need
	 */
	public void closeDB() {
		db.close();
	}
}
