/*
 * Lets the user record one stored food item with a name, a purchase date, an expiry date, an
 * optional photo and a freezer or refrigerator position, and inserts it as a row of the smell
 * table. Dates live in static fields with 0-based months and are shown on two buttons as year,
 * month+1 and day, each followed by the dot string. State that must outlast trips to the camera or
 * the barcode scanner, such as the photo path and the photo and barcode flags, is kept in ProInfo.
 * When ProInfo marks a finished scan, onResume looks the barcode up in the code table and fills in
 * the name and a computed expiry date. Insert checks the input, writes the row and then resets the
 * shared state.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import midelin.ksgood.son.CaptureActivity;
import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.BarcodeDBHelper;
import midelin.ksgood.son.refrigerator.db.HamaDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddHamaAct extends Activity {

	/**
	 * Bare name of the current photo file under the pictureh folder, or empty when no photo is
	 * taken. The camera button, the cancel button, Insert and onActivityResult all read or reset
	 * it.
	 */
	static String FileName = "";
	/**
	 * Purchase (s) and expiry (e) dates with 0-based months, as Calendar uses. They are static, so
	 * they outlast a single instance of this screen.
	 */
	static int sYear, sMonth, sDay, eYear, eMonth, eDay, alinc;
	Resources res;
	Button buybtn, datebtn;
	EditText nameed;
	/**
	 * Tells the shared date listener which date is being picked: true for expiry, false for
	 * purchase. mOnClick sets it just before it opens each dialog.
	 */
	boolean choice;
	BarcodeDBHelper bHelper;
	HamaDBHelper hHelper;
	

	/**
	 * One listener serves both date dialogs. The choice flag routes the picked date to the expiry
	 * or the purchase fields.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
    	
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

            	res = getResources();
            	if(choice) {
            		eYear = year;
            		eMonth = monthOfYear;
            		eDay = dayOfMonth;
     			    datebtn = (Button)findViewById(R.id.hdatebtn); 
            		datebtn.setText( ""+eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot) );
            		// Only the expiry date is copied to ProInfo, with a 1-based month. The
            		// purchase date stays local to this screen.
            		ProInfo.setEyear(eYear);
            		ProInfo.setEmonth(eMonth+1);
            		ProInfo.setEday(eDay);
            	}
            	else {
            		sYear = year;
            		sMonth = monthOfYear;
            		sDay = dayOfMonth;
     			    buybtn = (Button)findViewById(R.id.hbuydatebtn);
            		buybtn.setText( ""+sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot) );
            	}
            } 
    };
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addhama);

	    res = getResources();

	    // Both dates start as today, so expiry equals purchase until the user changes it. That
	    // passes the start-not-after-end check in Insert.
	    Calendar cal = new GregorianCalendar();

	    sYear = cal.get(Calendar.YEAR);
	    sMonth = cal.get(Calendar.MONTH);
	    sDay = cal.get(Calendar.DAY_OF_MONTH);	
		eYear = cal.get(Calendar.YEAR);
		eMonth = cal.get(Calendar.MONTH);
		eDay = cal.get(Calendar.DAY_OF_MONTH);	
		
		ProInfo.setEyear(eYear);
	    ProInfo.setEmonth(eMonth+1);
	    ProInfo.setEday(eDay);
	    
	    
		buybtn = (Button)findViewById(R.id.hbuydatebtn);
		datebtn = (Button)findViewById(R.id.hdatebtn); 
	    buybtn.setText( ""+sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot) );
		datebtn.setText( ""+eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot) );

	}
	@Override 
	protected void onResume() {
        super.onResume();
        // This block runs only on a resume that ProInfo flags as coming back from a barcode scan.
        // The flag is cleared first, so a later resume does not repeat the lookup.
        if (ProInfo.isCheckbar()) {
        	ProInfo.setCheckbar(false);

        	// This screen may have been rebuilt while the scanner was open, so a photo taken
        	// earlier is shown again from the path saved in ProInfo.
        	if(ProInfo.isCheckpho()) {
        		ImageView img_view = (ImageView)findViewById(R.id.hfoodimg);
//        		파일의 절대경로를 이용하여 비트맵으로 변환
        		Bitmap bm = BitmapFactory.decodeFile(ProInfo.getfName());
        		img_view.setImageBitmap(bm);
        	}
        	// The dates are reset to today before the lookup, so the shelf-life offsets are always
        	// added to the current date.
        	Calendar cal = new GregorianCalendar();

    	    sYear = cal.get(Calendar.YEAR);
    	    sMonth = cal.get(Calendar.MONTH);
    	    sDay = cal.get(Calendar.DAY_OF_MONTH);	
    		eYear = cal.get(Calendar.YEAR);
    		eMonth = cal.get(Calendar.MONTH);
    		eDay = cal.get(Calendar.DAY_OF_MONTH);	
    		ProInfo.setEyear(eYear);
    	    ProInfo.setEmonth(eMonth+1);
    	    ProInfo.setEday(eDay);
        	
    		String barcode = ProInfo.getBarcode();
        	nameed = (EditText)findViewById(R.id.hnameedit);
        	buybtn = (Button)findViewById(R.id.hbuydatebtn);
    		datebtn = (Button)findViewById(R.id.hdatebtn); 
    	    
       	 	buybtn.setText( ""+sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot) );
    		datebtn.setText( ""+eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot) );
    		
    		bHelper = new BarcodeDBHelper(this);
			SQLiteDatabase db = bHelper.getReadableDatabase();
			Cursor cursor;
			// Every row of the code table is scanned. Column 1 holds the barcode and column 3 the
			// name, and columns 4, 5 and 6 hold year, month and day offsets as text. If several
			// rows match, the last one wins.
			cursor = db.rawQuery("SELECT * FROM code", null);
			startManagingCursor(cursor);
			while(cursor.moveToNext()) {
				if(barcode.equals(cursor.getString(1))) {
					//유통기한 지정
					nameed.setText(cursor.getString(3)); 
		    		// Each part is added on its own. For example, sDay 20 with a stored day offset
		    		// of 15 gives eDay 35, which the month-length check below brings back into
		    		// range.
		    		eDay = sDay + Integer.parseInt(cursor.getString(6));
	        		eMonth = sMonth + Integer.parseInt(cursor.getString(5));
	        		eYear = sYear + Integer.parseInt(cursor.getString(4));
	        		
	        		// At most one month of day overflow is carried. Continuing the example, with
	        		// sMonth 2 (March, 0-based) the 31-day branch gives eDay 4 and eMonth one higher.
	        		int febDays = ((sYear%4 == 0 && sYear%100 != 0) || sYear%400 == 0) ? 29 : 28;
	        		// The branch is chosen by the length of the purchase month. February uses 29
	        		// days in leap years by the Gregorian rule.
	        		if((eDay > febDays) && (sMonth==1)) {
	        			eDay -= febDays;
	        			eMonth++;
	        		}
	        		else if((eDay > 30) && (sMonth==3 || sMonth==5 || sMonth==8 || sMonth==10)) {
	        			eDay -= 30;
	        			eMonth++;
	        		}
	        		else if((eDay > 31) && (sMonth==0 || sMonth==2 || sMonth==4 || sMonth==6
	        				|| sMonth==7 || sMonth==9 || sMonth==11 )) {
	        			eDay -= 31;
	        			eMonth++;
	        		}
	        		// Month overflow is carried into the year. For example, sMonth 10 plus an
	        		// offset of 3 gives 13, which becomes 1 with the year one higher.
	        		if(eMonth > 11) {
	        			eMonth -= 12;
	        			eYear++;
	        		}	     
	        		buybtn.setText( ""+sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot) );
	        		datebtn.setText( ""+eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot) );
				}
			}
			stopManagingCursor(cursor);
			cursor.close();
			bHelper.close();
			db.close();
        }
	}
	
	public void mOnClick(View v) {
		res = getResources();
		switch(v.getId()) {
		case R.id.hcamerabtn:

			// Before a new shot, any earlier photo is deleted so that only one file per entry
			// stays on storage.
			if(ProInfo.isCheckpho()) {
				// 이전에 찍은 사진 파일이 있으면 지운다
				File fr = new File("/sdcard/pictureh/"+FileName);
				fr.delete();
				ProInfo.setfName("");
				FileName = "";
			}
			Calendar calendar = Calendar.getInstance();
			// The name is a zero-padded timestamp: four-digit year, then month (1-based), day,
			// hour, minute and second. Shots taken in the same second get the same name.
			FileName = String.format( "%04d%02d%02d-%02d%02d%02d.jpg"
									, calendar.get(Calendar.YEAR)
									, calendar.get(Calendar.MONTH)+1
	                                , calendar.get(Calendar.DATE)
	 								, calendar.get(Calendar.HOUR_OF_DAY)
	                                , calendar.get(Calendar.MINUTE)
	                                , calendar.get(Calendar.SECOND));
			ProInfo.setfName("/sdcard/pictureh/" + FileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = Environment.getExternalStoragePublicDirectory("pictureh");
			File file = new File(path, FileName);
			if(!path.exists()){ //해당 디렉토리(path)가 존재하지 않을 경우
				path.mkdirs(); //mkdirs():디렉토리 자동 생성
			}
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 0 is the value onActivityResult checks for before it loads the photo.
			startActivityForResult(intent, 0);
			break;
		case R.id.hbarcodebtn:
			// The mode tells the scanner where the scan came from. This screen then closes, and
			// onResume of a new instance handles the result.
			ProInfo.setBmode("hselect");
			intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.hbuydatebtn:
			choice = false;
			// Each dialog opens on the date it edits.
			new DatePickerDialog(this, mDateSetListener, sYear, sMonth, sDay).show();
			break;
		case R.id.hdatebtn:
			choice = true;
			new DatePickerDialog(this, mDateSetListener, eYear, eMonth, eDay).show();
			break;
		case R.id.haddyesbtn:
			//첫번째 파라메터로 sqlite column, 두번째 파라메터로 출력창에 출력될 toast message
			Insert(res.getString(R.string.viewhamafull_freezer), res.getString(R.string.AddAct_Toast_act01));
			break;
		case R.id.haddfryesbtn:
			Insert(res.getString(R.string.viewhamafull_refrigerator), res.getString(R.string.AddRefrigeratorAct_Toast_act01));
			break;
		// Cancel deletes the photo file, clears the photo state and the mode, and closes without
		// saving.
		case R.id.haddbnobtn:
			File fr = new File("/sdcard/pictureh/"+FileName);
			fr.delete();
			ProInfo.setfName("");
			FileName = "";
			ProInfo.setCheckpho(false);
			ProInfo.setBmode("default");
			finish();
			break;
		}
	}
	
	public void Insert(String position, String msg) {
		nameed = (EditText)findViewById(R.id.hnameedit);
		String hName = nameed.getText().toString();
		// Names longer than 20 characters are refused, and so is an empty name, whose error is in
		// the final else. The row is written only when the name has 1 to 20 characters.
		if(hName.length() > 20) {
			Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error01), Toast.LENGTH_SHORT).show();
		}
		else if(!hName.equals("")) {
			
			// Dates are compared as packed integers. Month and day are both below 100, so the
			// order of the numbers matches calendar order. For example, month 2 and day 5 add 205
			// to year*10000.
			int ssum = sYear*10000 + sMonth*100 + sDay;			
			int esum = eYear*10000 + eMonth*100 + eDay;	

        	// Equal dates pass. Only an expiry before the purchase date is refused.
        	if(ssum > esum) {
        		Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
            }
			else {
						
				// Without a photo, an empty file with a timestamp name is created, so fname always
				// holds a path. An IOException is only printed, and the insert still goes ahead.
				if(!ProInfo.isCheckpho()) {
					File path2 = Environment.getExternalStoragePublicDirectory("pictureh");
					if(!path2.exists()) //해당 디렉토리(path)가 존재하지 않을 경우
						path2.mkdirs(); //mkdirs():디렉토리 자동 생성
					
					Calendar cal = Calendar.getInstance();
					FileName = String.format( "%04d%02d%02d-%02d%02d%02d.jpg"
							 				, cal.get(Calendar.YEAR)
							 				, cal.get(Calendar.MONTH)+1
							 				, cal.get(Calendar.DATE)
							 				, cal.get(Calendar.HOUR_OF_DAY)
											, cal.get(Calendar.MINUTE)
											, cal.get(Calendar.SECOND));
					ProInfo.setfName("/sdcard/pictureh/" + FileName);
					
					File fr = new File(ProInfo.getfName()); //파일의 절대경로 생성
					try {
						fr.createNewFile();
						fr.canWrite();
						}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
				
				HamaDBHelper hHelper = new HamaDBHelper(this);
				SQLiteDatabase db = hHelper.getWritableDatabase();
				ContentValues row = new ContentValues();
				row.put("fname", ProInfo.getfName());
				row.put("position", position);
				row.put("hname", hName);
				row.put("syear", sYear);
				// The row stores 1-based months, unlike the fields in this screen.
				row.put("smonth", sMonth+1);
				row.put("sday", sDay);
				row.put("eyear", eYear);
				row.put("emonth", eMonth+1);
				row.put("eday", eDay);
				db.insert("smell", null, row);
				hHelper.close();
				db.close();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show(); //메세지
				
				//AddHamaAct 관련 값 초기화
				ProInfo.setfName("");
				ProInfo.setCheckal(false);
				ProInfo.setBmode("default");
				FileName = "";
				ProInfo.setCheckpho(false);
				
				new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.AddHamaAct_AlertDialog_Title01))
				.setMessage(res.getString(R.string.AddHamaAct_AlertDialog_Message01)).setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 // The positive button restarts this screen for another entry. The
						 // negative button opens the list screen. Both close this instance.
						 Refresh();
					}
				})
				.setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						goBack();
					}
				}).show();

			}
		}
		else {
			Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error03), Toast.LENGTH_SHORT).show(); //메세지
		}
		
	}

	public void Refresh(){
		Intent intent = new Intent(this, AddHamaAct.class);
		startActivity(intent);
		finish();
	}
	public void goBack(){
		Intent intent = new Intent(this, ViewHamaAct.class);
		startActivity(intent);
		finish();
	}
	public void onActivityResult(int request_code, int result_code, Intent data ) {
		// If the camera is cancelled, the flag and the image stay as they were.
		if(request_code == 0 && result_code == RESULT_OK) {
			try {
        		
				File path = Environment.getExternalStoragePublicDirectory("pictureh");
        		File file = new File(path, FileName);
        		// Opening the stream works as an existence check. A missing file throws, and the
        		// empty catch drops it silently.
        		FileInputStream input_stream = new FileInputStream(file);
				// The flag is set once the file opens; a missing photo leaves it clear.
				ProInfo.setCheckpho(true);
        		ImageView img_view = (ImageView)findViewById(R.id.hfoodimg);
        		// The old image is cleared before the new bitmap is decoded.
        		img_view.setImageDrawable(null);
        		Bitmap bm = BitmapFactory.decodeFile(path+"/"+FileName);
        		img_view.setImageBitmap(bm);
        		input_stream.close();
        		System.gc();
        		}
        		catch(Exception e) {}
		}
	}
	//안드로이드 Hard key 이벤트 처리
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		res = getResources();
    	switch(keyCode) {
			//BACK Key
			case KeyEvent.KEYCODE_BACK:
				// Back never closes this screen. The user leaves through cancel, the barcode
				// button or the dialog shown after a save.
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_act03), Toast.LENGTH_SHORT).show();
				break;
    	}
    	// Back is consumed after the toast; every other key goes on to the system.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
