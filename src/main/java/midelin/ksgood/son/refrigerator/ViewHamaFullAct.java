/*
 * Shows the picture chosen in ViewHamaAct full size and edits its row in the "smell" table: label,
 * storage place (freezer or refrigerator) and start and end dates. The path comes from ProInfo and
 * is the key for reading, updating and deleting the row. Saving, deleting and going back each
 * reopen ViewHamaAct and finish this screen. Dates are held with zero-based months for
 * DatePickerDialog and stored one-based.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.HamaDBHelper;

import java.io.File;

public class ViewHamaFullAct extends Activity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Records which date button opened the picker, because one listener serves both.
	 */
	boolean choice;
	String position;
	/**
	 * Months here are zero-based, as DatePickerDialog uses them.
	 */
	static int sYear, sMonth, sDay, eYear, eMonth, eDay;
	Button sdatebtn, edatebtn;
	EditText pnameed, priceed;
	ImageView img_view;
	static String FileName;
	HamaDBHelper hHelper;
	Resources res;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewhamafull);

		img_view = (ImageView) findViewById(R.id.hfullimg);
		res = getResources();

		FileName=ProInfo.getfName();
		Bitmap bm=BitmapFactory.decodeFile(FileName);
		img_view.setImageBitmap(bm);
		
		pnameed = (EditText) findViewById(R.id.hpnameed);
		sdatebtn = (Button) findViewById(R.id.hsdatebtn);
		edatebtn = (Button) findViewById(R.id.hdatebtn);

		hHelper = new HamaDBHelper(this);
		SQLiteDatabase db = hHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM smell", null);
		startManagingCursor(cursor);

		while (cursor.moveToNext()) {
			// Column 1 is the picture path; columns 4 to 9 hold start and end year, month and day.
			if (FileName.equals(cursor.getString(1))) {
				pnameed.setText(cursor.getString(3));
				position=cursor.getString(2);
				
				sdatebtn.setText(cursor.getString(4)+res.getString(R.string.dot)+cursor.getString(5)+res.getString(R.string.dot)+cursor.getString(6)+res.getString(R.string.dot));
				sYear=Integer.parseInt(cursor.getString(4));
				// The table stores months from one, so one is taken away for the picker.
				sMonth=Integer.parseInt(cursor.getString(5))-1;
				sDay=Integer.parseInt(cursor.getString(6));
				
				eYear=Integer.parseInt(cursor.getString(7));
				eMonth=Integer.parseInt(cursor.getString(8))-1;
				eDay=Integer.parseInt(cursor.getString(9));
				
				edatebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot));
			}
		}
		stopManagingCursor(cursor);
		cursor.close();
		hHelper.close();
		db.close();
		
		RadioGroup rg1 = (RadioGroup) findViewById(R.id.radioGroup1);
		rg1.setOnCheckedChangeListener(this);
		
		// The listener is set first, so checking the button here also rewrites position with the
		// same string.
		if(res.getString(R.string.viewhamafull_refrigerator).equals(position)){
			RadioButton rb=(RadioButton)findViewById(R.id.radio1);
			rb.setChecked(true);
		}
	}

	/**
	 * position holds the localized string of the chosen place, and that string is what gets saved.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio0:
			position = res.getString(R.string.viewhamafull_freezer);
			break;
		case R.id.radio1:
			position = res.getString(R.string.viewhamafull_refrigerator);
			break;
		}
	}

	DatePickerDialog.OnDateSetListener bDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			res=getResources();
			
			if (choice) {
				eYear = year;
				eMonth = monthOfYear;
				eDay = dayOfMonth;
				edatebtn = (Button) findViewById(R.id.hdatebtn);
				edatebtn.setText(eYear + res.getString(R.string.dot) + (eMonth + 1)
						+ res.getString(R.string.dot) + eDay + res.getString(R.string.dot));
				
				// ProInfo gets the end month one-based, matching the table.
				ProInfo.setEyear(eYear);
				ProInfo.setEmonth(eMonth+1);
				ProInfo.setEday(eDay);
			} else {
				sYear = year;
				sMonth = monthOfYear;
				sDay = dayOfMonth;
				sdatebtn = (Button) findViewById(R.id.hsdatebtn);
				sdatebtn.setText(sYear + res.getString(R.string.dot) + (sMonth + 1)
						+ res.getString(R.string.dot) + sDay + res.getString(R.string.dot));
			}

		}
	};

	public void mOnClick(View v) {
		res=getResources();
		switch (v.getId()) {
		
		case R.id.hdatebtn: {
			choice = true;
			new DatePickerDialog(this, bDateSetListener, eYear, eMonth, eDay).show();
			break;
		}

		case R.id.hsdatebtn: {
			choice = false;
			new DatePickerDialog(this, bDateSetListener, sYear, sMonth, sDay).show();
			break;
		}

		case R.id.hmodbtn: {
			pnameed = (EditText) findViewById(R.id.hpnameed);
			sdatebtn = (Button) findViewById(R.id.hsdatebtn);
			edatebtn = (Button) findViewById(R.id.hdatebtn);

			String pName = pnameed.getText().toString();
			if (!pName.equals("")) {
				// The packed value orders dates correctly because month and day each stay below
				// 100, e.g. 2020, month 2, day 5 gives 20200205.
				int ssum = sYear * 10000 + sMonth * 100 + sDay;
				int esum = eYear * 10000 + eMonth * 100 + eDay;
				if (ssum > esum) {
					Toast.makeText(this,res.getString(R.string.AddAct_Toast_error02),
							Toast.LENGTH_SHORT).show();
					break;
				}

				hHelper = new HamaDBHelper(this);
				SQLiteDatabase db = hHelper.getWritableDatabase();
				
				ContentValues row = new ContentValues();
				row.put("fname", FileName);
				row.put("position", position);
				row.put("hname", pName);
				row.put("syear", sYear);
				row.put("smonth", sMonth + 1);
				row.put("sday", sDay);
				row.put("eyear", eYear);
				row.put("emonth", eMonth + 1);
				row.put("eday", eDay);

				// Every row with this path is updated, and months go back to one-based.
				db.update("smell", row, "fname = ?", new String[] { FileName });
				Toast.makeText(this, res.getString(R.string.viewfull_run), Toast.LENGTH_SHORT)
						.show();
				hHelper.close();
				db.close();
				
				// Clearing the shared selection means a later open of this screen does not reuse
				// the old path.
				ProInfo.setfName("");
				ProInfo.setCheckal(false);
				
				FileName = "";
				Intent intent = new Intent(this, ViewHamaAct.class);
				startActivity(intent);
				this.finish();
				break;
			} else {
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_error05),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		case R.id.hrbtn: {
			hHelper = new HamaDBHelper(this);
			SQLiteDatabase db = hHelper.getWritableDatabase();
			// The row is removed by path first, then the image file itself is deleted.
			db.execSQL("DELETE FROM smell WHERE fname=?", new Object[] { FileName });
			
			File fr=new File(FileName);
			fr.delete();
			
			Toast.makeText(this, res.getString(R.string.ViewBuyFullAct_Toast_act02),
					Toast.LENGTH_SHORT).show();
			hHelper.close();
			db.close();
			this.finish();
			
			Intent intent = new Intent(this, ViewHamaAct.class);
			startActivity(intent);
			this.finish();
			break;
		}

		case R.id.hbackbtn: {
			ProInfo.setfName("");
			FileName="";
			Intent intent = new Intent(this, ViewHamaAct.class);
			startActivity(intent);
			this.finish();
			break;
		}
		}
	}

	/**
	 * The back key does the same as the back button: it clears the selection and reopens the list.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            ProInfo.setfName("");
			FileName="";
			Intent intent = new Intent(this,ViewHamaAct.class);
			startActivity(intent);
			this.finish();
            break;
        }
        return false;
    }
}
