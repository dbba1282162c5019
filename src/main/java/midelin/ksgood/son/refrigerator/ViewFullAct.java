/*
 * Lets the user edit or delete the food row whose fname column equals the picture path held in
 * ProInfo. onCreate shows the picture and copies that row's name, price, purchase date and expiry
 * into the fields and into the static date fields. The two date buttons open pickers, and
 * bDateSetListener writes the chosen date back into those fields, steered by choice. Modify writes
 * the fields back by fname and delete removes the row and the file; both then open ViewAct, while
 * back returns to the grid or the list.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Shows one picture of the food list full size and edits or deletes its food row, keyed by the
 * path taken from ProInfo.
 */
public class ViewFullAct extends Activity {

	ImageView img_view;
	ProductDBHelper pHelper;

	Button sdatebtn;
	Button edatebtn;
	EditText pnameed;
	EditText priceed;
	Resources res;

	/**
	 * Picture path read from ProInfo and used as the key for both update and delete. It is cleared
	 * to "" after a modify or when going back.
	 */
	static String FileName;

	/**
	 * Set by mOnClick just before a picker opens. True makes bDateSetListener write the expiry,
	 * false the purchase date.
	 */
	boolean choice;
	/**
	 * Months are kept zero-based, as DatePickerDialog expects.
	 */
	static int sYear, sMonth, sDay, eYear, eMonth, eDay;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewfull);

		img_view = (ImageView) findViewById(R.id.fullimg);
		res = getResources();
		FileName = ProInfo.getfName();
		Bitmap bm = BitmapFactory.decodeFile(FileName);
		img_view.setImageBitmap(bm);

		pnameed = (EditText) findViewById(R.id.pnameed);
		priceed = (EditText) findViewById(R.id.priceed);
		sdatebtn = (Button) findViewById(R.id.sdatebtn);
		edatebtn = (Button) findViewById(R.id.edatebtn);

		pHelper = new ProductDBHelper(this);
		SQLiteDatabase db = pHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM food", null);
		startManagingCursor(cursor);

		// Every row is scanned and the last row whose column 1 (fname) matches wins. Columns
		// follow ProductDBHelper: 2 price, 3 pname, 4 to 6 purchase year, month and day, 7 edate.
		// With no match the fields stay empty and the static dates keep the values from an earlier
		// visit.
		while (cursor.moveToNext()) {
			if (FileName.equals(cursor.getString(1))) {
				pnameed.setText(cursor.getString(3));
				priceed.setText(cursor.getString(2));
				sdatebtn.setText(cursor.getString(4) + res.getString(R.string.dot) + cursor.getString(5) + res.getString(R.string.dot)
						+ cursor.getString(6) + res.getString(R.string.dot));

				sYear = Integer.parseInt(cursor.getString(4));
				// bmonth is stored one-based, so 1 is subtracted here and added back when the row
				// is written.
				sMonth = Integer.parseInt(cursor.getString(5)) - 1;
				sDay = Integer.parseInt(cursor.getString(6));
				// 만료일 문자열 "YYYY년M월D일" 분해
				StringTokenizer ytoken = new StringTokenizer(cursor.getString(7), "년");
				// Trace for edate "Y년12월31일": splitting on 년 gives Y and "12월31일". The first
				// whitespace word is then split on 월, giving 12 and "31일", and that is split on 일,
				// giving 31. The result is eYear Y, eMonth 11 and eDay 31.
				eYear = Integer.parseInt(ytoken.nextToken());
				StringTokenizer mtoken = new StringTokenizer(new StringTokenizer(ytoken.nextToken()).nextToken(), "월");
				eMonth = Integer.parseInt(mtoken.nextToken()) - 1;
				eDay = Integer.parseInt(new StringTokenizer(new StringTokenizer(mtoken.nextToken()).nextToken(), "일").nextToken());
				edatebtn.setText(eYear + res.getString(R.string.dot) + (eMonth + 1) + res.getString(R.string.dot)
						+ eDay + res.getString(R.string.dot));
			}
		}

		stopManagingCursor(cursor);
		cursor.close();
		pHelper.close();
		db.close();
	}

	public void mOnClick(View v) {
		res = getResources();

		switch (v.getId()) {
		case R.id.sdatebtn:
			choice = false;
			new DatePickerDialog(this, bDateSetListener, sYear, sMonth, sDay).show();
			break;
		case R.id.edatebtn:
			choice = true;
			new DatePickerDialog(this, bDateSetListener, eYear, eMonth, eDay).show();
			break;
		case R.id.modbtn:
			String pName = pnameed.getText().toString(); // 상품이름
			String price = priceed.getText().toString(); // 상품가격

			if (pName.equals("")) {
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_error05), Toast.LENGTH_SHORT).show();
			} else {
				// Packs each date into one int as year*10000 + month*100 + day. For example, month
				// index 2 and day 5 give Y*10000+205. Month and day stay below 100, so the order
				// of the ints matches calendar order, and both sides use zero-based months.
				int ssum = sYear * 10000 + sMonth * 100 + sDay;
				int esum = eYear * 10000 + eMonth * 100 + eDay;

				// A purchase date after the expiry only shows a toast and writes nothing; equal
				// dates are accepted.
				if (ssum > esum) {
					Toast.makeText(this, res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
				} else {
					pHelper = new ProductDBHelper(this);
					SQLiteDatabase db = pHelper.getWritableDatabase();
					ContentValues row = new ContentValues();
					row.put("price", price);
					row.put("pname", pName);
					row.put("byear", sYear);
					// The month goes back one-based, and edate is written in the same
					// "<Y>년<M>월<D>일" form that onCreate and ViewGridAct parse.
					row.put("bmonth", sMonth + 1);
					row.put("bday", sDay);
					row.put("edate", eYear + "년" + (eMonth + 1) + "월" + eDay + "일");

					// The update matches on fname, so every row sharing this picture path is
					// changed.
					db.update("food", row, "fname = ?", new String[] { FileName });

					Toast.makeText(this, res.getString(R.string.viewfull_run), Toast.LENGTH_SHORT).show();
					pHelper.close();
					db.close();

					ProInfo.setfName("");
					ProInfo.setCheckal(false);
					FileName = "";

					Intent intent = new Intent(this, ViewAct.class);
					startActivity(intent);
					finish();
				}
			}
			break;
		case R.id.backbtn:
			backAct();
			break;
		case R.id.erbtn:
			pHelper = new ProductDBHelper(this);
			SQLiteDatabase db = pHelper.getWritableDatabase();
			// The row is removed first, then the picture file at the same path, so ViewGridAct's
			// folder scan no longer lists it.
			db.execSQL("DELETE FROM food WHERE fname=?", new Object[] { FileName });
			new File(FileName).delete();

			Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act02), Toast.LENGTH_SHORT).show();
			pHelper.close();
			db.close();

			Intent intent = new Intent(this, ViewAct.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Returns to the grid when vmode is "grid_view", else to the list.
	 */
	public void backAct() {
		ProInfo.setfName("");
		FileName = "";

		Intent intent = new Intent(this, "grid_view".equals(ProInfo.getVmode()) ? ViewGridAct.class : ViewAct.class);
		startActivity(intent);
		finish();
	}

	DatePickerDialog.OnDateSetListener bDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			res = getResources();
			// choice was set by the button that opened this picker.
			if (choice) {
				eYear = year;
				eMonth = monthOfYear;
				eDay = dayOfMonth;
				edatebtn.setText(eYear + res.getString(R.string.dot) + (eMonth + 1) + res.getString(R.string.dot)
						+ eDay + res.getString(R.string.dot));

				// 알람 화면을 위해 만료일만 ProInfo에 저장
				ProInfo.setEyear(eYear);
				// ProInfo receives the month one-based, unlike the zero-based field kept here.
				ProInfo.setEmonth(eMonth + 1);
				ProInfo.setEday(eDay);
			} else {
				sYear = year;
				sMonth = monthOfYear;
				sDay = dayOfMonth;
				sdatebtn.setText(sYear + res.getString(R.string.dot) + (sMonth + 1) + res.getString(R.string.dot)
						+ sDay + res.getString(R.string.dot));
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backAct();
			break;
		}
		// Returns false for every key, including back after backAct has already started the next
		// screen and finished this one.
		return false;
	}
}
