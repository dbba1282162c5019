/*
 * Robolectric tests of the storage box: adding items through AddHamaAct, listing them with a D-day
 * count in ViewHamaAct, and editing or deleting one in ViewHamaFullAct. item() writes rows
 * straight into the smell table with an empty photo in /sdcard/pictureh, and items() reads every
 * row back as strings. setUp empties the photo folders and resets the shared ProInfo state before
 * each test. Position labels are read from string resources, so the expected texts follow the
 * app's own strings.
 */
package midelin.ksgood.son.refrigerator;

import static midelin.ksgood.son.refrigerator.FreezerTest.pick;
import static midelin.ksgood.son.refrigerator.FridgeTest.date;
import static midelin.ksgood.son.refrigerator.TestSupport.answer;
import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.comeBack;
import static midelin.ksgood.son.refrigerator.TestSupport.listed;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
import static midelin.ksgood.son.refrigerator.TestSupport.rows;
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
import android.content.ContentValues;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.HamaDBHelper;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/** The storage box: AddHamaAct, ViewHamaAct and ViewHamaFullAct over hama.db's smell table. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Captured once, so every seeded date and expected D-day in a test counts from the same day.
	 */
	final LocalDate today = LocalDate.now();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The position labels that are stored in the position column and shown in the list.
	 */
	String freezer, fridge;

	@Before
	public void setUp() {
		TestSupport.reset();
		freezer = app.getString(R.string.viewhamafull_freezer);
		fridge = app.getString(R.string.viewhamafull_refrigerator);
	}

	/**
	 * As the assertions read it, column 1 is the photo path, 2 the position, 3 the name, 4 to 6
	 * the start date and 7 to 9 the end date.
	 */
	List<List<String>> items() {
		return rows(new HamaDBHelper(app), "SELECT * FROM smell");
	}

	/**
	 * Start date is always today; the returned photo path can be handed to ProInfo to pick the
	 * row.
	 */
	String item(String file, String name, String position, LocalDate end) throws Exception {
		String path = TestSupport.photo("/sdcard/pictureh", file);
		ContentValues row = new ContentValues();
		row.put("fname", path);
		row.put("position", position);
		row.put("hname", name);
		row.put("syear", today.getYear());
		row.put("smonth", today.getMonthValue());
		row.put("sday", today.getDayOfMonth());
		row.put("eyear", end.getYear());
		row.put("emonth", end.getMonthValue());
		row.put("eday", end.getDayOfMonth());
		TestSupport.insert(new HamaDBHelper(app), "smell", row);
		return path;
	}

	@Test
	public void savingStoresTheItemWithItsPositionDatesAndAnEmptyPhoto() {
		AddHamaAct add = start(AddHamaAct.class);
		type(add, R.id.hnameedit, "김치");
		click(add, R.id.hdatebtn);
		pick(today.plusDays(60));
		click(add, R.id.haddyesbtn);
		// The freezer save button shows its confirmation toast; answering the dialog negatively
		// opens the list.
		assertEquals(string(add, R.string.AddAct_Toast_act01), toast());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ViewHamaAct.class.getName(), next(add));

		add = start(AddHamaAct.class);
		type(add, R.id.hnameedit, "된장");
		// The fridge save button with no date picked stores today as the end date, as row 1
		// checks, and a positive answer opens a fresh add screen.
		click(add, R.id.haddfryesbtn);
		assertEquals(string(add, R.string.AddRefrigeratorAct_Toast_act01), toast());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AddHamaAct.class.getName(), next(add));

		List<List<String>> rows = items();
		// Rows come back in insertion order, so the first save is row 0.
		assertEquals(Arrays.asList(freezer, "김치"), rows.get(0).subList(2, 4));
		assertEquals(date(today), rows.get(0).subList(4, 7));
		assertEquals(date(today.plusDays(60)), rows.get(0).subList(7, 10));
		assertEquals(Arrays.asList(fridge, "된장"), rows.get(1).subList(2, 4));
		assertEquals(date(today), rows.get(1).subList(7, 10));
		File photo = new File(rows.get(0).get(1));
		// The saved path points into /sdcard/pictureh and the file exists with zero length, since
		// no photo was taken.
		assertTrue(rows.get(0).get(1).startsWith("/sdcard/pictureh/") && photo.isFile());
		assertEquals(0, photo.length());
	}

	@Test
	public void badInputIsRefused() {
		AddHamaAct add = start(AddHamaAct.class);
		click(add, R.id.haddyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error03), toast());

		// A 21-character name is refused with a different message than an empty one.
		type(add, R.id.hnameedit, "가나다라마바사아자차카타파하가나다라마바사");
		click(add, R.id.haddyesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error01), toast());

		type(add, R.id.hnameedit, "김치");
		click(add, R.id.hbuydatebtn);
		// A start date one day ahead is refused.
		pick(today.plusDays(1));
		click(add, R.id.haddfryesbtn);
		assertEquals(string(add, R.string.AddAct_Toast_error02), toast());
		// None of the three refused attempts wrote a row.
		assertTrue(items().isEmpty());
	}

	@Test
	public void theListShowsNameAndPositionWithTheDDay() throws Exception {
		item("a.jpg", "가", freezer, today);
		item("b.jpg", "나", fridge, today.plusDays(3));
		item("c.jpg", "다", freezer, today.minusDays(2));

		ViewHamaAct view = start(ViewHamaAct.class);
		// An end date of today shows "D - day", 3 days ahead "D -3" and 2 days past "D + 2"; " | "
		// joins the row's two text views.
		assertEquals(Arrays.asList("가 - " + freezer + " | D - day", "나 - " + fridge + " | D -3",
				"다 - " + freezer + " | D + 2"), listed(view, R.id.hlist));
		// Requeries the list's managed cursors as the platform does on return to a stopped screen,
		// before the add button is checked.
		comeBack(view);
		click(view, R.id.addhamabtn);
		assertEquals(AddHamaAct.class.getName(), next(view));
	}

	/**
	 * ProInfo's file name picks which row the item screen loads, here a freezer item ending in 3
	 * days.
	 */
	ViewHamaFullAct open() throws Exception {
		ProInfo.setfName(item("a.jpg", "김치", freezer, today.plusDays(3)));
		ViewHamaFullAct full = start(ViewHamaFullAct.class);
		comeBack(full);
		return full;
	}

	@Test
	public void theItemScreenChangesNamePositionAndDates() throws Exception {
		ViewHamaFullAct full = open();
		assertEquals("김치", text(full, R.id.hpnameed));
		type(full, R.id.hpnameed, "묵은지");
		// radio1 sets the position to the fridge label, as the saved row shows.
		click(full, R.id.radio1);
		click(full, R.id.hsdatebtn);
		pick(today.minusDays(1));
		click(full, R.id.hdatebtn);
		pick(today.plusDays(90));
		click(full, R.id.hmodbtn);

		assertEquals(string(full, R.string.viewfull_run), toast());
		List<String> row = items().get(0);
		assertEquals(Arrays.asList(fridge, "묵은지"), row.subList(2, 4));
		assertEquals(date(today.minusDays(1)), row.subList(4, 7));
		assertEquals(date(today.plusDays(90)), row.subList(7, 10));
		assertEquals(ViewHamaAct.class.getName(), next(full));
	}

	@Test
	public void theItemScreenDeletesRowAndFile() throws Exception {
		ViewHamaFullAct full = open();
		// Read before deleting, so the file can be checked afterwards.
		String path = ProInfo.getfName();
		click(full, R.id.hrbtn);
		assertTrue(items().isEmpty());
		assertFalse(new File(path).exists());
	}

	@Test
	public void theBackKeyReturnsToTheListAsTheBackButtonDoes() throws Exception {
		ViewHamaFullAct full = open();
		// The back key must act like hbackbtn: open the list and finish this screen.
		MainActTest.pressBack(full);
		assertEquals(ViewHamaAct.class.getName(), next(full));
		assertTrue(full.isFinishing());

		full = open();
		click(full, R.id.hbackbtn);
		assertEquals(ViewHamaAct.class.getName(), next(full));
	}

	@Test
	public void aPhotoWithNoRowIsListedLastAndTheRestStillSortByName() throws Exception {
		// The expected count comes from ChronoUnit, so a year spanning February 29 gives 366
		// rather than 365.
		LocalDate last = today.minusYears(1);
		item("a.jpg", "다", freezer, last);
		item("b.jpg", "가", fridge, today.plusDays(3));
		// A photo with no matching row shows as an empty line after the named rows, and 가 sorts
		// before 다 though 다 was inserted first.
		TestSupport.photo("/sdcard/pictureh", "0.jpg");
		sortsInto(start(ViewHamaAct.class), R.id.hlist, Arrays.asList("가 - " + fridge + " | D -3",
				"다 - " + freezer + " | D + " + ChronoUnit.DAYS.between(last, today), ""));
	}
}
