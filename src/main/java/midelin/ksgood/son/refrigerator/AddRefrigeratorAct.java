/*
 * Records one food item, either as a row in the "food" table or, through the second save button,
 * as a row in the "box" table. The purchase and expiry dates live in static fields with zero-based
 * months, and are mirrored into the ProInfo static store with one-based months. ProInfo also
 * carries the barcode, photo path, photo flag and alarm flag between screens. onCreate sets both
 * dates to today. onResume fills in name, price and expiry once a barcode is flagged. The camera,
 * picker and save buttons go through mOnClick. After each save ProInfo is reset and the user picks
 * another entry or the main screen.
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
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddRefrigeratorAct extends Activity{
	EditText nameed;
	EditText moneyed;
	RefrigeratorDBHelper rHelper;
	BoxDBHelper boHelper;
	BarcodeDBHelper bHelper;
	Button buybtn,datebtn;
	/**
	 * Static, so the photo name outlives this instance and is seen by the next one that Refresh or
	 * the scanner opens; an empty value means no photo has been named yet.
	 */
	static String FileName="";
	/**
	 * Months are zero-based here, as Calendar gives them, and gain 1 whenever they are shown on a
	 * button or stored.
	 */
	static int sYear,sMonth,sDay,eYear,eMonth,eDay,alinc;
	Resources res;

	/**
	 * Picks which date the shared picker listener writes: true for expiry, false for purchase.
	 */
	boolean choice;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addrefrigerator);
		res=getResources();
		Calendar cal=new GregorianCalendar();
		sYear=eYear=cal.get(Calendar.YEAR);
		sMonth=eMonth=cal.get(Calendar.MONTH);
		sDay=eDay=cal.get(Calendar.DAY_OF_MONTH);
		// ProInfo gets a one-based month, so the alarm screen can show it as is.
		ProInfo.setEyear(eYear);
		ProInfo.setEmonth(eMonth+1);
		ProInfo.setEday(eDay);
		buybtn=(Button)findViewById(R.id.rbuydatebtn);
		datebtn=(Button)findViewById(R.id.rdatebtn);

		// Each label reads year, dot, month plus one, dot, day, dot.
		buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot));
		datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot));

	}
	@Override
	protected void onResume(){
		super.onResume();

		// The flag is cleared at once, so the barcode is looked up only on the first resume after
		// it was set.
		if(ProInfo.isCheckbar()){
			ProInfo.setCheckbar(false);

			if(ProInfo.isCheckpho()){
				ImageView img_view;
				img_view = (ImageView) findViewById(R.id.rfoodimg);
				// The photo is loaded from the stored full path, not from FileName.
				Bitmap bm=BitmapFactory.decodeFile(ProInfo.getfName());
				img_view.setImageBitmap(bm);
			}
			// Both dates restart at today before the shelf life from the barcode row is added to
			// them.
			Calendar cal=new GregorianCalendar();
			sYear=eYear=cal.get(Calendar.YEAR);
			sMonth=eMonth=cal.get(Calendar.MONTH);
			sDay=eDay=cal.get(Calendar.DAY_OF_MONTH);
			ProInfo.setEyear(eYear);
			ProInfo.setEmonth(eMonth+1);
			ProInfo.setEday(eDay);

			String barcode=ProInfo.getBarcode();
			nameed=(EditText)findViewById(R.id.rnameedit);
			moneyed=(EditText)findViewById(R.id.rmoneyedit);
			buybtn=(Button)findViewById(R.id.rbuydatebtn);
			datebtn=(Button)findViewById(R.id.rdatebtn);

			buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot));
			datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot));
			bHelper=new BarcodeDBHelper(this);
			SQLiteDatabase db=bHelper.getReadableDatabase();
			// Scans the whole code table and matches in Java. Column 1 is the barcode, 2 the
			// price, 3 the name, and 4 to 6 the shelf life in years, months and days. Each
			// matching row overwrites the fields, so the last match wins.
			Cursor cursor=db.rawQuery("SELECT * FROM code",null);
			startManagingCursor(cursor);


			while(cursor.moveToNext()){
				if(barcode.equals(cursor.getString(1))){
					nameed.setText(cursor.getString(3));
					moneyed.setText(cursor.getString(2));

					// Offsets are added to today field by field and then fixed with one rollover.
					// For example, purchase on day 25 of month 0 with a 10-day shelf life gives
					// eDay 35. That is over 31, so it becomes day 4 of month 1. Month length is
					// taken from the purchase month.
					eDay=sDay+Integer.parseInt(cursor.getString(6));
					eMonth=sMonth+Integer.parseInt(cursor.getString(5));
					eYear=sYear+Integer.parseInt(cursor.getString(4));

					// Gregorian leap-year rule: divisible by 4 and not by 100, or divisible by
					// 400.
					int febDays=((sYear%4==0)&&(sYear%100!=0))||(sYear%400==0)?29:28;
					if(((eDay>febDays)&&(sMonth==1))){
						eDay-=febDays;eMonth++;
					}
					else if(((eDay>30)&&((sMonth==3)||(sMonth==5)||(sMonth==8)||(sMonth==10)))){
						eDay-=30;eMonth++;
					}
					else if(((eDay>31)&&((sMonth==0)||(sMonth==2)||(sMonth==4)||(sMonth==6)||(sMonth==7)||(sMonth==9)||(sMonth==11)))){
						eDay-=31;eMonth++;
					}
					// Wraps one year at most: eMonth 13 becomes 1 with eYear plus one.
					if(eMonth>11){
						eMonth-=12;eYear++;
					}
					// The alarm screen reads the expiry from ProInfo.
					ProInfo.setEyear(eYear);
					ProInfo.setEmonth(eMonth+1);
					ProInfo.setEday(eDay);


					buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot));
					datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot));

				}
			}
			// The cursor is closed with the database rather than left to the activity, which would
			// requery it on the closed database when the screen comes back.
			stopManagingCursor(cursor);
			cursor.close();
			bHelper.close();
			db.close();

		}
	}
	/**
	 * Handles clicks for the screen's buttons, dispatched on the view id.
	 */
	public void mOnClick(View v){
		res=getResources();
		switch(v.getId()){
		case R.id.rcamerabtn:
			// A photo already taken for this entry is deleted before a new one is named.
			if(ProInfo.isCheckpho()){
				File deleteFile = new File("/sdcard/picture/"+FileName);
				deleteFile.delete();
				ProInfo.setfName("");
				FileName="";
			}
			Calendar calendar = Calendar.getInstance();
			{
			// The name is the current time as yyyyMMdd-HHmmss.jpg, so two shots in the same second
			// share a name.
			FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			}

			// The stored path uses the literal /sdcard/picture prefix. The capture target below is
			// built from the public external directory named picture.
			ProInfo.setfName("/sdcard/picture/" + FileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File path = Environment.getExternalStoragePublicDirectory("picture");
			File file = new File(path, FileName);

			// The directory must exist before the camera app writes into it.
			if (!path.exists()){
				path.mkdirs();
			}
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			// Request code 0 is the one onActivityResult accepts.
			startActivityForResult(intent,0);

			break;

		case R.id.rbarcodebtn:
			// The scanner is started and this screen finishes, so this instance does not come
			// back.
			ProInfo.setBmode("rselect");
			Intent intent3 = new Intent(this,CaptureActivity.class);
			startActivity(intent3);
			finish();
			break;

		case R.id.ralarmbtn:
			Intent intent2 = new Intent(this,AlarmAct.class);
			startActivity(intent2);
			break;

		case R.id.rbuydatebtn:
			choice=false;
			// The picker opens on the current purchase date.
			new DatePickerDialog(AddRefrigeratorAct.this,mDateSetListener,sYear,sMonth,sDay).show();
			break;

		case R.id.rdatebtn:
			choice=true;
			new DatePickerDialog(AddRefrigeratorAct.this,mDateSetListener,eYear,eMonth,eDay).show();
			break;

		case R.id.raddyesbtn:
			nameed=(EditText)findViewById(R.id.rnameedit);
			moneyed=(EditText)findViewById(R.id.rmoneyedit);
			String pName=nameed.getText().toString();
			String price=moneyed.getText().toString();

			// Packs a date as year*10000 + month*100 + day so plain integer order is date order.
			// This works because month stays under 12 and day under 100, e.g. day 5 of month 2
			// gives year followed by 0205.
			int ssum=sYear*10000+sMonth*100+sDay;
			int esum=eYear*10000+eMonth*100+eDay;

			// Length limits are checked before emptiness: at most 10 characters of price and 20 of
			// name.
			if (price.length() > 10 || pName.length() > 20){
				Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error01), Toast.LENGTH_SHORT).show();
			}
			else if(pName.equals("")||price.equals(""))
				Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error03), Toast.LENGTH_SHORT).show();
			else if(ssum>esum)
				Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
			else{

				// Without a photo, an empty file with a timestamp name is created, so the fname
				// column still gets a path.
				if(!ProInfo.isCheckpho()){
					File pictureDir = Environment.getExternalStoragePublicDirectory("Picture");

					if (!pictureDir.exists()) {
						pictureDir.mkdirs();     // 디렉토리 없으면 생성
					}

					Calendar cal = Calendar.getInstance();
					{
						FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
								cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
								cal.get(Calendar.SECOND));
					}

					ProInfo.setfName("/sdcard/picture/" + FileName);

					File newFile = new File(ProInfo.getfName());
					try {
						newFile.createNewFile();
						newFile.canWrite();
					} catch (IOException e) {
						e.printStackTrace();//텅빈사진
					}
				}

				// The row stores one-based months, unlike the static fields.
				rHelper=new RefrigeratorDBHelper(this);
				SQLiteDatabase db=rHelper.getWritableDatabase();

				ContentValues row=new ContentValues();
				row.put("fname",ProInfo.getfName());
				row.put("price",price);
				row.put("pname",pName);
				row.put("byear", sYear);
				row.put("bmonth", sMonth+1);
				row.put("bday", sDay);
				row.put("eyear", eYear);
				row.put("emonth", eMonth+1);
				row.put("eday", eDay);

				db.insert("food",null,row);

				rHelper.close();
				db.close();

				Toast.makeText(getApplicationContext(),res.getString(R.string.AddRefrigeratorAct_Toast_act01),Toast.LENGTH_SHORT).show();
				// Shared state is reset so the next entry starts with no photo, no alarm and the
				// default barcode mode.
				ProInfo.setfName("");
				ProInfo.setCheckal(false);
				ProInfo.setBmode("default");
				FileName="";
				ProInfo.setCheckpho(false);

				// Yes restarts this screen for another entry, No goes to the main screen; both
				// finish this one.
				new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.AddAct_AlertDialog_Title01))
				.setMessage(res.getString(R.string.AddAct_AlertDialog_Message01))
				.setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Refresh();
					}
				})
				.setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goMainAct();
					}
				})
				.show();

			}

			break;
		case R.id.raddbnobtn:
			if(ProInfo.isCheckal()){
				Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error04),Toast.LENGTH_SHORT).show();
				// falls through to the box entry below
			}
			else{
				// Without an alarm, the cancel button drops the photo, clears shared state and
				// returns to the main screen.
				File deleteFile = new File("/sdcard/picture/"+FileName);
				deleteFile.delete();
				ProInfo.setfName("");

				FileName="";
				ProInfo.setCheckpho(false);
				ProInfo.setBmode("default");

				finish();

				Intent intent_ = new Intent(this,MainAct.class);
				startActivity(intent_);
				break;
			}
		case R.id.raddbyesbtn:
			nameed=(EditText)findViewById(R.id.rnameedit);
			moneyed=(EditText)findViewById(R.id.rmoneyedit);
			String name=nameed.getText().toString();//pName
			String price_=moneyed.getText().toString();

			int ssum_=sYear*10000+sMonth*100+sDay;
			int esum_=eYear*10000+eMonth*100+eDay;

			// The box entry needs only a name; an empty price is accepted.
			if(name.equals(""))
				Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error05), Toast.LENGTH_SHORT).show();
			else if(ssum_>esum_)
				Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_error02), Toast.LENGTH_SHORT).show();
			else{

				// The photo taken for this entry is deleted before the box row is written.
				File deleteFile = new File("/sdcard/picture/"+FileName);
				deleteFile.delete();
				boHelper=new BoxDBHelper(this);
				SQLiteDatabase db=boHelper.getWritableDatabase();

				ContentValues row=new ContentValues();

				Calendar cal = Calendar.getInstance();
				{
					// A fresh timestamped path is stored in the row, and the file at that path is
					// deleted after the insert.
					FileName = String.format("%04d%02d%02d-%02d%02d%02d.jpg", cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
							cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
							cal.get(Calendar.SECOND));
				}

				ProInfo.setfName("/sdcard/picture/" + FileName);

				row.put("fname",ProInfo.getfName());

				row.put("price",price_);
				row.put("pname",name);
				row.put("byear", sYear);
				row.put("bmonth", sMonth+1);
				row.put("bday", sDay);
				// Expiry is kept as one text value with year, month and day suffixes; the month is
				// one-based.
				row.put("edate", eYear+"년"+(eMonth+1)+"월"+eDay+"일");

				db.insert("box",null,row);

				File deleteFile_ = new File("/sdcard/picture/"+FileName);
				deleteFile_.delete();

				boHelper.close();
				db.close();

				Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_act02),Toast.LENGTH_SHORT).show();
				ProInfo.setfName("");
				ProInfo.setCheckal(false);
				ProInfo.setBmode("default");
				FileName="";
				ProInfo.setCheckpho(false);

				new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.AddAct_AlertDialog_Title01))
				.setMessage(res.getString(R.string.AddAct_AlertDialog_Message01))
				.setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Refresh();
					}
				})
				.setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goMainAct();
					}
				})
				.show();

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Starts a new instance, whose onCreate resets both dates to today.
	 */
	public void Refresh(){
		Intent intent3 = new Intent(this,AddRefrigeratorAct.class);
		startActivity(intent3);
		finish();
	}
	public void goMainAct(){
		Intent intent_ = new Intent(this,MainAct.class);
		startActivity(intent_);
		finish();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo flag is set once the file opens, so a missing photo leaves it clear; every
		// exception here is swallowed.
		if(requestCode ==0 && resultCode==RESULT_OK){
			try{
				File path = Environment.getExternalStoragePublicDirectory("picture");
				File file = new File(path, FileName);

				FileInputStream input_stream = new FileInputStream(file);
				ProInfo.setCheckpho(true);

				ImageView img_view = (ImageView) findViewById(R.id.rfoodimg);
				// The old image is cleared before the new bitmap is decoded.
				img_view.setImageDrawable(null);

				Bitmap bm = BitmapFactory.decodeFile(path+"/"+FileName);

				img_view.setImageBitmap(bm);
				input_stream.close();

				System.gc();
			}

			catch(Exception e){}
		}
	}
	/**
	 * One listener serves both date pickers; choice, set just before the dialog opens, picks the
	 * target.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener=
			new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			res=getResources();
			if(choice){
				eYear=year;
				eMonth=monthOfYear;
				eDay=dayOfMonth;
				datebtn=(Button)findViewById(R.id.rdatebtn);
				datebtn.setText(eYear+res.getString(R.string.dot)+(eMonth+1)+res.getString(R.string.dot)+eDay+res.getString(R.string.dot));
				// Only the expiry goes to ProInfo, since the alarm screen reads nothing else.
				ProInfo.setEyear(eYear);
				ProInfo.setEmonth(eMonth+1);
				ProInfo.setEday(eDay);
			}
			else{
				sYear=year;
				sMonth=monthOfYear;
				sDay=dayOfMonth;
				buybtn=(Button)findViewById(R.id.rbuydatebtn);
				buybtn.setText(sYear+res.getString(R.string.dot)+(sMonth+1)+res.getString(R.string.dot)+sDay+res.getString(R.string.dot));
			}

		}
	};
	public boolean onKeyDown(int keyCode,KeyEvent event){
		res=getResources();
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			Toast.makeText(getApplicationContext(), res.getString(R.string.AddAct_Toast_act03),Toast.LENGTH_SHORT).show();
			break;
		}
		// Back is consumed after the toast; every other key goes on to the system.
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
