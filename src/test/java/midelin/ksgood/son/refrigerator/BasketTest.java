/*
 * Robolectric tests for the shopping basket, held in the box table of BoxDBHelper, covering the
 * list screen ViewBuyAct and the item screen ViewBuyFullAct. Each test starts with two seeded
 * rows, one with a price and one with an empty price. Rows are read back with SQL from the basket,
 * the food list (ProductDBHelper) and the fridge (RefrigeratorDBHelper). A moved row gets a photo
 * file under the target's picture directory, and the fridge splits the expiry text into year,
 * month and day columns. Confirmation dialogs are answered through TestSupport.answer.
 */
package midelin.ksgood.son.refrigerator;

import static midelin.ksgood.son.refrigerator.FreezerTest.edate;
import static midelin.ksgood.son.refrigerator.FreezerTest.pick;
import static midelin.ksgood.son.refrigerator.FridgeTest.date;
import static midelin.ksgood.son.refrigerator.TestSupport.answer;
import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.comeBack;
import static midelin.ksgood.son.refrigerator.TestSupport.listed;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
import static midelin.ksgood.son.refrigerator.TestSupport.rows;
import static midelin.ksgood.son.refrigerator.TestSupport.start;
import static midelin.ksgood.son.refrigerator.TestSupport.string;
import static midelin.ksgood.son.refrigerator.TestSupport.text;
import static midelin.ksgood.son.refrigerator.TestSupport.toast;
import static midelin.ksgood.son.refrigerator.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** The shopping basket: ViewBuyAct and ViewBuyFullAct over buy.db's box table. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

	final LocalDate today = LocalDate.now();
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
		// As the assertions read the row, column 1 is the photo path, 2 the price, 3 the name and
		// 7 the expiry text built by edate. The rows are seeded in this order, so index 0 is the
		// priced row and index 1 the one with an empty price.
		box("/sdcard/pictures/1.jpg", "우유", "1500", today.plusDays(3));
		box("/sdcard/pictures/2.jpg", "두부", "", today.plusDays(12));
	}

	/**
	 * Builds a basket row through TestSupport.dated with today as its date, then replaces edate
	 * with the expiry in the text form that FreezerTest.edate produces.
	 */
	void box(String path, String name, String price, LocalDate end) {
		ContentValues row = TestSupport.dated(path, name, price, today);
		row.put("edate", edate(end));
		TestSupport.insert(new BoxDBHelper(app), "box", row);
	}

	/**
	 * Uses the fridge database when fridge is true and the food-list database otherwise; both hold
	 * a table named food.
	 */
	List<List<String>> table(String sql, boolean fridge) {
		return rows(fridge ? new RefrigeratorDBHelper(app) : new ProductDBHelper(app), sql);
	}

	List<List<String>> boxes() {
		return rows(new BoxDBHelper(app), "SELECT * FROM box");
	}

	@Test
	public void theListShowsEachRowWithItsPriceAndATapOpensIt() throws Exception {
		ViewBuyAct buy = start(ViewBuyAct.class);
		// An empty price is listed as 0원, not left blank.
		assertEquals(Arrays.asList("우유 | 1500원", "두부 | 0원"), listed(buy, R.id.slist));
		comeBack(buy);

		((AdapterView<?>) buy.findViewById(R.id.slist)).performItemClick(null, 1, 1);
		// Tapping position 1 stores that row's photo path in ProInfo, which is how ViewBuyFullAct
		// later finds the row to show.
		assertEquals("/sdcard/pictures/2.jpg", ProInfo.getfName());
		assertEquals(ViewBuyFullAct.class.getName(), next(buy));
	}

	@Test
	public void everyRowMovesToTheFoodList() {
		ViewBuyAct buy = start(ViewBuyAct.class);
		click(buy, R.id.allrebtn);
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(string(buy, R.string.ViewBuyAct_Toast_act02), toast());
		assertTrue(boxes().isEmpty());
		List<List<String>> foods = table("SELECT * FROM food", false);
		assertEquals(2, foods.size());
		// Row 1 is the empty-priced item, so columns 2 and 3 read "" and its name; the price stays
		// empty in the food list rather than becoming 0.
		assertEquals(Arrays.asList("", "두부"), foods.get(1).subList(2, 4));
		assertEquals(edate(today.plusDays(12)), foods.get(1).get(7));
		// Food-list photos go under /sdcard/pictures/ and must exist as files after the move.
		assertTrue(foods.get(1).get(1).startsWith("/sdcard/pictures/") && new File(foods.get(1).get(1)).isFile());
		assertTrue(buy.isFinishing());
	}

	@Test
	public void everyRowMovesToTheFridgeWithItsExpirySplit() {
		ViewBuyAct buy = start(ViewBuyAct.class);
		click(buy, R.id.allfrbtn);
		answer(DialogInterface.BUTTON_POSITIVE);

		assertTrue(boxes().isEmpty());
		List<List<String>> foods = table("SELECT * FROM food", true);
		assertEquals(Arrays.asList("1500", "우유"), foods.get(0).subList(2, 4));
		// In the fridge the expiry is stored as three columns, 7 to 9, which are compared with
		// FridgeTest.date.
		assertEquals(date(today.plusDays(3)), foods.get(0).subList(7, 10));
		// Fridge photos live under /sdcard/picture/, singular, unlike the food list's
		// /sdcard/pictures/.
		assertTrue(foods.get(0).get(1).startsWith("/sdcard/picture/") && new File(foods.get(0).get(1)).isFile());
	}

	@Test
	public void deleteAllEmptiesTheBasket() {
		ViewBuyAct buy = start(ViewBuyAct.class);
		click(buy, R.id.alldelbtn);
		// A negative answer must leave both rows in place; only the positive one empties the
		// table.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, boxes().size());

		click(buy, R.id.alldelbtn);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(buy, R.string.ViewBuyAct_Toast_act01), toast());
		assertTrue(boxes().isEmpty());
	}

	/**
	 * Sets ProInfo's file name before the item screen starts, and the screen loads the row whose
	 * path matches. Its name field then shows that row's name.
	 */
	ViewBuyFullAct open(String path) {
		ProInfo.setfName(path);
		ViewBuyFullAct full = start(ViewBuyFullAct.class);
		comeBack(full);
		return full;
	}

	@Test
	public void theItemScreenChangesARow() {
		ViewBuyFullAct full = open("/sdcard/pictures/1.jpg");
		assertEquals("우유", text(full, R.id.nameedit));
		type(full, R.id.nameedit, "");
		click(full, R.id.modbuybtn);
		// An empty name is refused with error05.
		assertEquals(string(full, R.string.AddAct_Toast_error05), toast());

		type(full, R.id.nameedit, "두유");
		type(full, R.id.moneyedit, "2000");
		click(full, R.id.datebtn);
		// The expiry picked here, 20 days ahead, is written back to column 7 in edate's text form.
		pick(today.plusDays(20));
		click(full, R.id.modbuybtn);

		assertEquals(string(full, R.string.ViewBuyFullAct_Toast_act01), toast());
		List<String> row = boxes().get(0);
		assertEquals(Arrays.asList("2000", "두유"), row.subList(2, 4));
		assertEquals(edate(today.plusDays(20)), row.get(7));
		assertEquals(ViewBuyAct.class.getName(), next(full));
	}

	@Test
	public void theItemScreenDeletesARow() {
		// addbuybtn on the item screen removes the opened row, leaving only the other seeded item.
		click(open("/sdcard/pictures/1.jpg"), R.id.addbuybtn);
		assertEquals(1, boxes().size());
		assertEquals("두부", boxes().get(0).get(3));
	}

	@Test
	public void theItemScreenMovesARowToTheFoodListOrTheFridge() {
		ViewBuyFullAct full = open("/sdcard/pictures/1.jpg");
		click(full, R.id.buyyesbtn);
		assertEquals(string(full, R.string.ViewBuyFullAct_Toast_act03), toast());
		List<String> food = table("SELECT * FROM food", false).get(0);
		assertEquals(Arrays.asList("1500", "우유"), food.subList(2, 4));
		// The food list keeps the expiry as edate text in column 7, while the fridge below stores
		// it in columns 7 to 9.
		assertEquals(edate(today.plusDays(3)), food.get(7));
		assertTrue(new File(food.get(1)).isFile());

		// The second item goes to the fridge in the same test, so after both moves the basket is
		// empty.
		click(open("/sdcard/pictures/2.jpg"), R.id.buyfryesbtn);
		List<String> fridge = table("SELECT * FROM food", true).get(0);
		assertEquals(Arrays.asList("", "두부"), fridge.subList(2, 4));
		assertEquals(date(today.plusDays(12)), fridge.subList(7, 10));
		assertTrue(boxes().isEmpty());
	}

	@Test
	public void aCopyRefusedForItsDatesKeepsTheRowInTheBasket() {
		// Runs the same refusal for both copy buttons. A purchase date of today + 4 comes after
		// the seeded expiry of today + 3, which gives error02.
		for (int copy : new int[] { R.id.buyyesbtn, R.id.buyfryesbtn }) {
			ViewBuyFullAct full = open("/sdcard/pictures/1.jpg");
			click(full, R.id.buydatebtn);
			pick(today.plusDays(4));
			click(full, copy);
			assertEquals(string(full, R.string.AddAct_Toast_error02), toast());
			// Both rows remain after each refusal, and neither target table gets a row.
			assertEquals(2, boxes().size());
		}
		assertTrue(table("SELECT * FROM food", false).isEmpty());
		assertTrue(table("SELECT * FROM food", true).isEmpty());
	}
}
