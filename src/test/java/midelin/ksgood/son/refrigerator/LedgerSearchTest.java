/*
 * Robolectric tests for MoneyAct's monthly spending ledger and for SearchAct with its web search
 * screen SearchWAct. Both screens read the food list and the fridge together, listing food-list
 * rows before fridge rows. The ledger picks a month with two spinners and sums prices with
 * grouping separators. Search lists every row with its D-day and hands the tapped name through
 * ProInfo to SearchWAct, which loads a search URL for it.
 */
package midelin.ksgood.son.refrigerator;

import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.comeBack;
import static midelin.ksgood.son.refrigerator.TestSupport.food;
import static midelin.ksgood.son.refrigerator.TestSupport.fridge;
import static midelin.ksgood.son.refrigerator.TestSupport.idle;
import static midelin.ksgood.son.refrigerator.TestSupport.listed;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
import static midelin.ksgood.son.refrigerator.TestSupport.start;
import static midelin.ksgood.son.refrigerator.TestSupport.string;
import static midelin.ksgood.son.refrigerator.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import midelin.ksgood.son.R;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

/** MoneyAct's ledger, SearchAct's list and SearchWAct's web search. */
@RunWith(RobolectricTestRunner.class)
public class LedgerSearchTest {

	final LocalDate today = LocalDate.now();
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Selects the month through two spinners, then runs the search. The year spinner's index is
	 * the year minus 2000, and the month spinner is zero-based.
	 */
	MoneyAct ledger(LocalDate month) {
		MoneyAct money = start(MoneyAct.class);
		((Spinner) money.findViewById(R.id.num1)).setSelection(month.getYear() - 2000);
		((Spinner) money.findViewById(R.id.num2)).setSelection(month.getMonthValue() - 1);
		idle();
		click(money, R.id.searchbtn);
		comeBack(money);
		return money;
	}

	@Test
	public void theLedgerListsAMonthsFoodsAndTheirTotal() throws Exception {
		food(app, "a.jpg", "우유", "1500", today, today);
		food(app, "b.jpg", "라면", "12345", today, today);
		food(app, "c.jpg", "김치", "9000", today.minusYears(1), today);
		fridge(app, "d.jpg", "두부", "2000", today, today);

		// Only rows from the chosen month are listed, so the food-list row whose first date is a
		// year back is left out. Total: 1500 + 12345 + 2000 = 15,845.
		MoneyAct money = ledger(today);
		assertEquals(Arrays.asList("우유 | 1,500원", "라면 | 12,345원", "두부 | 2,000원"), listed(money, R.id.list));
		assertEquals("15,845원", text(money, R.id.totaltv));

		money = ledger(today.minusMonths(2));
		// A month with no rows shows one line, made of MoneyAct_error02 and the separator, and a
		// total of 0원.
		assertEquals(Arrays.asList(string(money, R.string.MoneyAct_error02) + " | "), listed(money, R.id.list));
		assertEquals("0원", text(money, R.id.totaltv));
	}

	@Test
	public void aMonthWithAnEmptyPriceCountsItAsZero() throws Exception {
		food(app, "a.jpg", "우유", "", today, today);
		fridge(app, "b.jpg", "두부", "", today, today);
		food(app, "c.jpg", "라면", "700", today, today);

		MoneyAct money = ledger(today);
		// Empty prices show as 0원 and add nothing: 0 + 700 + 0 = 700.
		assertEquals(Arrays.asList("우유 | 0원", "라면 | 700원", "두부 | 0원"), listed(money, R.id.list));
		assertEquals("700원", text(money, R.id.totaltv));
	}

	@Test
	public void searchListsEveryFoodWithItsDDayAndATapSearchesTheWebForIt() throws Exception {
		food(app, "a.jpg", "우유", "1", today, today.plusDays(3));
		fridge(app, "b.jpg", "두부 부침", "1", today.minusDays(5), today.minusDays(2));

		SearchAct search = start(SearchAct.class);
		assertEquals(Arrays.asList("우유 | D -3", "두부 부침 | D + 2"), listed(search, R.id.slist));
		comeBack(search);

		((AdapterView<?>) search.findViewById(R.id.slist)).performItemClick(null, 1, 1);
		// Position 1 is the fridge row, because food-list rows come first; tapping it stores its
		// name in ProInfo.
		assertEquals("두부 부침", ProInfo.getpName());
		assertEquals(SearchWAct.class.getName(), next(search));

		SearchWAct web = start(SearchWAct.class);
		// URLEncoder turns the space into "+", so the expected URL carries the encoded name after
		// SEARCH_URL.
		assertEquals(SearchWAct.SEARCH_URL + URLEncoder.encode("두부 부침", "UTF-8"),
				shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		click(web, R.id.btncan);
		assertTrue(web.isFinishing());
	}

	@Test
	public void searchCountsBackToAnExpiryInAnEarlierYear() throws Exception {
		LocalDate last = today.minusYears(1).minusDays(2);
		food(app, "a.jpg", "우유", "1", last, last);
		fridge(app, "b.jpg", "두부", "1", last, last);
		// An expiry more than a year back gives 367 or 368 days, and this is checked for both
		// stores.
		String passed = "D + " + ChronoUnit.DAYS.between(last, today);
		assertEquals(Arrays.asList("우유 | " + passed, "두부 | " + passed), listed(start(SearchAct.class), R.id.slist));
	}
}
