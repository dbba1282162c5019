package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

//전체 식료품 리스트 보여주기
public class SearchAct extends Activity {
	
	Resources res;
	
	ArrayList<MyItem> arItem;
	MyItem mi;
	
	String result, result2;
	
	ProductDBHelper pHelper;
	RefrigeratorDBHelper rHelper;
	
	int sYear, sMonth, sDay, eYear, eMonth, eDay, dDay;
	
	 public void onCreate(Bundle savedInstanceState){//시스템이 관리하는 부분, 실행할때 한번실행
		
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.search);
		  
		  res = getResources();

		  //데이터베이스 선언
		  pHelper = new ProductDBHelper(this);
		  SQLiteDatabase db = pHelper.getReadableDatabase();
		  
		  //먼저 구매한 식품 정렬 순서중 edate 순으로 정렬
		  Cursor cursor = db.rawQuery("SELECT * FROM food order by edate asc",null);
		  startManagingCursor(cursor);

		  arItem = new ArrayList<MyItem>();
		  while(cursor.moveToNext()) {
		   
		   //식품명 가져오기
		   result = cursor.getString(3);
		   
		   //현재 날짜 계산 변경
		   Calendar calendar = Calendar.getInstance();
		   // The current date is read again for every row.
		   sYear = calendar.get(Calendar.YEAR);
		   sMonth = calendar.get(Calendar.MONTH) + 1;
		   sDay = calendar.get(Calendar.DAY_OF_MONTH);
		   
		   //"년", "월", "일" 형식의 날짜 문자열에서 년, 월, 일 구하기
		   StringTokenizer stkr1 = new StringTokenizer(cursor.getString(7),"년");
		   // Column 7 must read <year>년<month>월<day>일. Whitespace may follow 년 but not 월, because
		   // stkr3 needs a second token. Any other format throws.
		   eYear = Integer.parseInt(stkr1.nextToken());
		   StringTokenizer stkr2 = new StringTokenizer(stkr1.nextToken());
		   StringTokenizer stkr3 = new StringTokenizer(stkr2.nextToken(),"월");
		   eMonth = Integer.parseInt(stkr3.nextToken());
		   StringTokenizer stkr4 = new StringTokenizer(stkr3.nextToken());
		   StringTokenizer stkr5 = new StringTokenizer(stkr4.nextToken(),"일");
		   eDay = Integer.parseInt(stkr5.nextToken());
		   
		   //가져온 날짜의 월, 일을 일별로 전환하여 계산하기
		   sDay = ProInfo.calDay(sYear, sMonth, sDay);
		   // Both dates become day-of-year counts before the year offset is added.
		   eDay = ProInfo.calDay(eYear, eMonth, eDay);
			   //현재 년도부터 저장된 년도까지 계산하고 일로 전환
			   for(int k = sYear; k < eYear; k++){
				   // Adds 365 days, or 366 for a leap year, for each year from now up to eYear.
				   eDay+=365;
				   if((k%4 == 0 && k%100 != 0) || k%400 == 0) eDay+=1;
			   }
			   // An earlier eYear takes away the days of each year from it up to now.
			   for(int k = eYear; k < sYear; k++){
				   eDay-=365;
				   if((k%4 == 0 && k%100 != 0) || k%400 == 0) eDay-=1;
			   }
		   
			   
		   //현재 날짜에서 저장날짜까지 빼기
		   dDay = sDay - eDay;
		   
		   //0일 경우
		   if(dDay == 0)
		    result2 = "D - day";
		   
		   //양수일 경우, 음수일 경우
		   else if(dDay > 0)
		    result2 = "D + " + dDay;
		   else
		    result2 = "D " + dDay;
		   
		   // dDay is today minus the stored date. The label reads "D - day" on that date, "D -3"
		   // three days before it and "D + 2" two days after it.
		   mi = new MyItem(result , result2);
		   arItem.add(mi);
		  }
		  stopManagingCursor(cursor);
		  cursor.close();
		  pHelper.close();
		  db.close();
		  
		  //구매한 식품이 없어도 현재 날짜 기준으로 계산
		  Calendar now = Calendar.getInstance();
		  // Today's day count is recomputed here because the first loop may not have run.
		  sYear = now.get(Calendar.YEAR);
		  sDay = ProInfo.calDay(sYear, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		  
		  //냉장고 데이터 베이스 읽기
		  rHelper = new RefrigeratorDBHelper(this);
		  SQLiteDatabase db2 = rHelper.getReadableDatabase();
		  
		  Cursor cursor2 = db2.rawQuery("SELECT * FROM food",null);
		  startManagingCursor(cursor2);
		  
		  while(cursor2.moveToNext()) {
		   
		   result = cursor2.getString(3);
		   
		   //저장된 년, 월, 일 이용하여 기간 구하기
		   eYear = Integer.parseInt(cursor2.getString(7));
		   // Refrigerator rows keep year, month and day in columns 7 to 9 as integer strings.
		   // Empty or non-numeric values make parseInt throw.
		   eMonth = Integer.parseInt(cursor2.getString(8));
		   eDay = Integer.parseInt(cursor2.getString(9));
		   
		   //가져온 날짜의 월, 일을 일별로 전환하여 계산하기
		   eDay = ProInfo.calDay(eYear, eMonth, eDay);
			   //현재 년도부터 저장된 년도까지 계산하고 일로 전환
			   for(int k = sYear; k < eYear; k++){
				   eDay+=365;
				   if((k%4 == 0 && k%100 != 0) || k%400 == 0) eDay+=1;
			   }
			   for(int k = eYear; k < sYear; k++){
				   eDay-=365;
				   if((k%4 == 0 && k%100 != 0) || k%400 == 0) eDay-=1;
			   }
		   
			   
		   //현재 날짜에서 저장날짜까지 빼기
		   dDay = sDay - eDay;
		   
		   //0인 경우, 양수, 음수인 경우
		   if(dDay == 0)
		    result2 = "D - day";
		   else if(dDay > 0)
		    result2 = "D + " + dDay;
		   else
		    result2 = "D " + dDay;
		   
		   mi = new MyItem(result , result2);
		   arItem.add(mi);
		  }
		  //데이터베이스 닫기
		  stopManagingCursor(cursor2);
		  cursor2.close();
		  rHelper.close();
		  db2.close();
		  
		  //리스트로 보여주기
		  MyListAdapter adapter = new MyListAdapter(this, R.layout.icontext, arItem);
		  
		  ListView listView = (ListView) findViewById(R.id.slist);
		  listView.setAdapter(adapter);
		  listView.setOnItemClickListener(mItemClickListener);
	 }
	 
	  //리스트 클릭시 웹페이지 동작
	 AdapterView.OnItemClickListener mItemClickListener
		=new AdapterView.OnItemClickListener(){
			
			// position indexes arItem, which lists purchase rows first and then refrigerator rows,
			// in adapter order.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			//선택한 식품명 저장
			ProInfo.setpName(arItem.get(position).Name);  
			goweb();
			
			}
		};
		
		//검색 화면으로 전환(식품명은 ProInfo에 저장되어 있음)
		public void goweb(){
			
			// The food name reaches SearchWAct only through ProInfo, since the intent carries no
			// extras.
			Intent intent = new Intent(this,SearchWAct.class);
			startActivity(intent);
		}

}
