/*
 * Shows one stored picture full size with its food row and lets the user edit, delete or leave it.
 * onCreate takes the picture path from ProInfo, decodes it and copies name, price and both dates
 * from the matching food row into the fields; mOnClick and the date listener then change the date
 * fields, and the modify button writes them back with an update keyed on the path. Months are held
 * 0-based for DatePickerDialog and stored 1-based in the table. Modify, delete and back each start
 * a list or grid activity and finish this one.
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
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;

public class ViewRefrigeratorFullAct extends Activity{

	ImageView img_view;
	RefrigeratorDBHelper rHelper;

	Button sdatebtn; 
	Button edatebtn;
	EditText pnameed;
	EditText priceed;
	Resources res;
	
	/**
	 * Static, like the date fields, so the values outlive this instance until cleared or
	 * overwritten.
	 */
	static String FileName;

	/**
	 * Tells bDateSetListener which date the open picker edits: true for the end date, false for
	 * the start date.
	 */
	boolean choice;
	static int sYear, sMonth, sDay, eYear, eMonth, eDay;
            

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewrefrigeratorfull);
		
		img_view = (ImageView)findViewById(R.id.rfullimg);
		res = getResources();
		FileName = ProInfo.getfName();
		// Decodes at full size; a path that does not decode gives null and leaves the image view
		// empty.
		Bitmap bm = BitmapFactory.decodeFile(FileName);
		img_view.setImageBitmap(bm);
		
		pnameed = (EditText) findViewById(R.id.rpnameed);
		priceed = (EditText) findViewById(R.id.rpriceed);
		sdatebtn = (Button) findViewById(R.id.rsdatebtn);
		edatebtn = (Button) findViewById(R.id.redatebtn);
        
		rHelper = new RefrigeratorDBHelper(this);
        SQLiteDatabase db = rHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM food", null);
        startManagingCursor(cursor);
  
        // Columns used: 1 path, 2 price, 3 name, 4 to 6 start date, 7 to 9 end date, as year,
        // month, day text. If no row matches, the static date fields keep whatever they held
        // before.
        while(cursor.moveToNext()) {
        	if(FileName.equals(cursor.getString(1))) {
        		pnameed.setText(cursor.getString(3));
        		priceed.setText(cursor.getString(2));
        		sdatebtn.setText(cursor.getString(4) + res.getString(R.string.dot) + cursor.getString(5) + res.getString(R.string.dot)
        				+ cursor.getString(6) + res.getString(R.string.dot));
        		
        		sYear = Integer.parseInt(cursor.getString(4));
        		// Subtracting 1 turns the stored 1-based month into the 0-based month
        		// DatePickerDialog and the listener use; the update adds it back.
        		sMonth = Integer.parseInt(cursor.getString(5))-1;
        		sDay = Integer.parseInt(cursor.getString(6));
        		eYear = Integer.parseInt(cursor.getString(7));
        		eMonth = Integer.parseInt(cursor.getString(8))-1;
        		eDay = Integer.parseInt(cursor.getString(9));
        		edatebtn.setText(eYear + res.getString(R.string.dot) + (eMonth+1) + res.getString(R.string.dot)
            			+ eDay + res.getString(R.string.dot));
        	}
        }
        
        stopManagingCursor(cursor);
        cursor.close();
        rHelper.close();
	    db.close();
	}
	
	public void mOnClick(View v) {
		res = getResources();
		
		switch(v.getId()) {
		case R.id.rsdatebtn:
			choice = false;
			// Opens on the current start date; the listener sees choice false and writes the start
			// fields.
			new DatePickerDialog(this, bDateSetListener, sYear, sMonth, sDay).show();
			break;
		case R.id.redatebtn:
			choice = true;
			new DatePickerDialog(this, bDateSetListener, eYear, eMonth, eDay).show();
			break;
		case R.id.rmodbtn:
			pnameed = (EditText) findViewById(R.id.rpnameed);
			priceed = (EditText) findViewById(R.id.rpriceed);
			sdatebtn = (Button) findViewById(R.id.rsdatebtn);
			edatebtn = (Button) findViewById(R.id.redatebtn);
			
			String pName = pnameed.getText().toString(); // 상품이름 저장됨
			String price = priceed.getText().toString(); // 상품가격 저장됨
			
			// An empty name is refused with a toast and nothing is written.
			if(pName.equals("")) {
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_error05), Toast.LENGTH_SHORT).show();
			}
			else {
				// Packs each date as year, month, day digits so one integer compare orders them;
				// months and days stay below 100, so 0-based months keep the order. For 2024-03-05
				// to 2024-12-31 that is 20240205 against 20241131, which passes; equal dates pass
				// too.
				int ssum = sYear*10000 + sMonth*100 + sDay;
				int esum = eYear*10000 + eMonth*100 + eDay;
				
				if(ssum > esum) {
					Toast.makeText(this, res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
				}
				else {
					rHelper = new RefrigeratorDBHelper(this);
					SQLiteDatabase db = rHelper.getWritableDatabase();
					ContentValues row;
					
					row = new ContentValues();
					row.put("price", price);
					row.put("pname", pName);
					row.put("byear", sYear);
					row.put("bmonth", sMonth+1);
					row.put("bday", sDay);
					row.put("eyear", eYear);
					row.put("emonth", eMonth+1);
					row.put("eday", eDay);
					
					// Updates each row whose fname equals the path, with months back to 1-based.
					db.update("food", row, "fname = ?", new String[] { FileName });
					
					Toast.makeText(this, res.getString(R.string.viewfull_run), Toast.LENGTH_SHORT).show();
					rHelper.close();
				    db.close();
				    
					// Clearing the shared path and the static FileName stops the next screen from
					// picking up this picture.
					ProInfo.setfName("");
					ProInfo.setCheckal(false);
					FileName = "";
					
					// Returns to the list view whatever mode was saved, unlike backAct.
					Intent intent = new Intent(this, ViewRefrigeratorAct.class);
					startActivity(intent);
					finish();
				}
			}
			break;
		case R.id.rbackbtn:
			backAct();
			break;
		case R.id.rerbtn:
			rHelper = new RefrigeratorDBHelper(this);
			SQLiteDatabase db = rHelper.getWritableDatabase();
			// Removes the row and then the picture file, so the list, which finds pictures by
			// scanning the folder, no longer shows it.
			db.execSQL("DELETE FROM food WHERE fname=?", new Object[] { FileName });
			File f1 = new File(FileName);
			f1.delete();
			
			Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act02), Toast.LENGTH_SHORT).show();
			rHelper.close();
		    db.close();
		    
		    finish();
		    
			Intent intent = new Intent(this, ViewRefrigeratorAct.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	/**
	 * Clears the picture path, then returns to the grid when the saved mode is the grid value and
	 * to the list otherwise, including when no mode is set.
	 */
	public void backAct() {
		ProInfo.setfName("");
		FileName = "";
		
		if("grid_refrigerator_view".equals(ProInfo.getVmode())) {
			Intent intent = new Intent(this, ViewRefrigeratorGridAct.class);
			startActivity(intent);
			finish();
		}
		else {
			Intent intent = new Intent(this, ViewRefrigeratorAct.class);
			startActivity(intent);
			finish();
		}
	}
    
    /**
     * monthOfYear comes 0-based from the picker and is kept that way, shown plus one. Only the end
     * date is also copied to ProInfo, with a 1-based month.
     */
    DatePickerDialog.OnDateSetListener bDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
               int dayOfMonth) {
	    		
    		res = getResources();
	        	if(choice) {
	        		eYear = year;
	        		eMonth = monthOfYear;
	        		eDay = dayOfMonth;
	        		
	        		edatebtn = (Button) findViewById(R.id.redatebtn);
	        		edatebtn.setText(eYear + res.getString(R.string.dot) + (eMonth+1) + res.getString(R.string.dot)
	        			+ eDay + res.getString(R.string.dot));
	        		
	        		ProInfo.setEyear(eYear);
	        		ProInfo.setEmonth(eMonth+1);
	        		ProInfo.setEday(eDay);
	        	}
	        	else {
	        		sYear = year;
	        		sMonth = monthOfYear;
	        		sDay = dayOfMonth;
	        		
	        		sdatebtn = (Button) findViewById(R.id.rsdatebtn);
	        		sdatebtn.setText(sYear + res.getString(R.string.dot) + (sMonth+1) + res.getString(R.string.dot)
	        			+ sDay + res.getString(R.string.dot));
	        	}
        	}
    	};
    	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
         // The back key goes through backAct so it returns to the saved view mode.
         switch (keyCode) {
	         case KeyEvent.KEYCODE_BACK:
	        	 backAct();
	         break;
         }
         return false;
    }
}
