/*
 * Builds a grid of food photos. makeList scans /sdcard/pictures recursively off the UI thread for
 * jpg paths. Back on the UI thread it sorts them and sizes the parallel arrays items, bitmapList,
 * pnames and edates, then fills names and D-day labels through DBCheck and attaches IconicAdapter.
 * A worker thread then repeats DBCheck, sorts all four arrays by name and decodes one thumbnail
 * per pass, posting a redraw each time. DBCheck, insertionSort, getView and the click handler take
 * the activity's lock while touching the arrays. Tapping a cell stores its path in ProInfo and
 * opens ViewFullAct.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.StringTokenizer;

/**
 * Grid of the food list: every .jpg under /sdcard/pictures with its name and D-day label from
 * the food table.
 */
public class ViewGridAct extends Activity {
	private GridView gridView;
	/**
	 * Paths gathered by the scan. fill only appends, so the list grows across the recursive
	 * searchFile calls.
	 */
	private ArrayList<String> list;
	/**
	 * items, bitmapList, pnames and edates are parallel arrays: index j in each describes the same
	 * photo.
	 */
	private String[] items;
	private Bitmap[] bitmapList;
	private String[] pnames;
	private String[] edates;
	private IconicAdapter iAdapter = null;
	/**
	 * Created during activity construction on the UI thread, so runnables posted to it run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The copy loop in onPostExecute leaves i at list.size(), and DBCheck uses it as its bound.
	 */
	int i, sYear, sMonth, sDay, eYear, eMonth, eDay, dDay;
	Resources res;
	ProductDBHelper pHelper;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewgrid);

		// Marks the grid as the current view, so ViewFullAct's back button returns here.
		ProInfo.setVmode("grid_view");

		gridView = (GridView) findViewById(R.id.gridview);
		list = new ArrayList<String>();
		new makeList().execute("");
	}

	private void fill(File[] files) {
		if (files == null) return; // a folder that cannot be read lists no files
		for (File currentFile : files) {
			if (currentFile.isDirectory()) {
				// Subfolders are walked depth-first, so pictures nested at any level are included.
				searchFile(new File(currentFile.getAbsolutePath()));
			} else {
				String fileName = currentFile.getAbsolutePath();
				// In the regex "." matches any character, so a path such as "ajpg" also passes. A
				// mixed-case ending like ".Jpg" matches neither pattern.
				if (fileName.matches(".*.jpg") || fileName.matches(".*.JPG"))
					list.add(fileName);
			}
		}
	}

	public void searchFile(File aDirectory) {
		if (aDirectory.exists()) {
			fill(aDirectory.listFiles());
		}
	}

	public void startViewFull() {
		Intent intent = new Intent(this, ViewFullAct.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sorts by a and moves items, edates and bitmapList in step; equal keys keep their order.
	 */
	public synchronized void insertionSort(String[] a) {
		for (int i = 1; i < a.length; i++) {
			String temp = a[i];
			String temp2 = items[i];
			String temp3 = edates[i];
			Bitmap temp4 = bitmapList[i];
			int j;
			// A null key counts as smallest when it is the one being inserted and as largest when
			// it is compared against, so nulls end up after all names. Trace: ["b", null, "a"]
			// stays the same at i=1; at i=2, "a" shifts past null and "b", giving ["a", "b",
			// null].
			for (j = i - 1; j >= 0 && ((temp == null) ? -1 : (a[j] == null) ? 1 : a[j].compareTo(temp)) > 0; j--) {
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

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.gridviewbtn: // 그리드 화면으로 이동
			Intent gintent = new Intent(this, ViewGridAct.class);
			startActivity(gintent);
			finish();
			break;
		case R.id.listviewbtn: // 리스트화면으로 이동
			Intent lintent = new Intent(this, ViewAct.class);
			startActivity(lintent);
			finish();
			break;
		}
	}

	/**
	 * For each food row whose column 1 equals one of the first i photo paths, sets that photo's
	 * name from column 3 and turns the expiry text in column 7 into a D-day label, as ViewAct
	 * does.
	 */
	public synchronized void DBCheck() {
		if (list.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					res.getString(R.string.ViewAct_Toast_act01), Toast.LENGTH_SHORT).show();
		}
		res = getResources();
		pHelper = new ProductDBHelper(this);
		SQLiteDatabase db = pHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM food", null);
		startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			for (int j = 0; j < i; j++) {
				// A photo with no matching row keeps null in pnames and edates, and getView then
				// prints "null : null".
				if (items[j].equals(cursor.getString(1))) {
					pnames[j] = cursor.getString(3);
					Calendar calendar = Calendar.getInstance();
					sYear = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based; 1 is added to match the one-based month stored
					// in edate.
					sMonth = calendar.get(Calendar.MONTH) + 1;
					sDay = calendar.get(Calendar.DAY_OF_MONTH);

					// "<Y>년<M>월<D>일"을 년, 월, 일로 분해
					StringTokenizer ytoken = new StringTokenizer(cursor.getString(7), "년");
					eYear = Integer.parseInt(ytoken.nextToken());
					StringTokenizer mtoken = new StringTokenizer(new StringTokenizer(ytoken.nextToken()).nextToken(), "월");
					// The month in edate is already one-based, so unlike ViewFullAct nothing is
					// subtracted here.
					eMonth = Integer.parseInt(mtoken.nextToken());
					eDay = Integer.parseInt(new StringTokenizer(new StringTokenizer(mtoken.nextToken()).nextToken(), "일").nextToken());

					sDay = ProInfo.calDay(sYear, sMonth, sDay);
					eDay = ProInfo.calDay(eYear, eMonth, eDay);
					// After ProInfo.calDay, each whole year between today's year and the expiry
					// year adds 365 days, or 366 when year k is a leap year (divisible by 4 but
					// not by 100, or divisible by 400). The second loop subtracts those days when
					// the expiry year is earlier than today's year.
					for (int k = sYear; k < eYear; k++) {
						eDay += 365;
						if ((k % 4 == 0) && (k % 100 != 0) || (k % 400 == 0))
							eDay++;
					}
					for (int k = eYear; k < sYear; k++) {
						eDay -= 365;
						if ((k % 4 == 0) && (k % 100 != 0) || (k % 400 == 0))
							eDay--;
					}
					// A positive dDay means the expiry has passed. An expiry 3 days ahead gives
					// -3, shown as "D -3" because the number carries its own sign. Two days past
					// gives "D + 2", and the expiry day itself gives "D - day".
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
		pHelper.close();
		db.close();
	}

	/**
	 * Backed by items, so the grid has items.length cells; getView inflates a new row on every
	 * call instead of reusing convertView.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.grid_row, items);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = context.getLayoutInflater().inflate(R.layout.grid_row, null);

			// The arrays are read under the lock that DBCheck and insertionSort hold.
			synchronized (ViewGridAct.this) {
				TextView ltv = (TextView) row.findViewById(R.id.grid_text);
				ltv.setText(pnames[position] + " : " + edates[position]);

				ImageView icon = (ImageView) row.findViewById(R.id.grid_image);
				// A cell whose thumbnail is not decoded yet keeps the layout's own image.
				if (bitmapList[position] != null)
					icon.setImageBitmap(bitmapList[position]);
			}

			return row;
		}
	}

	private class makeList extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(ViewGridAct.this);

		protected void onPreExecute() {
			res = getResources();
			Dialog.setMessage(res.getString(R.string.ViewAct_Dialog));
			Dialog.show();
		}

		protected Void doInBackground(String... urls) {
			// If the folder does not exist, searchFile adds nothing and list stays empty.
			searchFile(new File("/sdcard/pictures"));
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			// The arrays are sized only here, after doInBackground has filled list. list is sorted
			// before copying, so items ascend by path before the first DBCheck.
			items = new String[list.size()];
			bitmapList = new Bitmap[list.size()];
			pnames = new String[list.size()];
			edates = new String[list.size()];

			Collections.sort(list);
			// This loop leaves the field i at list.size(), which DBCheck uses as its bound.
			for (i = 0; i < list.size(); i++) {
				items[i] = list.get(i);
				bitmapList[i] = null;
			}

			// Names and labels are filled before the adapter is attached, so the first draw
			// already has them.
			DBCheck();
			iAdapter = new IconicAdapter(ViewGridAct.this);
			gridView.setAdapter(iAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					synchronized (ViewGridAct.this) {
						// items is read under the lock because the worker thread may be reordering
						// it.
						ProInfo.setfName(items[position]); // 선택된 파일 이름
					}
					startViewFull();
				}
			});

			// Thumbnails are decoded at 1/8 size off the UI thread; a file that fails to decode
			// keeps an empty icon.
			new Thread(new Runnable() {
				public void run() {
					// Each pass re-runs DBCheck and the name sort before decoding items[i]. Only
					// the first pass can reorder anything: DBCheck rebuilds each name from the
					// item at its own index, so later sorts find the names already in order.
					for (int i = 0; i < list.size(); i++) {
						try {
							DBCheck();
							insertionSort(pnames);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// A sample size of 8 decodes at one eighth of the width and height;
							// for example, 3264x2448 becomes 408x306.
							options.inSampleSize = 8;
							Bitmap bm = BitmapFactory.decodeFile(items[i], options);
							bitmapList[i] = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);
							mHandler.post(new Runnable() {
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
