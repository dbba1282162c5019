/*
 * Shows the JPEG photos found under /sdcard/picture as a grid, each captioned with a name and a
 * D-day label taken from the food table. makeList scans the folder in the background, then on the
 * UI thread fills four index-aligned arrays in path order, runs DBCheck to add names and dates,
 * and installs the adapter. A worker thread then reruns DBCheck and sorts by name on each pass,
 * decodes one thumbnail, and posts a redraw. insertionSort moves all four arrays together under
 * the activity lock. Tapping a cell stores its path in ProInfo and opens the full view.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ViewRefrigeratorGridAct extends Activity {
	private GridView gridView;
	/**
	 * Paths of the JPEG files found by the scan; sorted before being copied into items.
	 */
	private ArrayList<String> list;
	/**
	 * Image paths, kept at the same index as the matching bitmapList, pnames and edates entries.
	 */
	private String[] items;

	private Bitmap[] bitmapList;

	Resources res;

	RefrigeratorDBHelper rHelper;
	/**
	 * Number of entries in the arrays, set to list.size() in onPostExecute; DBCheck only looks at
	 * the first i.
	 */
	int i;
	private IconicAdapter iAdapter = null;
	private Handler mHandler = new Handler();

	private String[] pnames;

	private String[] edates;
	int eDay, eYear, eMonth;
	int sDay, sMonth, sYear;
	/**
	 * Today's day count minus the end day count: 0 means the end day is today, and a positive
	 * value means it has passed.
	 */
	int dDay;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewrefrigeratorgrid);

		ProInfo.setVmode("grid_refrigerator_view");

		gridView = (GridView) findViewById(R.id.rgridview);

		list = new ArrayList<String>();

		new makeList().execute("");
	}

	private void fill(File[] files) {
		// fill and searchFile call each other, so every subfolder is searched depth-first.
		if (files == null) return; // a folder that cannot be read lists no files
		for (File currentFile : files) {
			if (currentFile.isDirectory()) {
				searchFile(new File(currentFile.getAbsolutePath()));
			} else {
				String fileName = currentFile.getAbsolutePath();
				// matches() must match the whole path, so only paths ending in jpg or JPG are
				// kept; a mixed case such as .Jpg is skipped.
				if (fileName.matches(".*.jpg")
						|| fileName.matches(".*.JPG"))
					list.add(fileName);
			}
		}
	}

	public void searchFile(File aDirectory) {
		if (aDirectory.exists()) {
			fill(aDirectory.listFiles());
		}
	}

	/**
	 * finish() removes this grid, so Back from the full view does not return to it.
	 */
	public void startViewFull() {
		Intent intent = new Intent(this, ViewRefrigeratorFullAct.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sorts a by String order and makes the same moves in items, edates and bitmapList so that
	 * every index stays aligned. A null key never moves left, and non-null keys move ahead of
	 * nulls, so ["b", null, "a"] becomes ["a", "b", null].
	 */
	public synchronized void insertionSort(String[] a) {
		for (int i = 1; i < a.length; i++) {
			String temp = a[i];
			String temp2 = items[i];
			String temp3 = edates[i];
			Bitmap temp4 = bitmapList[i];
			int j;
			for (j = i - 1; j >= 0; j--) {
				int Result = (temp == null) ? -1 : (a[j] == null) ? 1 : a[j].compareTo(temp);
				if (Result <= 0)
					break;
				a[j + 1] = a[j];
				items[j + 1] = items[j];
				edates[j + 1] = edates[j];
				bitmapList[j + 1] = bitmapList[j];
			}
			a[j + 1] = temp;
			items[j + 1] = temp2;
			edates[j + 1] = temp3;
			bitmapList[j + 1] = temp4;
		}

	}

	/**
	 * Both buttons start a new activity and finish this one; the grid button reloads this view
	 * from scratch.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.rgridviewbtn: {
			Intent intent = new Intent(this, ViewRefrigeratorGridAct.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.rlistviewbtn: {
			Intent intent = new Intent(this, ViewRefrigeratorAct.class);
			startActivity(intent);
			finish();
			break;
		}
		}
	}

	/**
	 * For each food row whose column 1 equals a path in items, copies column 3 into pnames and
	 * builds an edates label from the end date in columns 7 to 9. Integer.parseInt throws
	 * NumberFormatException on a date that is not numeric.
	 */
	public synchronized void DBCheck() {
		if (list.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					res.getString(R.string.ViewRefrigeratorAct_Toast_act02),
					Toast.LENGTH_SHORT).show();
		}
		res = getResources();
		rHelper = new RefrigeratorDBHelper(this);

		SQLiteDatabase db = rHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM food", null);
		startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			for (int j = 0; j < i; j++) {
				if (items[j].equals(cursor.getString(1))) {
					pnames[j] = cursor.getString(3);
					// Today's date; Calendar.MONTH counts from 0, so 1 is added to match the
					// stored month.
					Calendar calendar = Calendar.getInstance();
					sYear = calendar.get(Calendar.YEAR);
					sMonth = calendar.get(Calendar.MONTH) + 1;
					sDay = calendar.get(Calendar.DATE);

					eYear = Integer.parseInt(cursor.getString(7));
					eMonth = Integer.parseInt(cursor.getString(8));
					eDay = Integer.parseInt(cursor.getString(9));

					sDay = ProInfo.calDay(sYear, sMonth, sDay);
					eDay = ProInfo.calDay(eYear, eMonth, eDay);
					// Adds 365 days for each year from the current year up to the end year, plus 1
					// for a leap year. A year divisible by 400 counts as leap, but one divisible
					// only by 100 does not. An earlier end year takes them away instead.
					for (int k = sYear; k < eYear; k++) {
						eDay = eDay + 365;
						if ((k % 4 == 0) && (k % 100 != 0) || (k % 400 == 0))
							eDay++;
					}
					for (int k = eYear; k < sYear; k++) {
						eDay = eDay - 365;
						if ((k % 4 == 0) && (k % 100 != 0) || (k % 400 == 0))
							eDay--;
					}
					// For example, with today's count at 10 and the adjusted end count at 7, dDay
					// is 3 and the label is "D + 3"; with an end count of 12 it is "D -2".
					dDay = sDay - eDay;

					if (dDay == 0) {
						edates[j] = "D - day";
					} else if (dDay > 0) {
						edates[j] = "D + " + dDay;
					} else {
						edates[j] = "D " + dDay;
					}
				}
			}
		}
		stopManagingCursor(cursor);
		cursor.close();
		rHelper.close();
		db.close();
	}

	/**
	 * Builds each cell from grid_row, using the parallel arrays at the cell's position; the row is
	 * inflated anew on every call.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.grid_row, items);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.grid_row, null);

			// The arrays are read under the lock that DBCheck and insertionSort hold.
			synchronized (ViewRefrigeratorGridAct.this) {
				TextView ltv = (TextView) row.findViewById(R.id.grid_text);

				ltv.setText(pnames[position] + " : " + edates[position]);

				ImageView icon = (ImageView) row.findViewById(R.id.grid_image);
				// The cell shows no image until the worker thread has decoded that position.
				if (bitmapList[position] != null) {

					icon.setImageBitmap(bitmapList[position]);
				}
			}

			return (row);
		}
	}

	private class makeList extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(
				ViewRefrigeratorGridAct.this);

		protected void onPreExecute() {
			res = getResources();

			Dialog.setMessage(res.getString(R.string.ViewAct_Dialog));
			Dialog.show();
		}

		/**
		 * Runs off the UI thread, so only the file scan is done here; the arrays are built in
		 * onPostExecute.
		 */
		protected Void doInBackground(String... urls) {
			searchFile(new File("/sdcard/picture"));

			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			items = new String[list.size()];
			bitmapList = new Bitmap[list.size()];
			pnames = new String[list.size()];
			edates = new String[list.size()];

			// Paths are sorted so that items starts in path order before DBCheck fills names and
			// dates.
			Collections.sort(list);
			i = 0;

			while (i < list.size()) {
				items[i] = list.get(i);
				bitmapList[i] = null;
				i++;
			}

			DBCheck();
			iAdapter = new IconicAdapter(ViewRefrigeratorGridAct.this);
			gridView.setAdapter(iAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					synchronized (ViewRefrigeratorGridAct.this) {
						ProInfo.setfName(items[position]);
					}
					startViewFull();
				}
			});

			// Each pass reruns DBCheck and the name sort, then decodes the image now at position
			// i, so a late-arriving path is still matched to its own name and date.
			new Thread(new Runnable() {
				public void run() {

					for (int i = 0; i < list.size(); i++) {
						try {
							DBCheck();
							insertionSort(pnames);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Decodes at one eighth of the width and height, so a 2048x1536 photo
							// becomes 256x192.
							options.inSampleSize = 8;
							Bitmap bm = BitmapFactory.decodeFile(items[i],
									options);
							// Scales to the bitmap's own width and height, so the size does not
							// change.
							bitmapList[i] = Bitmap.createScaledBitmap(bm,
									bm.getWidth(), bm.getHeight(), true);

							// 여기서 subThread는 MainThread에게 요청을 요청한다.
							mHandler.post(new Runnable() {
								// 비트맵을 생성한 뒤 그리드뷰를 다시 그리게 함.
								public void run() {
									// Views may only be touched on the UI thread, so the redraw is
									// posted through mHandler.
									gridView.invalidateViews();
								}
							});
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}
	}
}
