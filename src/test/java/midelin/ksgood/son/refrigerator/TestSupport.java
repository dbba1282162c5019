package midelin.ksgood.son.refrigerator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the device's storage folders, the screens' shared state and small
 * steps a user takes.
 */
public final class TestSupport {

	public static final String[] FOLDERS = { "/sdcard/pictures", "/sdcard/picture", "/sdcard/pictureh" };

	private TestSupport() {
	}

	/** Empties the storage folders (creating them as root) and resets ProInfo. */
	public static void reset() {
		for (String folder : FOLDERS) {
			File dir = new File(folder);
			dir.mkdirs();
			for (File f : dir.listFiles())
				f.delete();
		}
		ProInfo.setfName("");
		ProInfo.setpName("");
		ProInfo.setBarcode("");
		ProInfo.setCheckbar(false);
		ProInfo.setCheckpho(false);
		ProInfo.setCheckal(false);
		ProInfo.setBmode("insert");
		ProInfo.setVmode("grid_view");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://midelin.ksgood.son/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String string(Activity activity, int id) {
		return activity.getString(id);
	}

	/** The class name of the screen the activity opened last, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Picks a date in the date dialog that the last click opened. Months are 0-based. */
	public static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Presses a button of the alert dialog shown last. */
	public static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Idles the main looper until the condition holds: background work here is real. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
			idle();
		}
	}

	/** Every row of the query, each as its columns' strings. */
	public static List<List<String>> rows(SQLiteOpenHelper helper, String sql) {
		List<List<String>> rows = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				row.add(cursor.getString(i));
			rows.add(row);
		}
		cursor.close();
		helper.close();
		return rows;
	}

	/** The "Y.M.D." text the date buttons show. */
	public static String shown(LocalDate date) {
		return date.getYear() + "." + date.getMonthValue() + "." + date.getDayOfMonth() + ".";
	}

	/** An empty photo file, as the add screens leave without a photo. */
	public static String photo(String folder, String name) throws IOException {
		File file = new File(folder, name);
		file.createNewFile();
		return file.getPath();
	}

	/** Stores a food-list row the way AddAct writes it, with its empty photo. */
	public static String food(Context context, String file, String name, String price, LocalDate buy, LocalDate end)
			throws IOException {
		String path = photo("/sdcard/pictures", file);
		ContentValues row = dated(path, name, price, buy);
		row.put("edate", end.getYear() + "년" + end.getMonthValue() + "월" + end.getDayOfMonth() + "일");
		insert(new ProductDBHelper(context), "food", row);
		return path;
	}

	/** Stores a fridge row the way AddRefrigeratorAct writes it, with its empty photo. */
	public static String fridge(Context context, String file, String name, String price, LocalDate buy, LocalDate end)
			throws IOException {
		String path = photo("/sdcard/picture", file);
		ContentValues row = dated(path, name, price, buy);
		row.put("eyear", end.getYear());
		row.put("emonth", end.getMonthValue());
		row.put("eday", end.getDayOfMonth());
		insert(new RefrigeratorDBHelper(context), "food", row);
		return path;
	}

	public static ContentValues dated(String path, String name, String price, LocalDate buy) {
		ContentValues row = new ContentValues();
		row.put("fname", path);
		row.put("price", price);
		row.put("pname", name);
		row.put("byear", buy.getYear());
		row.put("bmonth", buy.getMonthValue());
		row.put("bday", buy.getDayOfMonth());
		return row;
	}

	public static void insert(SQLiteOpenHelper helper, String table, ContentValues row) {
		helper.getWritableDatabase().insert(table, null, row);
		helper.close();
	}

	/** The rows that a list or grid screen shows once its background scan is done, as text. */
	public static List<String> listed(Activity screen, int listId) throws InterruptedException {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(listId);
		waitFor(() -> view.getAdapter() != null);
		return rowsOf(view);
	}

	/** Waits for the rows to read as expected: the screen's background thread sorts them by name. */
	public static void sortsInto(Activity screen, int listId, List<String> expected) throws InterruptedException {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(listId);
		try {
			waitFor(() -> view.getAdapter() != null && rowsOf(view).equals(expected));
		} catch (AssertionError timedOut) {
			assertEquals(expected, listed(screen, listId));
		}
	}

	static List<String> rowsOf(AdapterView<?> view) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) view.getAdapter().getView(i, null, view);
			StringBuilder line = new StringBuilder();
			for (int k = 0; k < row.getChildCount(); k++)
				if (row.getChildAt(k) instanceof TextView)
					line.append(line.length() == 0 ? "" : " | ").append(((TextView) row.getChildAt(k)).getText());
			shown.add(line.toString());
		}
		return shown;
	}

	/** What the platform does when a stopped screen is shown again: it requeries each managed cursor. */
	public static void comeBack(Activity screen) {
		synchronized (screen) {
			for (Cursor cursor : shadowOf(screen).getManagedCursors())
				if (!cursor.requery())
					throw new IllegalStateException("trying to requery an already closed cursor " + cursor);
		}
	}
}
