/*
 * Runs BorrowCartDBManager and HttpCacheDBManager on the app's SQLite tables under Robolectric.
 * The cart test fills the cart with four books from two libraries through both add paths, checks
 * the grouping by library, then deletes by book id and through a second manager. The cache test
 * stores one entry that is fresh and one that is already expired and reads each back.
 */
package com.veltanix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.entity.BorrowCartInfo;

/** The borrow cart's rules and the HTTP cache's expiry, on the app's own SQLite tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private static BorrowCartBookInfo book(int id, int libId, String libName) {
		// The id also makes the title and the code, so book 3 gets code "100000003"; the last
		// argument is the same 30 for every book.
		return new BorrowCartBookInfo(id, "书" + id, null, null, "1", "10000000" + id, libId, libName, 30);
	}

	@Test
	public void cartGroupsBooksByLibraryAndRemovesThem() {
		BorrowCartDBManager cart = new BorrowCartDBManager(RuntimeEnvironment.getApplication());
		cart.add(Arrays.asList(book(1, 5, "东城馆"), book(2, 3, "西城馆"), book(3, 5, "东城馆")));
		cart.insert(book(4, 3, "西城馆"));

		// add for a list and insert for one book fill the same table: 3 + 1 = 4.
		assertEquals(4, cart.getCount());
		List<BorrowCartInfo> groups = cart.queryBorrowCartList();
		assertEquals(2, groups.size());
		// The groups come ordered by library id, 3 before 5, although books of library 5 were
		// added first.
		assertEquals("3", groups.get(0).getLibID());
		assertEquals("西城馆", groups.get(0).getLibName());
		assertEquals("5", groups.get(1).getLibID());
		assertTrue(cart.ifExistByBookId(3));

		assertTrue(cart.deleteByBookId(3));
		assertFalse(cart.ifExistByBookId(3));
		// deleteByBookId returns true only when a row was there, so a second delete gives false.
		assertFalse(cart.deleteByBookId(3));
		assertEquals(1, cart.queryByBookId("1").size());
		cart.delete(1);
		// A new manager on the same application sees 2 rows (4 minus book 3 minus book 1), so the
		// deletes reached the database.
		assertEquals(2, new BorrowCartDBManager(RuntimeEnvironment.getApplication()).getCount());
	}

	@Test
	public void cacheServesAnEntryUntilItsKeepTimeHasPassed() {
		Context c = RuntimeEnvironment.getApplication();
		HttpCacheDBManager.insert(c, "/Area/GetTopCities/0", "fresh", 60);
		// 60 seconds keeps the first entry fresh; -1 stores the second as already expired.
		HttpCacheDBManager.insert(c, "/Area/GetAreaList/0", "stale", -1);

		assertEquals("fresh", HttpCacheDBManager.getResultByKey(c, "/Area/GetTopCities/0"));
		assertNull(HttpCacheDBManager.getResultByKey(c, "/Area/GetAreaList/0"));
		// Reading the expired entry again still gives null.
		assertNull(HttpCacheDBManager.getResultByKey(c, "/Area/GetAreaList/0"));
		HttpCacheDBManager.removeCacheByKey(c, "/Area/GetTopCities/0");
		assertNull(HttpCacheDBManager.getResultByKey(c, "/Area/GetTopCities/0"));
	}
}
