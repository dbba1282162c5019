/*
 * Robolectric tests for the fridge stored through RefrigeratorDBHelper: adding in
 * AddRefrigeratorAct, listing in ViewRefrigeratorAct and ViewRefrigeratorGridAct, and editing or
 * deleting in ViewRefrigeratorFullAct. Fridge rows differ from food-list rows in two ways. They
 * keep the expiry as three columns, 7 to 9, next to the purchase date in 4 to 6, and they store
 * photos under /sdcard/picture/. The date helper builds those three-string groups for comparison.
 * D-day labels and the ProInfo hand-off of photo path and vmode follow the same pattern as the
 * food list.
 */
package midelin.ksgood.son.refrigerator;

import static midelin.ksgood.son.refrigerator.FreezerTest.edate;
import static midelin.ksgood.son.refrigerator.FreezerTest.pick;
import static midelin.ksgood.son.refrigerator.TestSupport.answer;
import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.comeBack;
import static midelin.ksgood.son.refrigerator.TestSupport.fridge;
import static midelin.ksgood.son.refrigerator.TestSupport.listed;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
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

import android.app.Application;
import android.content.DialogInterface;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/** The fridge: AddRefrigeratorAct and the ViewRefrigerator screens over refrigerator.db. */
@RunWith(RobolectricTestRunner.class)
public class FridgeTest {

	final LocalDate today = LocalDate.now();
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Splits a date into unpadded year, month and day strings, matching how each column group is
	 * stored; BasketTest uses it too.
	 */
	static List<String> date(LocalDate date) {
		return Arrays.asList("" + date.getYear(), "" + date.getMonthValue(), "" + date.getDayOfMonth());
	}

	List<List<String>> foods() {
		return rows(new RefrigeratorDBHelper(app), "SELECT * FROM food");
	}

	/**
	 * Fills AddRefrigeratorAct's name, price and expiry through its r-prefixed ids, leaving the
	 * purchase date at its default.
	 */
	AddRefrigeratorAct fill(String name, String price, LocalDate end) {
		AddRefrigeratorAct add = start(AddRefrigeratorAct.class);
		type(add, R.id.rnameedit, name);
		type(add, R.id.rmoneyedit, price);
		click(add, R.id.rdatebtn);
		pick(end);
		return add;
	}

	@Test
	public void savingAFoodStoresItsRowWithTheExpiryInThreeColumns() {
		AddRefrigeratorAct add = fill("우유", "1500", today.plusDays(10));
		assertEquals(shown(today.plusDays(10)), text(add, R.id.rdatebtn));
		click(add, R.id.raddyesbtn);

		assertEquals(string(add, R.string.AddRefrigeratorAct_Toast_act01), toast());
		List<String> row = foods().get(0);
		assertEquals(Arrays.asList("1500", "우유"), row.subList(2, 4));
		assertEquals(date(today), row.subList(4, 7));
		assertEquals(date(today.plusDays(10)), row.subList(7, 10));
		// Fridge photos go under /sdcard/picture/, not the food list's /sdcard/pictures/.
		assertTrue(row.get(1).startsWith("/sdcard/picture/") && new File(row.get(1)).isFile());

		// Yes on the follow-up dialog reopens AddRefrigeratorAct for another entry.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AddRefrigeratorAct.class.getName(), next(add));
	}

