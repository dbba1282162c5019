/*
 * Robolectric tests for the food list in product.db: adding through AddAct, listing in ViewAct and
 * ViewGridAct, and editing or deleting in ViewFullAct. Rows are read back with SQL. Column 1 holds
 * the photo path, 2 the price, 3 the name, 4 to 6 the purchase year, month and day, and 7 the
 * expiry as edate text. ProInfo carries the chosen photo path from a list to the item screen, and
 * its vmode decides which list the item screen returns to. The static pick and edate helpers are
 * shared with BasketTest and FridgeTest.
 */
package midelin.ksgood.son.refrigerator;

import static midelin.ksgood.son.refrigerator.TestSupport.answer;
import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.comeBack;
import static midelin.ksgood.son.refrigerator.TestSupport.food;
import static midelin.ksgood.son.refrigerator.TestSupport.listed;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
import static midelin.ksgood.son.refrigerator.TestSupport.pickDate;
import static midelin.ksgood.son.refrigerator.TestSupport.rows;
import static midelin.ksgood.son.refrigerator.TestSupport.shown;
import static midelin.ksgood.son.refrigerator.TestSupport.sortsInto;
import static midelin.ksgood.son.refrigerator.TestSupport.start;
import static midelin.ksgood.son.refrigerator.TestSupport.string;
import static midelin.ksgood.son.refrigerator.TestSupport.text;
import static midelin.ksgood.son.refrigerator.TestSupport.toast;
import static midelin.ksgood.son.refrigerator.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/** The food list: AddAct, ViewAct, ViewGridAct and ViewFullAct over product.db. */
@RunWith(RobolectricTestRunner.class)
public class FreezerTest {

	final LocalDate today = LocalDate.now();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * DatePicker months are zero-based, so the LocalDate month is reduced by one before it reaches
	 * pickDate.
	 */
	static void pick(LocalDate date) {
		pickDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
	}

	/**
	 * Builds the expiry text as year, month and day without zero padding, each number followed by
	 * its unit suffix; month 3 gives "3월", not "03월".
	 */
	static String edate(LocalDate date) {
		return date.getYear() + "년" + date.getMonthValue() + "월" + date.getDayOfMonth() + "일";
	}

	List<List<String>> foods() {
		return rows(new ProductDBHelper(RuntimeEnvironment.getApplication()), "SELECT * FROM food");
	}

	/**
	 * Opens AddAct and fills in name, price and expiry, leaving the purchase date at its default;
	 * callers then click one of the save buttons.
	 */
	AddAct fill(String name, String price, LocalDate end) {
		AddAct add = start(AddAct.class);
		type(add, R.id.nameedit, name);
		type(add, R.id.moneyedit, price);
		click(add, R.id.datebtn);
		pick(end);
		return add;
	}

	@Test
	public void savingAFoodStoresItsRowAndAnEmptyPhoto() {
		AddAct add = fill("우유", "1500", today.plusDays(10));
		// The purchase date button already shows today's date before any pick.
		assertEquals(shown(today), text(add, R.id.buydatebtn));
		assertEquals(shown(today.plusDays(10)), text(add, R.id.datebtn));
		click(add, R.id.addyesbtn);

		assertEquals(string(add, R.string.AddAct_Toast_act01), toast());
		List<String> row = foods().get(0);
		assertEquals(Arrays.asList("1500", "우유", "" + today.getYear(), "" + today.getMonthValue(),
				"" + today.getDayOfMonth(), edate(today.plusDays(10))), row.subList(2, 8));
		File photo = new File(row.get(1));
		assertTrue(row.get(1).startsWith("/sdcard/pictures/") && photo.isFile());
		// With no picture taken, the save still creates a zero-byte photo file under
		// /sdcard/pictures/, and its path goes in column 1.
		assertEquals(0, photo.length());

		// Answering yes to the follow-up dialog reopens AddAct for another entry and finishes this
		// one.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AddAct.class.getName(), next(add));
		assertTrue(add.isFinishing());
	}

	@Test
	public void theBoxButtonPutsTheFoodInTheBasket() {
		// An empty price is accepted when the food goes to the basket.
		AddAct add = fill("두부", "", today.plusDays(3));
		click(add, R.id.addbyesbtn);

		assertEquals(string(add, R.string.AddAct_Toast_act02), toast());
		List<String> row = rows(new BoxDBHelper(add), "SELECT * FROM box").get(0);
		assertEquals(Arrays.asList("", "두부", edate(today.plusDays(3))),
				Arrays.asList(row.get(2), row.get(3), row.get(7)));
		assertTrue(foods().isEmpty());

		// Answering no to the follow-up dialog returns to MainAct.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainAct.class.getName(), next(add));
	}

