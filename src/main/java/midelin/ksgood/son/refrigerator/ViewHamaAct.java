/*
 * Lists every JPG picture found under /sdcard/pictureh with the label and day count stored for it
 * in the "smell" table. An AsyncTask scans the folder tree behind a progress dialog, then fills
 * the parallel arrays, reads the database once and attaches the adapter. A worker thread then
 * walks the pictures one by one. For each it rereads the database, re-sorts all arrays by label,
 * decodes a reduced thumbnail and asks the UI thread to redraw. Tapping a row stores its path in
 * ProInfo and opens ViewHamaFullAct.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.HamaDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ViewHamaAct extends Activity {
	
	/**
	 * After onPostExecute, i holds the number of pictures, and DBCheck uses it as its loop bound;
	 * the date fields are scratch values for the day count.
	 */
	int i,dDay,sYear,sMonth,sDay,eYear,eMonth,eDay;
	private ListView listView=null;
	private ArrayList<String> list;
	private IconicAdapter iAdapter= null;
	/**
	 * Parallel arrays: one index always refers to the same picture, holding its path, its label,
	 * its day-count text and its thumbnail, so every reorder must move all four.
	 */
	private String[] items,hnames,edates;
	private Bitmap[] bitmapList;
	/**
	 * Created on the UI thread, so work posted to it from the worker thread runs where views may
	 * be touched.
	 */
	private Handler mHandler=new Handler();
	Intent intent;
	HamaDBHelper hHelper;
	Resources res;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewhama);
		
		listView=(ListView)findViewById(R.id.hlist);
		list=new ArrayList<String>();
		// The folder scan runs in doInBackground so the UI thread stays free while the dialog
		// shows.
		new makeList().execute("");
	}
	
	/**
	 * fill and searchFile recurse into each other, so pictures in nested folders are collected
	 * too.
	 */
	private void fill(File[] files){
		if(files == null) return; // a folder that cannot be read lists no files
		for(File currentFile : files){
			if(currentFile.isDirectory()){
				searchFile(new File(currentFile.getAbsolutePath()));
			}else{
				String fileName = currentFile.getAbsolutePath();
				// The pattern is matched against the whole path, so only names ending in jpg or
				// JPG are kept.
				if(fileName.matches(".*.jpg") || fileName.matches(".*.JPG")){
					list.add(fileName);
				}
			}
		}
	}
	
	public void searchFile(File aDirectory){
		if(aDirectory.exists()){
			fill(aDirectory.listFiles());
		}
	}
	
	public void startViewFull(){
		intent=new Intent(this, ViewHamaFullAct.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sorts a ascending and moves items, edates and bitmapList in step, so every index still
	 * describes one picture.
	 */
	public synchronized void insertionSort(String[] a)
    {
		for (int i = 1; i < a.length; i++)
		{
			String temp = a[i];
			String temp2= items[i];
			String temp3= edates[i];
			Bitmap temp4= bitmapList[i];
			int j;
			
			for (j = i - 1; j >= 0 ; j--) 
			{
				// A null key stops its own shift and stays put, while a non-null key moves past
				// null entries, so unlabelled pictures drift toward the end.
				int Result = (temp == null) ? -1 : (a[j] == null) ? 1 : a[j].compareTo(temp);
				if (Result	> 0)
					{
						a[j + 1] = a[j];
						items[j + 1]= items[j];
						edates[j + 1]=edates[j];
						bitmapList[j+1]=bitmapList[j];
					}
					else
						break;
			}
			a[j + 1] = temp;
			items[j + 1]= temp2;
			edates[j + 1]=temp3;
			bitmapList[j+1]=temp4;
		}
    }
	
	public void mOnClick(View v){
		res=getResources();
		switch(v.getId()){
		case R.id.addhamabtn:
			intent = new Intent(this,AddHamaAct.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.backhamabtn:
			this.finish();
			break;
		}
	}
	
	/**
	 * Labels each picture whose path has a row in the table and turns the row's end date into a
	 * "D" count against today. Pictures without a row keep a null label.
	 */
	public synchronized void DBCheck(){
		if(list.isEmpty()){
			Toast.makeText(getApplicationContext(), res.getString(R.string.ViewHamaAct_Toast_act01), Toast.LENGTH_SHORT).show();
		}
		
		res=getResources();
		hHelper=new HamaDBHelper(this);
		SQLiteDatabase db=hHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM smell", null);
		startManagingCursor(cursor);
		
		while(cursor.moveToNext()){
			for(int j=0;j<i;j++){
				// Column 1 of a row holds the picture path; the label joins columns 3 and 2.
				if(items[j].equals(cursor.getString(1))){
					hnames[j]=cursor.getString(3) +" - "+ cursor.getString(2);
					
					Calendar calendar = Calendar.getInstance();
					sYear=calendar.get(Calendar.YEAR);
					// Calendar.MONTH counts from zero, while the table stores months from one.
					sMonth=calendar.get(Calendar.MONTH)+1;
					sDay=calendar.get(Calendar.DAY_OF_MONTH);
					
					eYear=Integer.parseInt(cursor.getString(7));
					eMonth=Integer.parseInt(cursor.getString(8));
					eDay=Integer.parseInt(cursor.getString(9));
					
					sDay=ProInfo.calDay(sYear, sMonth, sDay);
					eDay=ProInfo.calDay(eYear, eMonth, eDay);
					
					// add the days of every year between today and the end date, leap years included
					for(int k=sYear; k<eYear;k++){
						eDay+=365;
						if((k%4==0&&k%100!=0)||k%400==0)
							eDay++;
					}
					// or take them away when the end date is in an earlier year
					for(int k=eYear; k<sYear;k++){
						eDay-=365;
						if((k%4==0&&k%100!=0)||k%400==0)
							eDay--;
					}
					// Example: today counts 360, the end date counts 5 in the next year, so 5+365
					// = 370 and dDay = -10, shown as "D -10". A positive value counts days past
					// the end date.
					dDay=sDay-eDay;
					
					if(dDay==0)
						edates[j]="D - day";
					else if(dDay>0)
						edates[j]="D + "+dDay;
					else
						edates[j]="D "+dDay;
				}
			}
		}
		
		stopManagingCursor(cursor);
		cursor.close();
		hHelper.close();
		db.close();
	}
	
	class IconicAdapter extends ArrayAdapter{
		Activity context;
		IconicAdapter(Activity context) {
			super(context,R.layout.list_row, items);
		    this.context=context;
		}
		
		/**
		 * A new row view is inflated on every call. A picture with no thumbnail yet keeps the icon
		 * from the layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			View row=context.getLayoutInflater().inflate(R.layout.list_row, null);
			
			// The arrays are read under the lock that DBCheck and insertionSort hold.
			synchronized(ViewHamaAct.this) {
				TextView label=(TextView)row.findViewById(R.id.label);
				label.setText(hnames[position]);
				TextView label2=(TextView)row.findViewById(R.id.label2);
				label2.setText(edates[position]);
				ImageView icon=(ImageView)row.findViewById(R.id.icon);
				
				if(bitmapList[position]!=null) {
					icon.setImageBitmap(bitmapList[position]);
				}
			}
			return(row);
		}
	}
	
	private class makeList extends AsyncTask<String, Void, Void>{
		
		private ProgressDialog Dialog= new ProgressDialog(ViewHamaAct.this);
		
		protected void onPreExecute(){
			res=getResources();
			Dialog.setMessage(res.getString(R.string.ViewAct_Dialog));
		    Dialog.show();			
		}
		
		protected Void doInBackground(String... urls) {
			searchFile(new File("/sdcard/pictureh"));
			return null;
		}
		
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			// The arrays are sized from the scan result and indexed in the same sorted order as
			// list.
			items=new String[list.size()];
			bitmapList=new Bitmap[list.size()];
			hnames=new String[list.size()];
			edates=new String[list.size()];
			Collections.sort(list);
			// This loop uses the field i, leaving it equal to list.size() for DBCheck.
			for (i = 0; i < list.size(); i++) {
				items[i] = list.get(i);
				bitmapList[i]=null;
			}
			DBCheck();
			iAdapter=new IconicAdapter(ViewHamaAct.this) ;
			listView.setAdapter(iAdapter) ;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					synchronized (ViewHamaAct.this) {
						// ViewHamaFullAct reads this path back with ProInfo.getfName.
						ProInfo.setfName(items[position]);
					}
					startViewFull();
				}
			});
			// Thumbnails load one per pass, and each pass also re-sorts, so rows can change places
			// while the list fills in.
			new Thread(new Runnable(){
				@Override
				public void run() {
				    for(int i=0;i<list.size();i++){
				    	try{
				    		DBCheck();
				    		
					    	insertionSort(hnames);
					    	
					    	BitmapFactory.Options options = new BitmapFactory.Options();
					    	// With a sample size of 8, width and height are each divided by eight,
					    	// e.g. 4000x3000 decodes to 500x375.
					    	options.inSampleSize = 8;
					    	Bitmap bm=BitmapFactory.decodeFile(items[i], options);
					    	bitmapList[i]=Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);
					    	mHandler.post(new Runnable(){
					    		public void run(){
					    			listView.invalidateViews();
					    		}
					    	});
				    	}catch(Exception e){
				    		continue;
				    	}
				    }
				}
			}).start();
		}
	}
}
