/*
 * Shows the JPEG pictures found under /sdcard/picture as a list, each row with a product name, a
 * day count against its expiry date and a thumbnail. onCreate starts makeList, whose background
 * step walks the folder tree through searchFile and fill into list; its UI step copies the sorted
 * paths into items, fills pnames and edates from the food table with DBCheck and attaches
 * IconicAdapter. A worker thread then re-runs DBCheck, reorders all four arrays by name with
 * insertionSort and decodes thumbnails one by one, asking the list to redraw after each. The four
 * arrays are parallel by index, and the methods that touch them share the activity's lock.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ViewRefrigeratorAct extends Activity {
	
	/**
	 * Paths of the matching files, filled off the UI thread by fill and sorted once in
	 * onPostExecute.
	 */
	private ArrayList<String> list;

	/**
	 * Picture paths; index j of pnames, edates and bitmapList belongs to items[j], and DBCheck
	 * matches database rows by this path.
	 */
	private String[] items;
    private Bitmap[] bitmapList;
    private String[] pnames;
    private String[] edates;
    private ListView listView  = null;
    private IconicAdapter iAdapter = null;
    /**
     * The field i is also the loop counter in onPostExecute; DBCheck scans items only below i, so
     * i must equal list.size() before DBCheck runs.
     */
    int i, sYear, sMonth, sDay, eYear, eMonth, eDay, dDay;
    Resources res;

    RefrigeratorDBHelper rHelper;
    
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from the
	 * worker thread run there.
	 */
	private Handler mHandler= new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.viewrefrigerator);
      
      // ViewRefrigeratorFullAct.backAct reads this mode to come back here rather than to the grid.
      ProInfo.setVmode("list_refrigerator_view"); // ProInfo에 보기모드를 저장해둠
      
      listView = (ListView) findViewById(R.id.rlist);
      list = new ArrayList<String>();
      new makeList().execute("");
    }
    
    /**
     * Recurses through searchFile for each subfolder, so the whole tree below the start folder is
     * searched.
     */
    private void fill (File[] files){
        
        if ( files == null ) return; // a folder that cannot be read lists no files
        for ( File file : files )
        {
            if ( file.isDirectory() )
            {
                searchFile(new File(file.getAbsolutePath()));
            }
            else
            {
            	String fileName = file.getAbsolutePath();
            	// matches must fit the whole path, so only paths ending in jpg or JPG are kept;
            	// other cases such as Jpg are skipped.
            	if(fileName.matches(".*.jpg") || fileName.matches(".*.JPG")) {
            		list.add(fileName);
            	}
            }
        }
    }
    
    public void searchFile (File aDirectory) 
    {
         // A missing folder adds nothing and leaves list empty.
         if ( aDirectory.exists() )
         {
             fill(aDirectory.listFiles());
        }
    }
    
    private class makeList extends AsyncTask<String, Void, Void> {
	    private ProgressDialog Dialog = new ProgressDialog(ViewRefrigeratorAct.this);
	    
	    @Override
	    protected void onPreExecute() {
	    	res = getResources();
	    	Dialog.setMessage(res.getString(R.string.ViewAct_Dialog)); // 메시지 설정
	    	Dialog.show(); // Dialog 표시
        }

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread and only fills list; the arrays and views are set up in
			// onPostExecute.
			searchFile(new File("/sdcard/picture"));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			Dialog.dismiss();
			
			// Sized once from list; from here on the four arrays stay parallel to items by index.
			items = new String[list.size()];
			bitmapList = new Bitmap[list.size()];
			pnames = new String[list.size()];
			edates = new String[list.size()];
			
			// Sorting by path gives DBCheck and the first draw a fixed order before insertionSort
			// reorders by name.
			Collections.sort(list);
			
			// Leaves the field i at list.size(), the bound DBCheck uses.
			for (i = 0; i < list.size(); i++) {
				items[i] = list.get(i);
				bitmapList[i] = null;
			}

			// Fills names and day counts before the adapter first draws, so rows show text before
			// any thumbnail.
			DBCheck();
			
			iAdapter = new IconicAdapter(ViewRefrigeratorAct.this);
            listView.setAdapter(iAdapter);
            listView.setOnItemClickListener( new AdapterView.OnItemClickListener() { 

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The lock keeps this read of items[position] from overlapping insertionSort
					// on the worker thread, which may move paths between indexes.
					synchronized (ViewRefrigeratorAct.this) {
						ProInfo.setfName(items[position]);
					}
					startViewFull();
				} 
            });
            
            // Each pass re-runs DBCheck and insertionSort before decoding picture i, so items[i]
            // and bitmapList[i] refer to the sorted order; once sorted, later passes move nothing
            // because the sort is stable.
            new Thread( new Runnable() { 
                 public void run() {
                     //화면을 생성하는 UI 쓰레드와 별도의 작업 쓰레드
                     for( int i = 0; i < list.size(); i++ ) {
                             // A file that does not decode gives a null bm, the call on it throws,
                             // the error is dropped and bitmapList[i] stays null.
                             try
                             {
                            	 DBCheck();
                            	 insertionSort(pnames); // 삽입정렬
                                 BitmapFactory.Options options = new BitmapFactory.Options();
                                 // Decodes at one-eighth of each side, so a 4000 x 3000 photo
                                 // becomes 500 x 375.
                                 options.inSampleSize = 8;
                                 Bitmap  bm = BitmapFactory.decodeFile(items[i], options);
                                 bitmapList[i] = Bitmap.createScaledBitmap(bm, bm.getWidth(),bm.getHeight() , true);
                                 mHandler.post( new Runnable() { 
                                     //메시지 큐에 넣을 새 메시지를 생성한다. 다른 쓰레드에서 화면으로 작업을 수행하려면 이 방법을 사용하면 된다. 
                                     public void run() { 
                                         //작업 쓰레드가 화면으로 작업하기 위해 호출해야 할 메소드
                                         listView.invalidateViews(); //갱신하라고 요청한다. 
                                     } 
                                });
                         }
                         catch(Exception e)
                         {
                        	 
                         }                               
                      } // for 문의 끝
                   } // run()의 끝
                }).start(); 
		}
    }


    /**
     * The chosen path reaches the next activity only through ProInfo.setfName in the click
     * listener, as the intent carries no extras; this activity is finished.
     */
    public void startViewFull() {
    	Intent intent = new Intent(this, ViewRefrigeratorFullAct.class);
		startActivity(intent);
		finish();
    }
    
    /**
     * Sorts pnames ascending and applies the same moves to items, edates and bitmapList. A null
     * name, a picture with no row, sorts after every name.
     */
    public synchronized void insertionSort(String[] array){
        for (int i = 1; i < array.length; i++) {
            // 0~i-1 까지 이미 정렬되어있다는 가정하에!
            String temp = array[i];
            String temp2 = items[i];
            String temp3 = edates[i];
            Bitmap temp4 = bitmapList[i];
            int j;

            // temp값이 들어갈 위치를 찾아서 정렬한다.
            for (j = i - 1; j >= 0; j--) {
            	// A null temp stops the scan at once so it stays after everything before it; a
            	// null array[j] gives 1 and is shifted right, so nulls gather at the end. For
            	// names B, null, A the pass for A shifts null and B, giving A, B, null.
            	int Result = (temp == null) ? -1 : (array[j] == null) ? 1 : array[j].compareTo(temp);
                // Only a strictly greater name shifts, so equal names keep their order.
                if (Result > 0) {
                    array[j + 1] = array[j];
                    items[j + 1] = items[j];
                    edates[j + 1] = edates[j];
                    bitmapList[j + 1] = bitmapList[j];
                } else {
                    break;
                }
            }
            array[j + 1] = temp;
            items[j + 1] = temp2;
            edates[j + 1] = temp3;
            bitmapList[j + 1] = temp4;
        }
    }
    
    /**
     * Both buttons finish this activity; the list button starts a fresh copy, which scans the
     * folder again.
     */
    public void mOnClick(View v) {
    	switch (v.getId()){
    	case R.id.rgridviewbtn:
    		Intent intent1 = new Intent(this, ViewRefrigeratorGridAct.class);
    		startActivity(intent1);
    		finish();
    		break;
    	case R.id.rlistviewbtn:
    		Intent intent2 = new Intent(this, ViewRefrigeratorAct.class);
    		startActivity(intent2);
    		finish();
    		break;
    	}
    }
    
    /**
     * Sets pnames and edates for each path in items below index i that equals column 1 of a food
     * row, taking column 3 as the name and columns 7 to 9 as expiry year, month and day; paths
     * with no row keep their old values, null at first.
     */
    public synchronized void DBCheck(){
    	// res here still holds the value set in onPreExecute.
    	if(list.isEmpty()) {
    		Toast.makeText(getApplicationContext(), res.getString(R.string.ViewRefrigeratorAct_Toast_act02), Toast.LENGTH_SHORT).show();
    	}
    	
    	res = getResources();
    	rHelper = new RefrigeratorDBHelper(ViewRefrigeratorAct.this);
		SQLiteDatabase db = rHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM food", null);
		startManagingCursor(cursor);
		
		while(cursor.moveToNext()) {
			// Every item is compared with every row, so the work is rows times pictures.
			for(int j = 0; j < i; j++)
			{
				if(items[j].equals(cursor.getString(1))) {
					pnames[j] = cursor.getString(3);
					
					Calendar cal = Calendar.getInstance();
					sYear = cal.get(Calendar.YEAR);
					sMonth = cal.get(Calendar.MONTH) + 1;
					sDay = cal.get(Calendar.DAY_OF_MONTH);
					
					// parseInt throws NumberFormatException on a stored value that is not a
					// number.
					eYear = Integer.parseInt(cursor.getString(7));
					eMonth = Integer.parseInt(cursor.getString(8));
					eDay = Integer.parseInt(cursor.getString(9));
						
					// Both dates become ProInfo.calDay values so the year loops below can put them
					// on one scale.
					sDay = ProInfo.calDay(sYear, sMonth, sDay);
					eDay = ProInfo.calDay(eYear, eMonth, eDay);
					
					// Adds a full year of days for each year from now up to the expiry year. For
					// example, from 2023 to 2025 it adds 365 for 2023 and 366 for 2024, 731 in
					// all. An earlier expiry year takes away the days of each year from it up to now.
					for (int k = sYear; k < eYear; k++) {
						eDay += 365;
						
						// && binds tighter than ||, giving the Gregorian rule: 2000 and 2024 are
						// leap years, 1900 is not.
						if(k%4 == 0 && !(k%100 == 0) || (k%400 == 0)) {
							eDay++;
						}
					}
					for (int k = eYear; k < sYear; k++) {
						eDay -= 365;
						
						if(k%4 == 0 && !(k%100 == 0) || (k%400 == 0)) {
							eDay--;
						}
					}
					
					// Positive once the expiry date has passed, negative before it: expiry in 3
					// days gives -3 and the text "D -3", two days after expiry gives "D + 2".
					dDay = sDay - eDay;
					
					if(dDay == 0) {
						edates[j] = "D - day";
					}
					else if(dDay > 0){
						edates[j] = "D + " + dDay;
					}
					else {
						edates[j] = "D " + dDay;
					}
				}
			}
		}
		
		stopManagingCursor(cursor);
		cursor.close();
		rHelper.close();
		db.close();
    }

    
    //********************** ListView를 구성하는 부분 **********************//
  
    // ListView를 구성하는 핵심 class
    // 이미지나, 다른 컴포넌트를 같이 사용하려면 이곳을 건드려야 한다.
    class IconicAdapter extends ArrayAdapter {
    	Activity context;
    	
		IconicAdapter(Activity context) {
    		// Backs the adapter with items, so the row count is items.length and the other arrays
    		// are read at the same position.
    		super(context, R.layout.list_row, items);
    		this.context = context;
    	}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			
			LayoutInflater inflater = context.getLayoutInflater();
    		// Each call inflates its own row and ignores convertView.
    		row = inflater.inflate(R.layout.list_row, null);
    		
    		// The arrays are read under the lock that DBCheck and insertionSort hold.
    		synchronized (ViewRefrigeratorAct.this) {
    			TextView label = (TextView)row.findViewById(R.id.label);
    			label.setText(pnames[position]);
    			
    			TextView label2 = (TextView)row.findViewById(R.id.label2);
    			label2.setText(edates[position]);
    			
    			ImageView icon = (ImageView)row.findViewById(R.id.icon);
    			// Until the worker thread decodes this picture the slot is null and the icon is
    			// left unset.
    			if(bitmapList[position] != null)
    				icon.setImageBitmap(bitmapList[position]);
    		}

			return row;
		}
    }
}