	@Test
	public void badInputIsRefused() {
		// An empty name gives error03. A 21-character name and an 11-digit price each give
		// error01, and a purchase date one day after the expiry gives error02. No row is stored in
		// any of these cases.
		AddAct add = fill("", "1500", today);
		click(add, R.id.addyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error03), toast());

		type(add, R.id.nameedit, "가나다라마바사아자차카타파하가나다라마바사");
		click(add, R.id.addyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error01), toast());

		type(add, R.id.nameedit, "우유");
		type(add, R.id.moneyedit, "12345678901");
		click(add, R.id.addyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error01), toast());

		type(add, R.id.moneyedit, "1500");
		click(add, R.id.buydatebtn);
		pick(today.plusDays(1));
		click(add, R.id.addyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error02), toast());
		assertTrue(foods().isEmpty());
	}

	@Test
	public void theListShowsEachPhotoWithItsNameAndDDay() throws Exception {
		food(RuntimeEnvironment.getApplication(), "a.jpg", "가", "1", today, today);
		food(RuntimeEnvironment.getApplication(), "b.jpg", "나", "1", today, today.plusDays(3));
		food(RuntimeEnvironment.getApplication(), "c.jpg", "다", "1", today.minusDays(5), today.minusDays(2));

		ViewAct view = start(ViewAct.class);
		// D-day text: an expiry of today shows "D - day", three days ahead shows "D -3" and two
		// days past shows "D + 2".
		assertEquals(Arrays.asList("가 | D - day", "나 | D -3", "다 | D + 2"), listed(view, R.id.list));
		comeBack(view);
		// Opening the list records "list_view" in ProInfo's vmode, and the grid records
		// "grid_view".
		assertEquals("list_view", ProInfo.getVmode());
	}

	@Test
	public void aSavedFoodShowsInTheGridAndATapOpensIt() throws Exception {
		click(fill("우유", "1500", today.plusDays(3)), R.id.addyesbtn);
		// Column 1 of the saved row is the photo path that the grid tap must put in ProInfo.
		String path = foods().get(0).get(1);

		ViewGridAct grid = start(ViewGridAct.class);
		assertEquals("grid_view", ProInfo.getVmode());
		// Grid labels join name and D-day with " : ", where the list uses " | ".
		assertEquals(Arrays.asList("우유 : D -3"), listed(grid, R.id.gridview));
		comeBack(grid);

		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		gridView.performItemClick(null, 0, 0);
		assertEquals(path, ProInfo.getfName());
		assertEquals(ViewFullAct.class.getName(), next(grid));

		// The grid's two mode buttons open the list screen and the grid screen.
		click(grid, R.id.listviewbtn);
		assertEquals(ViewAct.class.getName(), next(grid));
		click(grid, R.id.gridviewbtn);
		assertEquals(ViewGridAct.class.getName(), next(grid));
	}

	/**
	 * Seeds one row through TestSupport.food. The photo path it returns becomes ProInfo's file
	 * name, so ViewFullAct opens that row.
	 */
	ViewFullAct openFood() throws Exception {
		String path = food(RuntimeEnvironment.getApplication(), "a.jpg", "우유", "1500", today, today.plusDays(3));
		ProInfo.setfName(path);
		ViewFullAct full = start(ViewFullAct.class);
		comeBack(full);
		return full;
	}

	@Test
	public void theItemScreenStoresAChange() throws Exception {
		ViewFullAct full = openFood();
		assertEquals("우유", text(full, R.id.pnameed));
		assertEquals("1500", text(full, R.id.priceed));
		assertEquals(shown(today.plusDays(3)), text(full, R.id.edatebtn));

		type(full, R.id.pnameed, "두유");
		type(full, R.id.priceed, "2000");
		click(full, R.id.sdatebtn);
		// The purchase date moves to yesterday and the expiry to 30 days ahead. Both reach the
		// row: the purchase date as three columns and the expiry as edate text.
		pick(today.minusDays(1));
		click(full, R.id.edatebtn);
		pick(today.plusDays(30));
		click(full, R.id.modbtn);

		assertEquals(string(full, R.string.viewfull_run), toast());
		List<String> row = foods().get(0);
		assertEquals(Arrays.asList("2000", "두유", "" + today.minusDays(1).getYear(), "" + today.minusDays(1).getMonthValue(),
				"" + today.minusDays(1).getDayOfMonth(), edate(today.plusDays(30))), row.subList(2, 8));
		assertEquals(ViewAct.class.getName(), next(full));
	}

	@Test
	public void theItemScreenDeletesRowAndFile() throws Exception {
		ViewFullAct full = openFood();
		String path = ProInfo.getfName();
		click(full, R.id.erbtn);

		assertTrue(foods().isEmpty());
		// Deleting removes the photo file as well as the row.
		assertFalse(new File(path).exists());
		assertEquals(ViewAct.class.getName(), next(full));
	}

	@Test
	public void theItemScreenRefusesAnEmptyNameAndAPurchaseAfterTheExpiry() throws Exception {
		ViewFullAct full = openFood();
		type(full, R.id.pnameed, "");
		click(full, R.id.modbtn);
		assertEquals(string(full, R.string.AddAct_Toast_error05), toast());

		type(full, R.id.pnameed, "두유");
		click(full, R.id.sdatebtn);
		// A purchase date of today + 4 falls after the seeded expiry of today + 3. So error02 is
		// shown, the stored name stays unchanged and the screen stays open.
		pick(today.plusDays(4));
		click(full, R.id.modbtn);
		assertEquals(string(full, R.string.AddAct_Toast_error02), toast());
		assertEquals("우유", foods().get(0).get(3));
		assertFalse(full.isFinishing());
	}

	@Test
	public void backReturnsToTheGridOrTheListAsVmodeSays() throws Exception {
		ViewFullAct full = openFood();
		// With vmode as TestSupport.reset leaves it, backbtn leads to the grid. After "list_view"
		// is set, the system back key leads to the list and finishes the screen.
		click(full, R.id.backbtn);
		assertEquals(ViewGridAct.class.getName(), next(full));

		ProInfo.setVmode("list_view");
		full = openFood();
		MainActTest.pressBack(full);
		assertEquals(ViewAct.class.getName(), next(full));
		assertTrue(full.isFinishing());
	}

	@Test
	public void aPhotoWithNoRowIsListedLastAndTheRestStillSortByName() throws Exception {
		LocalDate last = today.minusYears(1);
		food(RuntimeEnvironment.getApplication(), "a.jpg", "다", "1", last, last);
		food(RuntimeEnvironment.getApplication(), "b.jpg", "가", "1", today, today.plusDays(3));
		// 0.jpg is a photo file with no database row.
		TestSupport.photo("/sdcard/pictures", "0.jpg");
		// The gap to an expiry one year back is counted with ChronoUnit rather than fixed at 365,
		// since it is 366 when the span covers a February 29.
		String passed = "D + " + ChronoUnit.DAYS.between(last, today);
		sortsInto(start(ViewAct.class), R.id.list, Arrays.asList("가 | D -3", "다 | " + passed, ""));
		// The row-less photo ends each list: it is blank in the list view and "null : null" in the
		// grid.
		sortsInto(start(ViewGridAct.class), R.id.gridview, Arrays.asList("가 : D -3", "다 : " + passed, "null : null"));
	}

	@Test
	public void theAddScreensKeepBackForTheirToastAndPassOtherKeysOn() {
		// The screens and their expiry button ids are paired by index, so both arrays must stay in
		// the same order.
		List<Class<? extends Activity>> screens = Arrays.asList(AddAct.class, AddRefrigeratorAct.class, AddHamaAct.class);
		int[] expiry = { R.id.datebtn, R.id.rdatebtn, R.id.hdatebtn };
		for (int k = 0; k < expiry.length; k++) {
			Activity add = start(screens.get(k));
			click(add, expiry[k]);
			pick(today.plusDays(3));
			// Each add screen returns false for a volume key, passing it on.
			assertFalse(screens.get(k).getSimpleName(), add.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			// After an expiry is picked, back shows act03's toast and leaves the screen open
			// instead of finishing it.
			MainActTest.pressBack(add);
			assertEquals(string(add, R.string.AddAct_Toast_act03), toast());
			assertFalse(add.isFinishing());
		}
	}
}
