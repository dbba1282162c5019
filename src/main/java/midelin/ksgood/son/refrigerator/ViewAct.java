/*
 * Lists the JPG files found under /sdcard/pictures next to the product name and a days-to-expiry
 * label taken from the food table. A background task collects and sorts the paths while a progress
 * dialog shows, then fills the parallel arrays items, pnames, edates and bitmapList and attaches
 * the adapter. A worker thread then sorts those arrays by product name, decodes small icons one at
 * a time and asks the list to redraw. Tapping a row stores its path in ProInfo and opens
 * ViewFullAct.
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
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.StringTokenizer;

public class ViewAct extends Activity {
	
	private ArrayList<String> list;
	private ListView listView;
	private IconicAdapter iAdapter = null;
	/**
	 * The four arrays are parallel: index n in each refers to the same file, and insertionSort
	 * moves all four entries together to keep it so.
	 */
	private Bitmap[] bitmapList;
	private String[] items;
	private String[] pnames;
	private String[] edates;
	/**
	 * After the fill loop in onPostExecute this holds list.size(), and DBCheck uses it as the
	 * number of entries to match.
	 */
	int i;
	private Handler mHandler = new Handler();
	
	int sYear;
	int sMonth;
	int sDay;
	int eYear;
	int eMonth;
	int eDay;
	int dDay;
	
	Resources res;
	
	ProductDBHelper pHelper;

	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.view);
        
		// Records in ProInfo that the list view, not the grid view, is the current mode.
		ProInfo.setVmode("list_view");
    	
        listView = (ListView) findViewById(R.id.list);

        list = new ArrayList<String>();
        new makeList().execute(""); //비동기식으로 만듦
    }

    private class makeList extends AsyncTask<String, Void, Void> {
    	
    	private ProgressDialog Dialog = new ProgressDialog(ViewAct.this);
    	
    	@Override
    	protected void onPreExecute() {
    		res = getResources();
    		Dialog.setMessage(res.getString(R.string.ViewAct_Dialog)); //다이얼로그 문구 설정
    		Dialog.show();
    	}

    	@Override
    	protected Void doInBackground(String... urls) {
    		// Walks the folder and every subfolder on the background thread and adds each JPG path
    		// to list.
    		searchFile(new File("/sdcard/pictures")); //이미지를 검색
			return null;
    	}

    	protected void onPostExecute(Void unused) {
    		Dialog.dismiss();

    		items = new String[list.size()];
    		bitmapList = new Bitmap[list.size()];
			pnames = new String[list.size()];
			edates = new String[list.size()];

    		// Sorting the full paths sets the first row order; the worker thread reorders rows by
    		// product name later.
    		Collections.sort(list); //리스트를 정렬
			
			for (ViewAct.this.i = 0; ViewAct.this.i < list.size(); ViewAct.this.i++) {
  				items[ViewAct.this.i] = list.get(ViewAct.this.i);
  				bitmapList[ViewAct.this.i] = null;
  			}
			
			// Fills pnames and edates for every path that has a food row; paths without one keep
			// null in both.
			DBCheck();

			iAdapter = new IconicAdapter(ViewAct.this); //아이템 생성
			listView.setAdapter(iAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) { // 리스트 항목 클릭시 이벤트 처리
					// position indexes items in their current order, which the background sort
					// may have changed since the list appeared.
					synchronized (ViewAct.this) {
						ProInfo.setfName(items[position]);// 선택된 파일 이름
					}
					startViewFull(); // 이미지 확대 화면으로 이동
				}
			});
	
			// For each row the thread reruns DBCheck, re-sorts by name, decodes one icon and posts
			// a redraw to the UI thread, so icons appear one by one.
			new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < list.size(); i++) {
						try {
							DBCheck();

							insertionSort(pnames); // 상품명 기준 삽입 정렬

							BitmapFactory.Options options = new BitmapFactory.Options();
							// A sample size of 8 decodes one pixel in eight along each side,
							// keeping icons small in memory.
							options.inSampleSize = 8;
							// If a file cannot be decoded, bm is null and the exception is
							// swallowed by the empty catch below, so that row keeps no icon and
							// the loop moves on.
							Bitmap bm = BitmapFactory.decodeFile(items[i], options);
			
							/* 아이콘 이미지의 크기를 조정하여 삽입 */
							bitmapList[i] = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);
			
							/* 모든 View를 갱신 */
							mHandler.post(new Runnable() {
								public void run() {
									listView.invalidateViews();
								}
							});
						} catch (Exception e) { }
					}
				}
			}).start();
    	}
    }
    
    class IconicAdapter extends ArrayAdapter {
		Activity context;
		
		IconicAdapter(Activity context) {
			super(context, R.layout.list_row, items);
			this.context = context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View row = context.getLayoutInflater().inflate(R.layout.list_row, null);
			
			// The arrays are read under the lock that DBCheck and insertionSort hold.
			synchronized (ViewAct.this) {
				TextView label = (TextView) row.findViewById(R.id.label);
				label.setText(pnames[position]);
				
				TextView label2 = (TextView) row.findViewById(R.id.label2);
				label2.setText(edates[position]);
				
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				// Icons still being decoded by the worker thread are null here, so the row shows
				// no image until the next redraw.
				if (bitmapList[position] != null)
					icon.setImageBitmap(bitmapList[position]);
			}
			
			return row;
		}
	}

    /**
     * Recursion runs through searchFile for each subfolder. The pattern needs a path ending in jpg
     * or JPG with at least one character before it; a mixed-case extension is not matched.
     */
    private void fill(File[] files) { //파일 체크 함수
		if (files == null) return; // a folder that cannot be read lists no files
		for (File currentFile : files) {
			if (currentFile.isDirectory()) {
				searchFile(new File(currentFile.getAbsolutePath()));
			} else {
				String fileName = currentFile.getAbsolutePath();
				if (fileName.matches(".*.jpg") || fileName.matches(".*.JPG")) {
						list.add(fileName);
				}
			}
		}
    }
    
    public void searchFile(File aDirectory) { // 절대패스 디렉토리 명을 입력
		if (aDirectory.exists()) {
			fill(aDirectory.listFiles()); // 파일 정보를 얻음
		}
    }
    
    /**
     * Closes this list, so going back from the full view does not return here.
     */
    public void startViewFull() {
    	Intent intent = new Intent(this, ViewFullAct.class);
		startActivity(intent);
        finish();
    }
    
    /**
     * Sorts a in ascending order and moves items, edates and bitmapList in step. A null name stops
     * at once and a later non-null name shifts past it, so ["b", null, "a"] becomes ["a", "b",
     * null].
     */
    public synchronized void insertionSort(String a[]) {
		String temp;
		String temp2;
		String temp3;
		
		for (int i = 1; i < a.length; i++) {
  			temp = a[i];
  			temp2 = items[i];
			temp3 = edates[i];
			Bitmap temp4 = bitmapList[i];
  			int j;
  			for (j = (i - 1); j >= 0; j--) {
  				int Result=(temp == null) ? -1 : (a[j] == null) ? 1 : a[j].compareTo(temp);
	  			if (Result <= 0)
	  				break;
	  			a[j + 1] = a[j];
				items[j + 1] = items[j];
				edates[j + 1] = edates[j];
				bitmapList[j + 1] = bitmapList[j];
	  		}
  			a[j + 1] = temp;
  			items[j + 1] = temp2;
			edates[j + 1] = temp3;
			bitmapList[j + 1] = temp4;
  		}
	}
    
    public void mOnClick(View v) {
        switch (v.getId()) {
        case R.id.gridviewbtn: // 그리드 화면으로 이동
        	Intent gintent = new Intent(this, ViewGridAct.class);
			startActivity(gintent);
			finish();
        	break;
        case R.id.listviewbtn: // 리스트화면으로 이동
        	// Reopening this same activity rescans the folder and rebuilds the list.
        	Intent lintent = new Intent(this, ViewAct.class);
			startActivity(lintent);
			finish();
        	break;
        }
    }
    
    /**
     * Matches each food row against the first i paths by comparing column 1 with the path, then
     * sets the product name from column 3 and builds an expiry label from the date text in column
     * 7.
     */
    public synchronized void DBCheck() {
    	if (list.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					res.getString(R.string.ViewAct_Toast_act01), Toast.LENGTH_SHORT)
					.show();
		}
		
		res = getResources();
		pHelper = new ProductDBHelper(this);
		SQLiteDatabase db_get = pHelper.getReadableDatabase();
		Cursor cursor = db_get.rawQuery("SELECT * FROM food", null);
		startManagingCursor(cursor);
		
		while (cursor.moveToNext()) {
			for(int j = 0;j < i;j++) {
				if (items[j].equals(cursor.getString(1))) {
					pnames[j] = cursor.getString(3);
					
					//시작 날짜
					Calendar calendar = Calendar.getInstance();
					sYear = calendar.get(Calendar.YEAR);
					sMonth = calendar.get(Calendar.MONTH) + 1;
					sDay = calendar.get(Calendar.DAY_OF_MONTH);
							
					//끝나는 날짜
					String edate = cursor.getString(7);
							
					// The date text is split on the year, month and day marker characters in turn,
					// taking the first whitespace-separated token each time; text in any other
					// shape throws from parseInt or nextToken.
					StringTokenizer ytoken = new StringTokenizer(edate, "년");
					eYear = Integer.parseInt(ytoken.nextToken());
					String mtoken = ytoken.nextToken();
					StringTokenizer mtoken1 = new StringTokenizer(mtoken);
					String mtoken2 = mtoken1.nextToken();
					StringTokenizer mtoken3 = new StringTokenizer(mtoken2, "월");
					eMonth = Integer.parseInt(mtoken3.nextToken());
					String dtoken = mtoken3.nextToken();
					StringTokenizer dtoken1 = new StringTokenizer(dtoken);
					String dtoken2 = dtoken1.nextToken();
					StringTokenizer dtoken3 = new StringTokenizer(dtoken2, "일");
					eDay = Integer.parseInt(dtoken3.nextToken());

					// Both dates become day numbers through ProInfo.calDay, and the loops below
					// move the expiry number by whole years so both count from the start of the
					// current year.
					sDay = ProInfo.calDay(sYear, sMonth, sDay);
					eDay = ProInfo.calDay(eYear, eMonth, eDay);

					// Adds 365 days for each year from now up to the expiry year, plus one day for
					// each leap year: divisible by 4 but not by 100, or divisible by 400. An
					// earlier expiry year takes the days of each year from it up to now instead.
					for(int k = sYear;k<eYear;k++) {
						eDay += 365;

						if ((k % 4) == 0 && (k % 100) != 0 || (k % 400) == 0)
							eDay++;
					}
					for(int k = eYear;k<sYear;k++) {
						eDay -= 365;

						if ((k % 4) == 0 && (k % 100) != 0 || (k % 400) == 0)
							eDay--;
					}

					// Positive once the expiry has passed: day numbers 45 now and 40 for expiry
					// give "D + 5", while 40 now and 45 for expiry give "D -5".
					dDay = sDay - eDay;

					if (dDay == 0) {
						edates[j] = "D - day";
					} else if (dDay > 0) {
						edates[j] = "D + " + dDay;
					} else
						edates[j] = "D " + dDay;
				}
			}
		}
		// The cursor is released from activity management before closing, so the activity does not
		// try to requery it later.
		stopManagingCursor(cursor);
		cursor.close();
		pHelper.close();
		db_get.close();
    }
}
