/*
 * Lets the user record one product, either in the food table or in the box table, with a name, a
 * price, a purchase date, an expiry date and an optional camera photo. Dates live in static fields
 * with 0-based months, and are copied into ProInfo with 1-based months. ProInfo also carries the
 * scanned barcode, the photo path and the flags that pass state between this screen, the camera,
 * the scanner and the other screens. When onResume finds the barcode flag set, it looks the code
 * up in the barcode database and fills in the fields. Each save path resets the shared state and
 * then asks whether to add another item or go back to the main screen.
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
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddAct extends Activity{
	
	/**
	 * True when the picker edits the expiry date, false when it edits the purchase date. Set by
	 * datebtn and buydatebtn just before the dialog opens, and read in mDateSetListener.
	 */
	boolean	choice;
	
	/**
	 * Purchase date, with the month 0-based as Calendar returns it. The field is static, so its
	 * value carries over into a new AddAct instance until onCreate or onResume resets it.
	 */
	static	int	sYear;
	static	int	sMonth;
	static	int	sDay;

	/**
	 * Expiry date, using the same 0-based month convention; only the copies put into ProInfo add 1
	 * to the month.
	 */
	static int eYear;
	static int eMonth;
	static int eDay;
	
	/**
	 * Bare timestamp file name of the current photo, or "" when there is none. Full paths are
	 * built by prefixing /sdcard/pictures/ or the public Pictures directory.
	 */
	static	String			FileName = "";
		
	ProductDBHelper			pHelper;
	BarcodeDBHelper			bHelper;
	BoxDBHelper				boHelper;
	
	Button					buybtn;
	Button					datebtn;
	EditText				nameed;
	EditText				moneyed;
	
	Resources				res;
	
	static int 				alinc;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		
		res		= getResources();
		
		Calendar			cal = new GregorianCalendar();
		
		sYear	= cal.get(Calendar.YEAR);
		sMonth	= cal.get(Calendar.MONTH);
		sDay	= cal.get(Calendar.DAY_OF_MONTH);
		
		eYear	= sYear;
		eMonth	= sMonth;
		eDay	= sDay;
			
		// ProInfo takes a 1-based month, so March (index 2) is stored as 3.
		ProInfo.setEyear(eYear);
		ProInfo.setEmonth(eMonth+1);
		ProInfo.setEday(eDay);
		
		buybtn	= (Button)findViewById(R.id.buydatebtn);
		datebtn	= (Button)findViewById(R.id.datebtn);
		
		// The label joins year, 1-based month and day with the dot string, e.g. 2024, index 2, day
		// 5 gives "2024" dot "3" dot "5" dot.
		buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+(sDay)+res.getString(R.string.dot));
        datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+(eDay)+res.getString(R.string.dot));
	}
	
	@Override
	protected void onResume(){
		
		super.onResume();
		
		// The flag is cleared at once, so this block runs only once per barcode handoff. A later
		// resume that finds the flag false leaves the dates and the typed fields untouched.
		if(ProInfo.isCheckbar()){
			
			ProInfo.setCheckbar(false);
			
			if(ProInfo.isCheckpho()){
				
				ImageView			img_view = (ImageView)findViewById(R.id.foodimg);
		    	Bitmap				bm = BitmapFactory.decodeFile(ProInfo.getfName());
		    	
		    	img_view.setImageBitmap(bm);
			}
			
			// Dates go back to today before the product's shelf life is added, so the expiry date
			// is always counted from the current day.
			Calendar			cal = new GregorianCalendar();
			
			sYear	= cal.get(Calendar.YEAR);
			sMonth	= cal.get(Calendar.MONTH);
			sDay	= cal.get(Calendar.DAY_OF_MONTH);
			
			eYear	= sYear;
			eMonth	= sMonth;
			eDay	= sDay;
				
			ProInfo.setEyear(eYear);
			ProInfo.setEmonth(eMonth+1);
			ProInfo.setEday(eDay);
			
			final String		barcode = ProInfo.getBarcode();
			nameed	= (EditText)findViewById(R.id.nameedit);
			moneyed	= (EditText)findViewById(R.id.moneyedit);
			
		
			
			buybtn	= (Button)findViewById(R.id.buydatebtn);
			datebtn	= (Button)findViewById(R.id.datebtn);
			
			buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+(sDay)+res.getString(R.string.dot));
	        datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+(eDay)+res.getString(R.string.dot));
			
	        
	        bHelper = new BarcodeDBHelper(AddAct.this);
		        
	        SQLiteDatabase			db = bHelper.getReadableDatabase();
	        
	        // The whole table is read and filtered here in Java. By column index: 1 is the
	        // barcode, 2 the price, 3 the name, and 4 to 6 the shelf life in years, months and
	        // days.
	        Cursor			cursor = db.rawQuery("SELECT * FROM code",null);
			startManagingCursor(cursor);
			
			while (cursor.moveToNext()) {
				
				// Each match recomputes the expiry from the purchase date rather than adding to
				// it, so with duplicate barcodes the last matching row wins.
				if(barcode.equals(cursor.getString(1))){
					
					nameed.setText(cursor.getString(3));
					moneyed.setText(cursor.getString(2));
					
					eDay	=	sDay+	Integer.parseInt(cursor.getString(6));
			        eMonth	=	sMonth+	Integer.parseInt(cursor.getString(5));
			        eYear	=	sYear+	Integer.parseInt(cursor.getString(4));
			        
			        // Leap year rule, e.g. 2024 gives 29 and 2023 gives 28. Example: purchase date
			        // 20 February 2023 (sMonth 1) with 15 days of shelf life gives eDay 35, which
			        // exceeds 28, so the result is 7 March (eMonth 2).
			        int febDays = ((sYear%4 == 0 && sYear%100 != 0) || sYear%400 == 0) ? 29 : 28;
			        if(eDay > febDays && sMonth == 1){
			        	eDay = eDay-febDays;
			        	eMonth = eMonth + 1;
			        }
			        else if(eDay > 30&& (sMonth == 3 || sMonth == 5 || sMonth == 8|| sMonth == 10)){
			        	eDay = eDay-30;
			        	eMonth = eMonth + 1;
			        }
			        else if(eDay > 31 && (sMonth == 0 || sMonth == 2 || sMonth == 4|| sMonth == 6 || sMonth == 7 ||sMonth == 9|| sMonth == 11)){
			        	eDay = eDay-31;
			        	eMonth = eMonth + 1;
			        }
			        
			        // The month wraps into the next year, e.g. eMonth 13 becomes 1 and eYear goes
			        // up by one.
			        if(eMonth > 11){
			        	eMonth = eMonth-12;
			        	eYear = eYear + 1;
			        }
			        // The alarm screen reads the expiry from ProInfo.
			        ProInfo.setEyear(eYear);
			        ProInfo.setEmonth(eMonth+1);
			        ProInfo.setEday(eDay);
			        
			        
			        buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+(sDay)+res.getString(R.string.dot));
			        datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+(eDay)+res.getString(R.string.dot));
					}
				}
			
			// Managing of the cursor stops before it is closed.
			stopManagingCursor(cursor);
			cursor.close();
			bHelper.close();
			db.close();
		}
	}
	
	
	/**
	 * Both date pickers share this listener; choice decides which date it writes.
	 */
	DatePickerDialog.OnDateSetListener		mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        	
        	res		= getResources(); 
        	
        	// Only the expiry date is pushed to ProInfo here. The purchase date stays in the
        	// static fields until a save.
        	if(choice){
        	
	        	AddAct.eYear = year;
	            AddAct.eMonth = monthOfYear;
	            AddAct.eDay = dayOfMonth;
	            
	            datebtn = (Button)findViewById(R.id.datebtn);
	            
	    		datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+(eDay)+res.getString(R.string.dot));
	    		
	    		ProInfo.setEyear(eYear);
	    		ProInfo.setEmonth(eMonth+1);
	    		ProInfo.setEday(eDay);
        	}
        	else{
        		
        		AddAct.sYear = year;
	            AddAct.sMonth = monthOfYear;
	            AddAct.sDay = dayOfMonth;
	            
	            buybtn = (Button)findViewById(R.id.buydatebtn);
	            
	    		buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+(sDay)+res.getString(R.string.dot));		
        	}
        }
	};
	
	public void mOnClick(View v){
		
		res		= getResources();

	    switch (v.getId()) {
	    case R.id.camerabtn:
	    {
	    	// On a retake the earlier photo file is deleted, so only the latest shot is kept.
	    	if(ProInfo.isCheckpho()){
				(new File("/sdcard/pictures/"+FileName)).delete();
		    	ProInfo.setfName("");
		    	FileName = "";
			}
	    	
	    	 Calendar                calendar = Calendar.getInstance();
		     // A timestamp name, e.g. 5 March 2024 at 14:07:09 gives "20240305-140709.jpg". Two
		     // shots within the same second get the same name.
		     FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", 
		                 calendar.get(Calendar.YEAR),
		                 calendar.get(Calendar.MONTH) + 1,
		                 calendar.get(Calendar.DAY_OF_MONTH),
		                 calendar.get(Calendar.HOUR_OF_DAY),
		                 calendar.get(Calendar.MINUTE),
		                 calendar.get(Calendar.SECOND));
	    	
	    	// ProInfo holds a /sdcard/pictures/ path, while the camera writes into the public
	    	// Pictures directory that Environment reports. onActivityResult reads the file back
	    	// through that directory.
	    	ProInfo.setfName("/sdcard/pictures/"+FileName);
	    	
	        Intent                  intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	     
	        File                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	        File                    file = new File(path, FileName);
	     
	        if (!path.exists()) path.mkdirs();
	     
	        Uri                             uri = Uri.fromFile(file);
	     
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	     
	        // Request code 0 is the value onActivityResult checks for.
	        startActivityForResult(intent, 0);   

	    	break;
	    }
	    	
	    case R.id.barcodebtn:
	    {
	    	ProInfo.setBmode("select");
	    	
	    	Intent				intent	=	new Intent(this, CaptureActivity.class);
	    	startActivity(intent);
	    	// This screen finishes, so the scan result does not come back here through
	    	// onActivityResult.
	    	finish();
	    	break;
	    }
	    	
	    case R.id.alarmbtn:
	    {
	    	Intent				intent	=	new Intent(this, AlarmAct.class);
	    	// AddAct is not finished here, so it stays beneath AlarmAct.
	    	startActivity(intent);
	    	break;
	    }
	    	
	    case R.id.buydatebtn:
	    	choice = false;
	    	// DatePickerDialog takes a 0-based month, which matches the stored fields.
	    	new DatePickerDialog(AddAct.this, mDateSetListener, sYear, sMonth, sDay).show();
	    	break;
	         
	    case R.id.datebtn:
	    	choice = true;
	    	new DatePickerDialog(AddAct.this, mDateSetListener, eYear, eMonth, eDay).show();
	    	break;
	    	
	    case R.id.addyesbtn:
	    	
	    	nameed	= (EditText)findViewById(R.id.nameedit);
			moneyed	= (EditText)findViewById(R.id.moneyedit);
			
			String	pName = nameed.getText().toString();
			String	price = moneyed.getText().toString();
			
			// Length limits are checked before emptiness: a price over 10 characters or a name
			// over 20 gets error01.
			if(price.length() <= 10 && pName.length() <= 20){
	    	
	    	if(pName.equals("") || price.equals("")) Toast.makeText(this, res.getString(R.string.AddAct_Toast_error03), Toast.LENGTH_SHORT).show();
	    	else{
	    		
	    		// Dates are encoded as comparable integers, e.g. purchase 2024, index 2, day 5
	    		// gives 20240205, and expiry 2024, index 1, day 28 gives 20240128. Since ssum >
	    		// esum, error02 is shown. This works because month and day are both below 100, and
	    		// equal dates are accepted.
	    		int ssum = sYear*10000 + sMonth*100 + sDay; 
	    		int esum = eYear*10000 + eMonth*100 + eDay;
	    		
	    		if(ssum > esum){
	    			Toast.makeText(this, res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
	    		}
		    else{
		    	
				// Without a photo, an empty file with a timestamp name is created so that fname
				// still holds a path. An IOException is only printed, and the insert goes ahead
				// anyway.
				if(ProInfo.isCheckpho() == false){
					
					File					path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!path.exists()) path.mkdirs();
				     
			    	Calendar			cal = Calendar.getInstance();
			    	FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", 
				                 cal.get(Calendar.YEAR),
				                 cal.get(Calendar.MONTH) + 1,
				                 cal.get(Calendar.DAY_OF_MONTH),
				                 cal.get(Calendar.HOUR_OF_DAY),
				                 cal.get(Calendar.MINUTE),
				                 cal.get(Calendar.SECOND));
			    	ProInfo.setfName("/sdcard/pictures/"+FileName);
			    	final File fr = new File(ProInfo.getfName());
					
					try {
						
						fr.createNewFile();
						fr.canWrite();
						
					} catch (IOException e) {
						
						e.printStackTrace();
					}
	            }
	    	
	        ProductDBHelper	pHelper		=	new ProductDBHelper(this);
	    	SQLiteDatabase	db	=	pHelper.getWritableDatabase();
	    	ContentValues	row	=	new ContentValues();
			
	    	// bmonth is stored 1-based. edate is text, with the year, month and day joined by
	    	// Korean unit characters, e.g. "2024년3월5일".
	    	row.put("fname", ProInfo.getfName());
	    	row.put("price", price);
	    	row.put("pname", pName);
	    	row.put("byear", sYear);
	    	row.put("bmonth", sMonth + 1);
	    	row.put("bday", sDay);
	    	
	    	row.put("edate", eYear+"년"+(eMonth+1)+"월"+eDay+"일");
	    	
	    	db.insert("food", null, row);
	    	
	    	pHelper.close();
	    	db.close();
	    	
	    	// After the insert, the photo path, the alarm flag, the scan mode and the photo flag
	    	// are reset so the next entry starts empty.
	    	Toast.makeText(AddAct.this, res.getString(R.string.AddAct_Toast_act01), Toast.LENGTH_SHORT).show();
	    	ProInfo.setfName("");
	    	ProInfo.setCheckal(false);
	    	ProInfo.setBmode("default");
	    	FileName = "";
	    	ProInfo.setCheckpho(false);
	    	
	    	
			// Positive restarts this screen through Refresh and negative goes to MainAct. The file
			// name and the flags are already cleared at this point.
			new AlertDialog.Builder(this)
			.setTitle(res.getString(R.string.AddAct_AlertDialog_Title01))	
			.setMessage(res.getString(R.string.AddAct_AlertDialog_Message01))
			.setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					                                        	   
					Refresh();
                      }
                   })
                   .setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                    	   
                    	   goMainAct();
      			                   
                       }
                   })
                   .show();
	    	
	    	}
		}
			}
			else{
				Toast.makeText(this, res.getString(R.string.AddAct_Toast_error01), Toast.LENGTH_SHORT).show();
			}
	    	break;
	    	
	    case R.id.addbnobtn:
	    	if(ProInfo.isCheckal()){
	    		Toast.makeText(this, res.getString(R.string.AddAct_Toast_error04), Toast.LENGTH_SHORT).show();	
	    		// falls through to storing the item in the box
	    	}
	    	else{
	    		(new File("/sdcard/pictures/"+FileName)).delete();
	    	ProInfo.setfName("");
	    	FileName = "";
	    	ProInfo.setCheckpho(false);
			ProInfo.setBmode("default");
			finish();
	    	
	    	Intent				intent	=	new Intent(this, MainAct.class);
			startActivity(intent);
			break;
	    	}
	    	
	    case R.id.addbyesbtn:
	    	
	    	nameed	= (EditText)findViewById(R.id.nameedit);
			moneyed	= (EditText)findViewById(R.id.moneyedit);
			
			String	pName2 = nameed.getText().toString();
			String	price2 = moneyed.getText().toString();
			
			
			// The box path needs only a name; the price may be empty and has no length limit.
			if(pName2.equals("")) Toast.makeText(this, res.getString(R.string.AddAct_Toast_error05), Toast.LENGTH_SHORT).show();
	    	else{
	    		
	    		 int ssum = sYear*10000 + sMonth*100 + sDay; 
					int esum = eYear*10000 + eMonth*100 + eDay;
					
					if(ssum > esum){
						Toast.makeText(this, res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
					}
	    	else{
	    	(new File("/sdcard/pictures/"+FileName)).delete();
			boHelper	=	new BoxDBHelper(this);
	    	SQLiteDatabase	db2	=	boHelper.getWritableDatabase();
	    	ContentValues	row	=	new ContentValues();
			
	    	Calendar			cal = Calendar.getInstance();
	    	// A fresh timestamp name is generated after that delete and stored as the row's fname.
	    	// The file under this new name is also deleted once the insert finishes.
	    	FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", 
                 cal.get(Calendar.YEAR),
                 cal.get(Calendar.MONTH) + 1,
                 cal.get(Calendar.DAY_OF_MONTH),
                 cal.get(Calendar.HOUR_OF_DAY),
                 cal.get(Calendar.MINUTE),
                 cal.get(Calendar.SECOND));
		    ProInfo.setfName("/sdcard/pictures/"+FileName);
		    
		    
	    	
	    	row.put("fname", ProInfo.getfName());
	    	row.put("price", price2);
	    	row.put("pname", pName2);
	    	row.put("byear", sYear);
	    	row.put("bmonth", sMonth + 1);
	    	row.put("bday", sDay);
	    	
	    	row.put("edate", eYear+"년"+(eMonth+1)+"월"+eDay+"일");
	    	
	    	db2.insert("box", null, row);
	    	
	    	(new File("/sdcard/pictures/"+FileName)).delete();
	    	
	    	boHelper.close();
	    	db2.close();
	    	
	    	Toast.makeText(AddAct.this, res.getString(R.string.AddAct_Toast_act02), Toast.LENGTH_SHORT).show();
	    	ProInfo.setfName("");
	    	ProInfo.setCheckal(false);
	    	ProInfo.setBmode("default");
	    	FileName = "";
	    	ProInfo.setCheckpho(false);
	    	
	    	
			new AlertDialog.Builder(this)
			.setTitle(res.getString(R.string.AddAct_AlertDialog_Title01))	
			.setMessage(res.getString(R.string.AddAct_AlertDialog_Message01))
			.setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					                                        	   
					Refresh();
                      }
                   })
                   .setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                    	   
                    	   goMainAct();
      			                   
                       }
                   })
                   .show();
			}
			}	    	
	    	break;
	    }
	}
		
	/**
	 * Starts a new AddAct and finishes this one, so onCreate resets both dates to today. The
	 * static FileName has already been cleared by the save path.
	 */
	public void Refresh(){
		
		Intent		intent	=	new Intent(this, AddAct.class);
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * Finishes this screen after starting MainAct, so Back from the main screen does not return
	 * here.
	 */
	public void goMainAct(){
		
		Intent		intent	=	new Intent(this, MainAct.class);
			
		startActivity(intent);
		finish();
	}
	
	/**
	 * Request code 0 is the camera launched from camerabtn. If the camera wrote no file, the
	 * FileInputStream constructor throws, the preview is skipped and checkpho stays false.
	 */
	public	void	onActivityResult(int request_code, int result_code, Intent data)
	{
		if (request_code == 0) {
			if (result_code == RESULT_OK) {
				try {
					File					path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					// FileName is resolved against the same public Pictures directory that was
					// passed to the camera as EXTRA_OUTPUT.
					final File				file = new File(path, FileName);	
					FileInputStream			input_stream = new FileInputStream(file);
					//isCheckpho.. 사진을 넣었다는 의미
					ProInfo.setCheckpho(true);
					ImageView				img_view = (ImageView)findViewById(R.id.foodimg);
					
					img_view.setImageDrawable(null);

	    			// Decodes the same file by its joined path string and replaces any earlier
	    			// preview.
	    			Bitmap			bm = BitmapFactory.decodeFile(path+"/"+FileName);
	    	        
	    	        img_view.setImageBitmap(bm);
					
					input_stream.close();
					
					System.gc();
				} catch (Exception e) { }
			} 
		}
	}
	/**
	 * Back only shows the toast and is consumed, so the screen is left through its buttons. Every
	 * other key goes on to the system.
	 */
	public	boolean	onKeyDown(int keyCode, KeyEvent event)
	{
		res		= getResources();
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			Toast.makeText(this, res.getString(R.string.AddAct_Toast_act03), Toast.LENGTH_SHORT).show();
			
			break;
		}
		// Returns true for Back without calling super, so the default finish never runs for that
		// key.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
