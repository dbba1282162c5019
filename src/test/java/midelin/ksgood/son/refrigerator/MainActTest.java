/*
 * Robolectric tests of MainAct: each of the ten menu buttons must start its matching screen, and
 * the back key must show a confirm dialog whose negative button keeps the screen open and whose
 * positive button finishes it. The pressBack helper is also called from StorageTest.
 */
package midelin.ksgood.son.refrigerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import midelin.ksgood.son.R;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

	@Test
	public void eachMenuButtonOpensItsScreen() {
		// buttons and screens are parallel arrays, so entry k of one pairs with entry k of the
		// other; reordering one without the other breaks the match.
		int[] buttons = { R.id.viewbtn, R.id.addbtn, R.id.baddbtn, R.id.rviewbtn, R.id.raddbtn,
				R.id.hamabtn, R.id.buybtn, R.id.searchbtn, R.id.moneybtn, R.id.timerbtn };
		Class<?>[] screens = { ViewGridAct.class, AddAct.class, BarcodeAct.class,
				ViewRefrigeratorGridAct.class, AddRefrigeratorAct.class, ViewHamaAct.class,
				ViewBuyAct.class, SearchAct.class, MoneyAct.class, TimerAct.class };
		for (int k = 0; k < buttons.length; k++) {
			// A fresh MainAct for each button means getNextStartedActivity on its shadow returns
			// the screen started by this click alone.
			MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
			main.findViewById(buttons[k]).performClick();
			assertEquals(screens[k].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backAsksBeforeClosing() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		pressBack(main);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the queued main-looper work lets the dialog's click handler finish before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		// A second back press shows a new dialog, so the latest dialog is the one whose positive
		// button is pressed.
		pressBack(main);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends a down and then an up event, as a real key press does, so the activity gets a whole
	 * back press whichever event it reacts to.
	 */
	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