	@Test
	public void theBoxButtonPutsTheFoodInTheBasket() {
		AddRefrigeratorAct add = fill("두부", "", today.plusDays(3));
		click(add, R.id.raddbyesbtn);

		assertEquals(string(add, R.string.AddAct_Toast_act02), toast());
		List<String> row = rows(new BoxDBHelper(add), "SELECT * FROM box").get(0);
		// The basket row keeps the expiry as edate text in column 7, even when it comes from the
		// fridge screen.
		assertEquals(Arrays.asList("두부", edate(today.plusDays(3))), Arrays.asList(row.get(3), row.get(7)));
		assertTrue(foods().isEmpty());

		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainAct.class.getName(), next(add));
	}

	@Test
	public void badInputIsRefused() {
		// Here an empty price is refused with error03, while the basket button above accepts one.
		// After that, an 11-digit price and a 21-character name each give error01, and a purchase
		// date after the expiry gives error02.
		AddRefrigeratorAct add = fill("우유", "", today);
		click(add, R.id.raddyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error03), toast());

		type(add, R.id.rmoneyedit, "12345678901");
		click(add, R.id.raddyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error01), toast());

		type(add, R.id.rmoneyedit, "1500");
		type(add, R.id.rnameedit, "가나다라마바사아자차카타파하가나다라마바사");
		click(add, R.id.raddyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error01), toast());

		type(add, R.id.rnameedit, "우유");
		click(add, R.id.rbuydatebtn);
		pick(today.plusDays(1));
		click(add, R.id.raddyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error02), toast());
		assertTrue(foods().isEmpty());
	}

	/**
	 * Seeds three fridge rows whose expiries are today, three days ahead and two days past, which
	 * gives the three D-day forms in name order.
	 */
	void threeFoods() throws Exception {
		fridge(app, "a.jpg", "가", "1", today, today);
		fridge(app, "b.jpg", "나", "1", today, today.plusDays(3));
		fridge(app, "c.jpg", "다", "1", today.minusDays(5), today.minusDays(2));
	}

	@Test
	public void theListShowsEachPhotoWithItsNameAndDDay() throws Exception {
		threeFoods();
		ViewRefrigeratorAct view = start(ViewRefrigeratorAct.class);
		assertEquals(Arrays.asList("가 | D - day", "나 | D -3", "다 | D + 2"), listed(view, R.id.rlist));
		comeBack(view);
	}

	@Test
	public void aDDayCountsEveryYearBackToAnEarlierExpiryAndFebruary29() throws Exception {
		// The expiry is one year and two days back, so ChronoUnit gives 367 days, or 368 when the
		// span holds a February 29. The list must show that count.
		LocalDate end = today.minusYears(1).minusDays(2);
		fridge(app, "a.jpg", "가", "1", end, end);
		ViewRefrigeratorAct view = start(ViewRefrigeratorAct.class);
		assertEquals(Arrays.asList("가 | D + " + ChronoUnit.DAYS.between(end, today)), listed(view, R.id.rlist));
		// These values match a day-of-year count: March 1 is 31 + 29 + 1 = 61 in the leap year
		// 2028 and 31 + 28 + 1 = 60 in 2027.
		assertEquals(61, ProInfo.calDay(2028, 3, 1));
		assertEquals(60, ProInfo.calDay(2027, 3, 1));
	}

	@Test
	public void theGridShowsEachPhotoAndATapOpensIt() throws Exception {
		threeFoods();
		ViewRefrigeratorGridAct grid = start(ViewRefrigeratorGridAct.class);
		assertEquals(Arrays.asList("가 : D - day", "나 : D -3", "다 : D + 2"), listed(grid, R.id.rgridview));
		comeBack(grid);

		((AdapterView<?>) grid.findViewById(R.id.rgridview)).performItemClick(null, 1, 1);
		// Tapping position 1 stores the second seeded row's path, built from /sdcard/picture/ and
		// its file name.
		assertEquals("/sdcard/picture/b.jpg", ProInfo.getfName());
		assertEquals(ViewRefrigeratorFullAct.class.getName(), next(grid));
	}

	ViewRefrigeratorFullAct openFood() throws Exception {
		// TestSupport.fridge returns the stored photo path, which becomes ProInfo's file name so
		// the item screen opens that row.
		ProInfo.setfName(fridge(app, "a.jpg", "우유", "1500", today, today.plusDays(3)));
		ViewRefrigeratorFullAct full = start(ViewRefrigeratorFullAct.class);
		comeBack(full);
		return full;
	}

	@Test
	public void theItemScreenStoresAChange() throws Exception {
		ViewRefrigeratorFullAct full = openFood();
		assertEquals("우유", text(full, R.id.rpnameed));
		assertEquals(shown(today.plusDays(3)), text(full, R.id.redatebtn));

		type(full, R.id.rpnameed, "두유");
		type(full, R.id.rpriceed, "2000");
		click(full, R.id.rsdatebtn);
		// Yesterday's purchase date lands in columns 4 to 6, and the new expiry lands in 7 to 9.
		pick(today.minusDays(1));
		click(full, R.id.redatebtn);
		pick(today.plusDays(30));
		click(full, R.id.rmodbtn);

		assertEquals(string(full, R.string.viewfull_run), toast());
		List<String> row = foods().get(0);
		assertEquals(Arrays.asList("2000", "두유"), row.subList(2, 4));
		assertEquals(date(today.minusDays(1)), row.subList(4, 7));
		assertEquals(date(today.plusDays(30)), row.subList(7, 10));
		assertEquals(ViewRefrigeratorAct.class.getName(), next(full));
	}

	@Test
	public void theItemScreenDeletesRowAndFile() throws Exception {
		ViewRefrigeratorFullAct full = openFood();
		String path = ProInfo.getfName();
		click(full, R.id.rerbtn);
		assertTrue(foods().isEmpty());
		// Deleting removes the photo file along with the row.
		assertFalse(new File(path).exists());
	}

	@Test
	public void theItemScreenRefusesAnEmptyNameAndAPurchaseAfterTheExpiry() throws Exception {
		ViewRefrigeratorFullAct full = openFood();
		type(full, R.id.rpnameed, "");
		click(full, R.id.rmodbtn);
		assertEquals(string(full, R.string.AddAct_Toast_error05), toast());

		type(full, R.id.rpnameed, "두유");
		click(full, R.id.rsdatebtn);
		// A purchase date of today + 4 is after the seeded expiry of today + 3, so error02 is
		// shown and the stored name is unchanged.
		pick(today.plusDays(4));
		click(full, R.id.rmodbtn);
		assertEquals(string(full, R.string.AddAct_Toast_error02), toast());
		assertEquals("우유", foods().get(0).get(3));
	}

	@Test
	public void backReturnsToTheGridOrTheListAsVmodeSays() throws Exception {
		// The fridge uses its own vmode values: "grid_refrigerator_view" sends rbackbtn to the
		// grid, and "list_refrigerator_view" sends the back key to the list.
		ProInfo.setVmode("grid_refrigerator_view");
		ViewRefrigeratorFullAct full = openFood();
		click(full, R.id.rbackbtn);
		assertEquals(ViewRefrigeratorGridAct.class.getName(), next(full));

		ProInfo.setVmode("list_refrigerator_view");
		full = openFood();
		MainActTest.pressBack(full);
		assertEquals(ViewRefrigeratorAct.class.getName(), next(full));
	}

	@Test
	public void aPhotoWithNoRowIsListedLastAndTheRestStillSortByName() throws Exception {
		LocalDate last = today.minusYears(1);
		fridge(app, "a.jpg", "다", "1", last, last);
		fridge(app, "b.jpg", "가", "1", today, today.plusDays(3));
		// 0.jpg in the fridge's picture directory has no row and must come last: blank in the list
		// and "null : null" in the grid.
		TestSupport.photo("/sdcard/picture", "0.jpg");
		// The gap is counted with ChronoUnit because the span is 365 or 366 days, depending on
		// February 29.
		String passed = "D + " + ChronoUnit.DAYS.between(last, today);
		sortsInto(start(ViewRefrigeratorAct.class), R.id.rlist, Arrays.asList("가 | D -3", "다 | " + passed, ""));
		sortsInto(start(ViewRefrigeratorGridAct.class), R.id.rgridview, Arrays.asList("가 : D -3", "다 : " + passed, "null : null"));
	}
}
