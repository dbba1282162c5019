/*
 * Robolectric tests of TimerAct's minute and second display: preset and step buttons, a countdown
 * driven by advancing the main looper's clock, stop keeping the remaining time, zero opening
 * CookAct, and exit cancelling the count. setUp resets shared state and starts a fresh TimerAct
 * for each test.
 */
package midelin.ksgood.son.refrigerator;

import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
import static midelin.ksgood.son.refrigerator.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import midelin.ksgood.son.R;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerActTest {

	TimerAct timer;

	@Before
	public void setUp() {
		TestSupport.reset();
		timer = TestSupport.start(TimerAct.class);
	}

	void assertShows(String min, String sec) {
		assertEquals(min, text(timer, R.id.mintv));
		assertEquals(sec, text(timer, R.id.sectv));
	}

	@Test
	public void presetsAndStepsSetTheTimeAndNeverGoBelowZero() {
		// The screen opens at 3:00 and food1 sets 8:00.
		assertShows("3", "0");
		click(timer, R.id.food1);
		assertShows("8", "0");
		click(timer, R.id.food3);
		click(timer, R.id.minplust);
		click(timer, R.id.minplus);
		click(timer, R.id.secplus);
		click(timer, R.id.secplust);
		// food3 sets 2:00; +10 min, +1 min, +1 s and +10 s give 13:11.
		assertShows("13", "11");
		click(timer, R.id.minminust);
		click(timer, R.id.minminus);
		click(timer, R.id.secminus);
		click(timer, R.id.secminust);
		// −10 min, −1 min, −1 s and −10 s take 13:11 back to 2:00.
		assertShows("2", "0");

		click(timer, R.id.minminust); // 120 s is less than ten minutes: nothing changes
		assertShows("2", "0");
		// Twelve ten-second steps take 2:00 to 0:00; the thirteenth and the later one-second and
		// one-minute steps leave it at zero.
		for (int k = 0; k < 13; k++)
			click(timer, R.id.secminust);
		click(timer, R.id.secminus);
		click(timer, R.id.minminus);
		assertShows("0", "0");
	}

	@Test
	public void startCountsDownStopKeepsTheRestAndZeroOpensCookAct() {
		click(timer, R.id.food3);
		click(timer, R.id.runbtn);
		// Starting at 2:00 shows 1:59 at once, before any time passes.
		assertShows("1", "59");
		// Advancing the looper clock one second gives one more tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertShows("1", "58");

		click(timer, R.id.stopbtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Once stopped, five seconds pass with no tick.
		assertShows("1", "58");

		// One minute off 1:58 gives 0:58; starting shows 0:57 at once, and 56 seconds later 0:01
		// remains.
		click(timer, R.id.minminus);
		click(timer, R.id.runbtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
		assertShows("0", "1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The last second reaches zero, opens CookAct and finishes the timer.
		assertEquals(CookAct.class.getName(), next(timer));
		assertTrue(timer.isFinishing());

		// CookAct is started on its own; its OK button returns to TimerAct and finishes.
		CookAct cook = TestSupport.start(CookAct.class);
		click(cook, R.id.cookokbtn);
		assertEquals(TimerAct.class.getName(), next(cook));
		assertTrue(cook.isFinishing());
	}

	@Test
	public void exitStopsTheCount() {
		click(timer, R.id.food3);
		click(timer, R.id.runbtn);
		click(timer, R.id.tbackbtn);
		assertTrue(timer.isFinishing());
		// 200 seconds is well past the 2:00 set, so no started screen shows the count was
		// cancelled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		assertNull(next(timer));
	}
}
