/*
 * Lists every row of the box table, showing the name from column 3 and the price from column 2
 * with a currency suffix. Tapping a row stores its column 1 in ProInfo and opens ViewBuyFullAct.
 * Three buttons ask for confirmation and then copy all box rows into the refrigerator database or
 * the product database before emptying box, or only empty it. Each copied row gets a new empty
 * file named from the current time and a counter, and that path is stored with it.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class ViewBuyAct extends Activity {

	/**
	 * Kept open after onCreate because the item click listener reads from it by list position.
	 */
	Cursor cursor;

	RefrigeratorDBHelper rHelper;
	BoxDBHelper boHelper;
	ProductDBHelper pHelper;

	ArrayList<MyItem> arItem;
	MyItem mi;
	
	String result;
	String result2;
	
	String FileName;
	/**
	 * Grows by one for every file made by AllInsert or AllRInsert while this activity lives, so
	 * rows copied in the same second still get different names.
	 */
	int snum = 0;
	
	Resources res;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewbuy);

		res = getResources();
		
		boHelper = new BoxDBHelper(this);
		
		SQLiteDatabase db = boHelper.getReadableDatabase();
		
		cursor = db.rawQuery("SELECT * FROM box", null);
		startManagingCursor(cursor);

		arItem = new ArrayList<MyItem>();
		
		while(cursor.moveToNext()) {
			result = cursor.getString(3);
			
			// An empty price shows as 0 with the currency suffix rather than the suffix alone.
			if(cursor.getString(2).equals(""))
				result2 = "0" + res.getString(R.string.text_won);
			else
				result2 = cursor.getString(2) + res.getString(R.string.text_won);
			
			mi = new MyItem(result, result2);
			arItem.add(mi);
		}

		// arItem has one entry per cursor row in cursor order, which lets the click listener use
		// the list position as a cursor position.
		MyListAdapter adapter = new MyListAdapter(this, R.layout.icontext,
				arItem);

		final ListView listView = (ListView) findViewById(R.id.slist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);
		
		// The cursor stays open for the list's taps and is closed in onDestroy; left to the
		// activity, it would be requeried on the closed database when the screen comes back.
		stopManagingCursor(cursor);
		boHelper.close();
		db.close();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
	}
	
	public void mOnClick(View v) {
		res = getResources();
		
		switch (v.getId()) {
			case R.id.allfrbtn:
				new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.ViewBuyAct_AlertDialog_Title02))
				.setMessage(res.getString(R.string.ViewBuyAct_AlertDialog_Message02))
				.setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn), new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The copy runs before the delete, so the box rows are still there to
							// read; the other order would copy nothing.
							AllRInsert();
							AllDelete();
							Toast.makeText(ViewBuyAct.this, res.getString(R.string.ViewBuyAct_Toast_act02),
									Toast.LENGTH_SHORT).show();

							finish();
						}
	
					}).setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn),
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
				
			case R.id.allrebtn:
				new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.ViewBuyAct_AlertDialog_Title02))
				.setMessage(res.getString(R.string.ViewBuyAct_AlertDialog_Message02))
				.setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn), new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same order as above, but the rows go to the product database's food
							// table with the expiry text left whole.
							AllInsert();
							AllDelete();
							Toast.makeText(ViewBuyAct.this, res.getString(R.string.ViewBuyAct_Toast_act02),
									Toast.LENGTH_SHORT).show();

							finish();
						}
	
					}).setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn),
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
				
			case R.id.alldelbtn:
				new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.ViewBuyAct_AlertDialog_Title01))
				.setMessage(res.getString(R.string.ViewBuyAct_AlertDialog_Message01))
				.setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn), new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AllDelete();
							Toast.makeText(ViewBuyAct.this, res.getString(R.string.ViewBuyAct_Toast_act01),
									Toast.LENGTH_SHORT).show();

							finish();
						}
	
					}).setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn),
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				break;
		}
	}	

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Assumes the list rows still match the cursor rows one for one, as built in onCreate.
			cursor.moveToPosition(position);

			ProInfo.setfName(cursor.getString(1));

			startBuyFull();
		}
	};

	public void startBuyFull() {
		Intent intent = new Intent(this, ViewBuyFullAct.class);
		startActivity(intent);

		finish(); // 이 액티비티는 종료
	}

	/**
	 * Removes every row of box in one statement; an empty table is left as it is.
	 */
	public void AllDelete() {
		boHelper = new BoxDBHelper(this);

		SQLiteDatabase db = boHelper.getReadableDatabase();
		db.execSQL("DELETE FROM box;");
		
		boHelper.close();
		db.close();
	}
	
	public void AllInsert() {
		boHelper = new BoxDBHelper(this);
		pHelper = new ProductDBHelper(this);

		SQLiteDatabase db = boHelper.getWritableDatabase();
		SQLiteDatabase dbp = pHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT * FROM box", null);
		startManagingCursor(cursor);
		
		// Creates the public pictures directory if it is missing before any file is created inside
		// it.
		File path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	   	if (!path2.exists()) {
	   		path2.mkdirs();
	   	}
		
		while(cursor.moveToNext()) {
			
			//파일명 설정
			Calendar cal = Calendar.getInstance();
			// Year, month, day, a dash, then hour, minute, second and the counter padded to at
			// least three digits, so two rows in one second end in 000.jpg and 001.jpg.
			FileName = String.format("%04d%02d%02d-%02d%02d%02d%03d.jpg",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), snum++);
			
			// The file goes under /sdcard/pictures, the folder that ViewAct scans for JPG paths.
			ProInfo.setfName("/sdcard/pictures/" + FileName);
			
			File fr = new File(ProInfo.getfName());
			
			try {
				// An IOException is only printed, and the row is still inserted with that path.
				fr.createNewFile();
				fr.canWrite();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Columns 2 to 7 of the box row are copied across under fixed names, and fname holds
			// the new file path.
			ContentValues row = new ContentValues();
			row.put("fname", ProInfo.getfName());
			row.put("price", cursor.getString(2));
			row.put("pname", cursor.getString(3));
			row.put("byear", cursor.getString(4));
			row.put("bmonth", cursor.getString(5));
			row.put("bday", cursor.getString(6));
			row.put("edate", cursor.getString(7));
			dbp.insert("food",null,row);
		}
		boHelper.close();
		pHelper.close();
		db.close();
		dbp.close();
	}
	
	/**
	 * Works like AllInsert but writes to the refrigerator database, places files under
	 * /sdcard/picture and stores the expiry date as three separate year, month and day values.
	 */
	public void AllRInsert() {
		boHelper = new BoxDBHelper(this);
		rHelper = new RefrigeratorDBHelper(this);

		SQLiteDatabase db = boHelper.getWritableDatabase();
		SQLiteDatabase dbp = rHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT * FROM box", null);
		startManagingCursor(cursor);
		
		File path2 = Environment.getExternalStoragePublicDirectory("picture");
	   	if (!path2.exists()) {
	   		path2.mkdirs();
	   	}
		
		while(cursor.moveToNext()) {
			
			//파일명 설정
			Calendar cal = Calendar.getInstance();
			FileName = String.format("%04d%02d%02d-%02d%02d%02d%03d.jpg",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), snum++);
			
			ProInfo.setfName("/sdcard/picture/" + FileName);
			
			File fr = new File(ProInfo.getfName());
			
			try {
				fr.createNewFile();
				fr.canWrite();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ContentValues row = new ContentValues();
			row.put("fname", ProInfo.getfName());
			row.put("price", cursor.getString(2));
			row.put("pname", cursor.getString(3));
			row.put("byear", cursor.getString(4));
			row.put("bmonth", cursor.getString(5));
			row.put("bday", cursor.getString(6));
			
			// Split the same way as ViewAct.DBCheck, but the parts stay text; a date in any other
			// shape throws from nextToken, and that exception is not caught here.
			String edate = cursor.getString(7);
			StringTokenizer ytoken = new StringTokenizer(edate, "년");
			row.put("eyear", ytoken.nextToken());
			String mtoken = ytoken.nextToken();
			StringTokenizer mtoken1 = new StringTokenizer(mtoken);
			String mtoken2 = mtoken1.nextToken();
			StringTokenizer mtoken3 = new StringTokenizer(mtoken2, "월");
			row.put("emonth", mtoken3.nextToken());
			String dtoken = mtoken3.nextToken();
			StringTokenizer dtoken1 = new StringTokenizer(dtoken);
			String dtoken2 = dtoken1.nextToken();
			StringTokenizer dtoken3 = new StringTokenizer(dtoken2, "일");
			row.put("eday", dtoken3.nextToken());
			
			// Every box row becomes one food row; an empty box inserts nothing and creates no
			// files.
			dbp.insert("food",null,row);
		}
		boHelper.close();
		rHelper.close();
		db.close();
		dbp.close();
	}
}
