/*
 * Shows one saved box entry, chosen by the file name held in ProInfo, and lets the user edit its
 * name, price, purchase date and expiry date. onCreate loads the matching box row into the fields
 * and into static date fields. The date dialogs and mOnClick share those static dates, the choice
 * flag, FileName and imgchk. Each button then updates the box row, deletes it, or deletes it and
 * inserts the item into a food table in the product or refrigerator database. The box row must be
 * deleted while FileName still holds its key, because the insert branches may give FileName a new
 * value.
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
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.BarcodeDBHelper;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;

public class ViewBuyFullAct extends Activity{
	/**
	 * Months are kept zero-based, as DatePicker uses them, and become one-based only when shown or
	 * written to a database. A stored month of 3 is held here as 2.
	 */
	static int eYear, eMonth, eDay, sYear, sMonth, sDay;
    Button buybtn, datebtn;
    EditText nameed, moneyed;
    Resources res;
    BoxDBHelper boHelper;
    ProductDBHelper pHelper;
    BarcodeDBHelper bHelper;
    boolean choice;
    /**
     * Set to true by onActivityResult once the picked image file opens. While it is false, the
     * save branches make up a new timestamped file name for the entry.
     */
    static boolean imgchk = false;
	/**
	 * Key of the box row on screen. It is taken from ProInfo in onCreate and reset to an empty
	 * string on every exit path.
	 */
	static String FileName = "";
	static int alinc;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewbuyfull);
		res = getResources();
		// 버튼 및 객체 초기화
		FileName = ProInfo.getfName();
		nameed = (EditText) findViewById(R.id.nameedit);
		moneyed = (EditText) findViewById(R.id.moneyedit);
		buybtn = (Button) findViewById(R.id.buydatebtn);
		datebtn = (Button) findViewById(R.id.datebtn);
	
		boHelper = new BoxDBHelper(this);
        SQLiteDatabase db = boHelper.getReadableDatabase();
        String edate;
        // Every box row is scanned, and each row whose column 1 equals FileName is loaded, so the
        // last match wins. If no row matches, the fields keep their layout text and the static
        // dates keep whatever values they held before.
        Cursor cursor = db.rawQuery("SELECT * FROM box", null);
        startManagingCursor(cursor);
        while (cursor.moveToNext()) {
        	if(FileName.equals(cursor.getString(1))){
        		nameed.setText(cursor.getString(3));
        		moneyed.setText(cursor.getString(2));
				buybtn.setText(cursor.getString(4) + res.getString(R.string.dot)
						+ cursor.getString(5) + res.getString(R.string.dot)
						+ cursor.getString(6) + res.getString(R.string.dot));
        		// Purchase parts come from columns 4 to 6 as separate numbers. The expiry date
        		// comes from column 7 as one text value.
        		sYear = Integer.parseInt(cursor.getString(4));
        		sMonth = Integer.parseInt(cursor.getString(5)) - 1;
        		sDay = Integer.parseInt(cursor.getString(6));
                edate = cursor.getString(7);
                // 만료일 문자열 "YYYY년M월D일" 분해
                StringTokenizer ytoken = new StringTokenizer(edate, "년");
        		eYear = Integer.parseInt(ytoken.nextToken());
        		StringTokenizer mtoken = new StringTokenizer(new StringTokenizer(ytoken.nextToken()).nextToken(), "월");
        		eMonth = Integer.parseInt(mtoken.nextToken())-1;
        		eDay = Integer.parseInt(new StringTokenizer(new StringTokenizer(mtoken.nextToken()).nextToken(), "일").nextToken());
        		datebtn.setText(eYear +res.getString(R.string.dot)+ (eMonth + 1) + res.getString(R.string.dot)+eDay+res.getString(R.string.dot));
        	}
        }
        stopManagingCursor(cursor);
        cursor.close();
        boHelper.close();
   	 	db.close();
	}

	/**
	 * Dispatches on the clicked view id. Both date buttons open a dialog with the same listener,
	 * and choice tells that listener which date to set.
	 */
	public void mOnClick(View v) {
		res = getResources();
		// Check the Click Event
		switch (v.getId()) {
		case R.id.datebtn:
			// true makes the listener write the expiry fields, false the purchase fields.
			choice = true;
			new DatePickerDialog(this, bDateSetListener, eYear, eMonth, eDay)
					.show();
			break;
		case R.id.buydatebtn:
			choice = false;
			new DatePickerDialog(this, bDateSetListener, sYear, sMonth, sDay)
					.show();
			break;
		case R.id.alarmbtn:
			Intent intent = new Intent(this, AlarmAct.class);
			startActivity(intent);
			break;
		case R.id.modbuybtn:
			nameed = (EditText) findViewById(R.id.nameedit);
			moneyed = (EditText) findViewById(R.id.moneyedit);
			buybtn = (Button) findViewById(R.id.buydatebtn);
			datebtn = (Button) findViewById(R.id.datebtn);

			String pName = nameed.getText().toString();
			String price = moneyed.getText().toString();

			// Only the name is required here, so an empty price is stored as it is.
			if (pName.equals("")){
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_error05), Toast.LENGTH_SHORT).show();
			}
			else {
	        	// Dates are packed as year*10000 + zero-based month*100 + day so that plain
	        	// integer order matches date order. In one year, a purchase of month index 4 day 2
	        	// gives 402 against 330 for an expiry of month index 3 day 30, so the save is
	        	// refused.
	        	int ssum = sYear * 10000 + sMonth * 100 + sDay;
	        	int esum = eYear * 10000 + eMonth * 100 + eDay;
	        	if (ssum > esum){
	        		Toast.makeText(this, res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
	        	}
	        	else{
					boHelper = new BoxDBHelper(this);
					SQLiteDatabase db = boHelper.getWritableDatabase();
					ContentValues row = new ContentValues();
					row.put("price", price);
					row.put("pname", pName);
					row.put("byear", sYear);
					row.put("bmonth", sMonth + 1);
					row.put("bday", sDay);
					row.put("edate", eYear+"년"+(eMonth+1)+"월"+eDay+"일");
					// Rewrites every box row keyed by FileName. If none match, nothing changes but
					// the success toast still shows.
					db.update("box", row, "fname = ?", new String[] { FileName });
					
					Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act01), Toast.LENGTH_SHORT).show();
	
					boHelper.close();
					db.close();
					
					// Shared state is cleared before leaving so that the next screen does not pick
					// up this entry's file name or image flag.
					ProInfo.setfName("");
					ProInfo.setCheckal(false);
					FileName = "";
					imgchk = false;
					intent = new Intent(this, ViewBuyAct.class);
					startActivity(intent);
					finish();
        		}
			}
			break;
		// Removes the box row, then returns to the list screen.
		case R.id.addbuybtn:
			DBDelete();
			FileName = "";
			intent = new Intent(this, ViewBuyAct.class);
			startActivity(intent);
			finish();
			Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act02), Toast.LENGTH_SHORT).show();
			break;
		case R.id.buynobtn:
        	// When ProInfo's check flag is set, this acts like the delete button after an extra
        	// error toast. Otherwise it only clears the shared state and leaves the database as it
        	// is.
        	if(ProInfo.isCheckal()){
            	Toast.makeText(this, res.getString(R.string.AddAct_Toast_error04), Toast.LENGTH_SHORT).show();
            	DBDelete();
            	FileName = "";
            	intent = new Intent(this, ViewBuyAct.class);
            	startActivity(intent);
            	finish();
            	Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act02), Toast.LENGTH_SHORT).show();
        	}
        	else{
        		ProInfo.setfName("");
        		FileName = "";
        		imgchk = false;
				intent = new Intent(this, ViewBuyAct.class);
				startActivity(intent);
				
        		finish();
        	}
			break;
        case R.id.buyyesbtn:
        	nameed = (EditText) findViewById(R.id.nameedit);
        	moneyed = (EditText) findViewById(R.id.moneyedit);
        	final String pName2 = nameed.getText().toString();
        	price = moneyed.getText().toString();

			// Refused only when both name and price are empty. Either one alone is enough to save.
			if (pName2.equals("") && price.equals("")){
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_error03), Toast.LENGTH_SHORT).show();
			}
			else {
	        	int ssum = sYear * 10000 + sMonth * 100 + sDay;
	        	int esum = eYear * 10000 + eMonth * 100 + eDay;
	        	if (ssum > esum){
	        		Toast.makeText(this, res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
	        	}
	        	else{
		        	// The box row is deleted only once the checks pass, and before FileName is
		        	// replaced below.
		        	DBDelete();
		        	// With no attached image, a name is built from the current time. At 09:05:07
		        	// the part after the dash is 090507, giving a name of the form
		        	// YYYYMMDD-090507.jpg. An empty file is created at that path, and a failure is
		        	// only printed.
		        	if(!imgchk){
						File path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if (!path2.exists()) 
							path2.mkdirs();
				
						Calendar cal = Calendar.getInstance();
						FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", 
												cal.get(Calendar.YEAR), 
												cal.get(Calendar.MONTH)+1,
												cal.get(Calendar.DATE), 
												cal.get(Calendar.HOUR_OF_DAY), 
												cal.get(Calendar.MINUTE), 
												cal.get(Calendar.SECOND));
						ProInfo.setfName("/sdcard/pictures/" + FileName);
										
						File fr = new File(ProInfo.getfName());
						try {
							fr.createNewFile();
							fr.canWrite();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
		        	}
		        	ProductDBHelper pHelper = new ProductDBHelper(this);
		        	SQLiteDatabase db = pHelper.getWritableDatabase();
		        	ContentValues row = new ContentValues();
		        	// Holds the path built above when no image was attached, or whatever ProInfo
		        	// already held when one was.
		        	row.put("fname", ProInfo.getfName());
		        	row.put("price", price);
		        	row.put("pname", pName2);
		        	row.put("byear", sYear);
		        	row.put("bmonth", sMonth + 1);
		        	row.put("bday", sDay);
		        	row.put("edate", eYear+"년"+(eMonth+1)+"월"+eDay+"일");
		        	db.insert("food", null, row);
		        	pHelper.close();
		            db.close();
		            
		            ProInfo.setfName("");
		            ProInfo.setCheckal(false);
		            FileName = "";
		            imgchk = false;
		            // The activity finishes before the toast is shown, and the toast still appears
		            // after it closes.
		            finish();
		            
		            Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act03), Toast.LENGTH_SHORT).show();
	        	}
			}
			break;
        // Same checks, deletion and file naming as the product save. This one writes to the
        // refrigerator database and stores the expiry as three integers with a one-based month.
        case R.id.buyfryesbtn:
        	nameed = (EditText) findViewById(R.id.nameedit);
        	moneyed = (EditText) findViewById(R.id.moneyedit);
        	final String pName3 = nameed.getText().toString();
        	price = moneyed.getText().toString();
        	if (pName3.equals("") && price.equals("")){
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_error03), Toast.LENGTH_SHORT).show();
			}
			else {
	        	int ssum = sYear * 10000 + sMonth * 100 + sDay;
	        	int esum = eYear * 10000 + eMonth * 100 + eDay;
	        	if (ssum > esum){
	        		Toast.makeText(this, res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
	        	}
	        	else{
		        	DBDelete();
		        	if(!imgchk){
						File path2 = Environment.getExternalStoragePublicDirectory("picture");
						if (!path2.exists()) 
							path2.mkdirs();
				
						Calendar cal = Calendar.getInstance();
						FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", 
												cal.get(Calendar.YEAR), 
												cal.get(Calendar.MONTH)+1,
												cal.get(Calendar.DATE), 
												cal.get(Calendar.HOUR_OF_DAY), 
												cal.get(Calendar.MINUTE), 
												cal.get(Calendar.SECOND));
						ProInfo.setfName("/sdcard/picture/" + FileName);
										
						File fr = new File(ProInfo.getfName());
						try {
							fr.createNewFile();
							fr.canWrite();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
		        	}
		        	// Unlike the product branch, which writes a single edate text value, this row
		        	// carries eyear, emonth and eday as separate integers.
		        	RefrigeratorDBHelper rHelper;
					rHelper = new RefrigeratorDBHelper(this);
		        	SQLiteDatabase db = rHelper.getWritableDatabase();
		        	ContentValues row = new ContentValues();
		        	row.put("fname", ProInfo.getfName());
		        	row.put("price", price);
		        	row.put("pname", pName3);
		        	row.put("byear", sYear);
		        	row.put("bmonth", sMonth + 1);
		        	row.put("bday", sDay);
		        	row.put("eyear", eYear);
		        	row.put("emonth", eMonth + 1);
		        	row.put("eday", eDay);
		        	db.insert("food", null, row);
		        	rHelper.close();
		            db.close();
		            ProInfo.setfName("");
		            ProInfo.setCheckal(false);
		            FileName = "";
		            imgchk = false;
		            finish();
		            Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act03), Toast.LENGTH_SHORT).show();
	        	}
			}
			break;
		}
	}

	/**
	 * Deletes every box row whose fname equals the current FileName. Callers run it before
	 * FileName is reset or replaced, or the wrong key would be used.
	 */
	public void DBDelete() {
		boHelper = new BoxDBHelper(this);
        SQLiteDatabase db = boHelper.getWritableDatabase();
        db.execSQL("DELETE FROM box WHERE fname=?", new Object[] { FileName });
        boHelper.close();
        db.close();
	}
	
	public static boolean isImgchk() {
		return imgchk;
	}

	/**
	 * Passes the value to ProInfo's photo flag only. The static imgchk here changes only inside
	 * this class.
	 */
	public static void setImgchk(boolean imgchk) {
		ProInfo.setCheckpho(imgchk);
	}

	/**
	 * Handles only request code 0 with RESULT_OK. The image is read from FileName inside the
	 * public Pictures directory. Any exception is swallowed, so on failure the view and imgchk
	 * keep their previous state.
	 */
	public void onActivityResult(int request_code, int result_code, Intent data) { 
        if (request_code == 0 && result_code == RESULT_OK) { 
            try { 
            	File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				File file = new File(path, FileName);
            	
                // The stream only proves that the file exists. The bitmap itself is decoded from
                // the path below.
                FileInputStream input_stream = new FileInputStream(file);
            	// The flag is set once the file opens, so a missing image leaves it false.
            	imgchk = true;
     
                ImageView img_view = (ImageView) findViewById(R.id.foodimg);
                // The old drawable is dropped before the new bitmap is decoded.
                img_view.setImageDrawable(null);
                Bitmap bm = BitmapFactory.decodeFile(path+"/"+FileName);
            	img_view.setImageBitmap(bm);
            	input_stream.close(); 
                
                System.gc();
            } catch (Exception e) {} 
        } 
    }
	
	/**
	 * Writes the picked date into the expiry or purchase fields according to choice and relabels
	 * the matching button. Only the expiry is also copied into ProInfo, with its month made
	 * one-based.
	 */
	DatePickerDialog.OnDateSetListener bDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			res = getResources();
			if (choice) {
				eYear = year;
				eMonth = monthOfYear;
				eDay = dayOfMonth;
				datebtn = (Button) findViewById(R.id.datebtn);
				datebtn.setText(eYear + res.getString(R.string.dot)
						+ (eMonth + 1) + res.getString(R.string.dot) + eDay
						+ res.getString(R.string.dot));
				
				ProInfo.setEyear(eYear);
				ProInfo.setEmonth(eMonth+1);
				ProInfo.setEday(eDay);
			} else {
				sYear = year;
				sMonth = monthOfYear;
				sDay = dayOfMonth;
				buybtn = (Button) findViewById(R.id.buydatebtn);
				buybtn.setText(sYear + res.getString(R.string.dot)
						+ (sMonth + 1) + res.getString(R.string.dot) + sDay
						+ res.getString(R.string.dot));
			}
		}
	};
}
