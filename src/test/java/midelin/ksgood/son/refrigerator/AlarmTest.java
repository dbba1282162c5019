/*
 * Robolectric tests for the alarm flow. AlarmAct reads a date and a time from its pickers and, on
 * start_alarm, schedules a wake-up alarm whose pending intent opens VibAct; it also sets ProInfo's
 * check flag. cancle_alarm removes the alarm and clears the flag. VibAct is checked for its
 * vibration length, its playing sound and the ok button that leads on to ViewAct. Scheduled alarms
 * and vibration are read back through Robolectric shadows.
 */
package midelin.ksgood.son.refrigerator;

import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.comeBack;
import static midelin.ksgood.son.refrigerator.TestSupport.food;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
import static midelin.ksgood.son.refrigerator.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import midelin.ksgood.son.R;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** AlarmAct sets a one-shot alarm that opens VibAct. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void startSetsAnAlarmAtThePickedTimeThatOpensVibActAndCancelRemovesIt() throws Exception {
		LocalDate today = LocalDate.now();
		food(app, "a.jpg", "우유", "1", today, today);
		food(app, "b.jpg", "두부", "1", today, today);
		// The target is two days ahead at 07:30, and the same value drives both the pickers and
		// the expected trigger time. DatePicker months are zero-based, so the month is reduced by
		// one when the picker is set.
		LocalDateTime when = today.plusDays(2).atTime(7, 30);

		AlarmAct alarm = start(AlarmAct.class);
		comeBack(alarm);
		((DatePicker) alarm.findViewById(R.id.datepicker)).updateDate(when.getYear(), when.getMonthValue() - 1, when.getDayOfMonth());
		TimePicker time = (TimePicker) alarm.findViewById(R.id.timepicker);
		time.setHour(7);
		time.setMinute(30);
		click(alarm, R.id.start_alarm);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm set = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, set.getType());
		// Both sides are reduced to whole minutes (seconds / 60, milliseconds / 60000), so seconds
		// and milliseconds in the trigger time do not affect the comparison.
		assertEquals(when.atZone(ZoneId.systemDefault()).toEpochSecond() / 60, set.getTriggerAtMs() / 60000);
		ShadowPendingIntent pending = shadowOf(set.operation);
		assertEquals(3, pending.getRequestCode());
		assertEquals(VibAct.class.getName(), pending.getSavedIntent().getComponent().getClassName());
		// start_alarm also sets ProInfo's check flag, and the screen finishes itself once the
		// alarm is set.
		assertTrue(ProInfo.isCheckal());
		assertTrue(alarm.isFinishing());

		// A fresh AlarmAct is started for the cancel, since the first one is already finishing
		// after start_alarm.
		click(start(AlarmAct.class), R.id.cancle_alarm);
		// A null from getNextScheduledAlarm means no alarm is left in the shadow's schedule.
		assertNull(alarms.getNextScheduledAlarm());
		assertFalse(ProInfo.isCheckal());
	}

	@Test
	public void vibActVibratesBeepsAndOkOpensTheFoodList() {
		VibAct vib = start(VibAct.class);
		// The shadow vibrator records the duration of the last vibrate call, here 800 ms.
		assertEquals(800, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// VibAct's media player, reachable through its mPlayer field, is already playing right
		// after launch.
		assertTrue(vib.mPlayer.isPlaying());

		click(vib, R.id.okbtn);
		assertEquals(ViewAct.class.getName(), next(vib));
		assertTrue(vib.isFinishing());
	}
}
