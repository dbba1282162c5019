/*
 * Monthly spending screen: two spinners pick a year and a month, and the search button lists each
 * purchase from that month with its price and shows the sum. The spinner listeners copy the chosen
 * strings into the static syear and smonth. mOnClick then compares them with columns 4 and 5 of
 * the food table in two databases, the product one and the refrigerator one. Matching rows from
 * both become MyItem name and price pairs in one list, shown through MyListAdapter, and their
 * prices are summed into the total text view.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;
import midelin.ksgood.son.refrigerator.db.RefrigeratorDBHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

//가계부 확인
public class MoneyAct extends Activity {
	
	Resources res;
	
	Spinner spin1;
	Spinner spin2;
	
	ArrayList<MyItem> arItem;
	MyItem mi;
	
	/**
	 * Static, so the last chosen year and month are shared by every instance; they stay null until
	 * a spinner reports a selection.
	 */
	static String syear, smonth;
	
	ArrayAdapter<CharSequence> adspin1;
	ArrayAdapter<CharSequence> adspin2;
	
	TextView mtext1, mtext2;
	/**
	 * Holds the price of the row being summed and is set again for each matching row.
	 */
	double price;
	
	private void yearSpinner(int arrayId){
		adspin1 = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
	  adspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  spin1.setAdapter(adspin1);
	}
	private void monthSpinner(int arrayId){
		adspin2 = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
	  adspin2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  spin2.setAdapter(adspin2);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.money);
	
		Calendar cal = Calendar.getInstance();
		
	  spin1 = (Spinner)findViewById(R.id.num1);
	  spin1.setPromptId(R.string.MoneyAct_Spin01_Prompt);
	  yearSpinner(R.array.sel_year);
	  // The spinner index is the current year minus 2000, e.g. 27 in 2027.
	  int setyear = cal.get(Calendar.YEAR)-2000;
	  spin1.setSelection(setyear);
	  
	  spin2 = (Spinner)findViewById(R.id.num2);
	  spin2.setPromptId(R.string.MoneyAct_Spin02_Prompt);
	  monthSpinner(R.array.sel_month);
	  // Calendar.MONTH counts from 0, so it maps straight to a spinner index, with January at 0.
	  spin2.setSelection(cal.get(Calendar.MONTH));
	   
	  spin1.setOnItemSelectedListener(spinSelectedlistener1);
	  spin2.setOnItemSelectedListener(spinSelectedlistener2);
	 }
	 private AdapterView.OnItemSelectedListener spinSelectedlistener1 = new AdapterView.OnItemSelectedListener(){
	  
	  public void onItemSelected(AdapterView<?> parent, View vArg, int position,long id) {
	   //년을 조회하기 위하여 사용자가 선택할 수 있도록 함
	   syear = (String)spin1.getSelectedItem();
	  }
	  public void onNothingSelected(AdapterView<?> parent) {}
	 };
	 private AdapterView.OnItemSelectedListener spinSelectedlistener2 = new AdapterView.OnItemSelectedListener(){
	  
	  public void onItemSelected(AdapterView<?> parent, View vArg, int position, long id) {
	   //월을 조회하기 위하여 사용자가 선택할 수 있도록 함
	   smonth = (String)spin2.getSelectedItem();
	  }
	  public void onNothingSelected(AdapterView<?> parent) {}
	 };
	 
	 public void mOnClick(View v){
	  
	  // total is summed across both databases before it is formatted once.
	  double total = 0; //총합계
	  // result keeps the name of the last matching product row; if it is still empty later, there
	  // were no matches.
	  String result = "";
	  
	  res = getResources();
	  
	  switch(v.getId()){
	   
	   case R.id.searchbtn://조회 
	    
	    //조회된 총합계가 출력될 텍스트뷰
	    TextView ttv = (TextView) findViewById(R.id.totaltv);
	     
	    //구매한 냉장고 식품, 냉장고 내의 식품으로 구분하기 위해 별개의 텍스트 뷰 제작
	    mtext1 = (TextView) findViewById(R.id.mtext1);
	    mtext2 = (TextView) findViewById(R.id.mtext2);
	     
	    mtext1.setVisibility(View.VISIBLE);
	    mtext2.setVisibility(View.VISIBLE);
	     
	    //데이터 베이스 열기(구매한 식품 저장)
	    ProductDBHelper pHelper = new ProductDBHelper(this);
	    SQLiteDatabase db = pHelper.getReadableDatabase();
	     
	    //구매한 식품 전체 읽기
	    Cursor cursor = db.rawQuery("SELECT * FROM food",null);
	    startManagingCursor(cursor);
	     
	    arItem = new ArrayList<MyItem>();
	    
	    // Each row of the product food table is checked. Year and month must equal the spinner
	    // strings exactly, with column 4 compared to the year and column 5 to the month.
	    while(cursor.moveToNext()) {//모든 데이터 선택
	     
	     //년월이 일치하는 경우
	     if(syear.equals(cursor.getString(4)) && smonth.equals(cursor.getString(5))){
	      
	      //식품명 추출
	      result = cursor.getString(3);
	      
	      //가격 문자열이 10자를 넘으면 제외
	      if(cursor.getString(2).length() > 10)continue;
	      
	      //가격 문자열 만들기
	      double num = cursor.getString(2).equals("") ? 0 : Double.parseDouble(cursor.getString(2));
	           // Price strings must be empty or parse as a double, and empty counts as 0. The
	           // pattern groups thousands, e.g. 12500 becomes 12,500.
	           DecimalFormat df = new DecimalFormat("#,###");
	           
	           String result2 = df.format(num) + res.getString(R.string.text_won);
	           mi = new MyItem(result , result2);
	           arItem.add(mi); //리스트에 MyItem 추가
	           
	        //총합계 구하기
		       if(cursor.getString(2).equals(""))
		     		price = 0;
		       else
		     		price = Double.parseDouble(cursor.getString(2));
		     		// Only rows that passed the 10-character length check reach the total.
		     		total += price;
	     }
	    }
	    // The product database is fully closed before the refrigerator database is opened.
	    stopManagingCursor(cursor);
	    cursor.close();
	    pHelper.close();
	    db.close();
	   
	    
	    //냉장고 데이터 베이스 열기(구매하고 바로 냉장고에 물품 저장했을 경우 고려)
	    RefrigeratorDBHelper rHelper = new RefrigeratorDBHelper(this);
	    SQLiteDatabase db2 = rHelper.getReadableDatabase();
	    
	    // The same pass runs over the refrigerator food table, with the same columns and rules,
	    // adding to the same list and total.
	    Cursor cursor2 = db2.rawQuery("SELECT * FROM food",null);
	    startManagingCursor(cursor2);
	    
	    String result3 = "";
	    while(cursor2.moveToNext()) {
	     
	     if(syear.equals(cursor2.getString(4)) && smonth.equals(cursor2.getString(5))){
	      result3 = cursor2.getString(3);
	      
	      if(cursor2.getString(2).length() > 10)continue;
	      double num = cursor2.getString(2).equals("") ? 0 : Double.parseDouble(cursor2.getString(2));
	           DecimalFormat df = new DecimalFormat("#,###");
	           String result4 = df.format(num)+res.getString(R.string.text_won);
	           mi = new MyItem(result3 , result4);
	           arItem.add(mi);
	           
		       if(cursor2.getString(2).equals(""))
		     		price = 0;
		       else
		     		price = Double.parseDouble(cursor2.getString(2));
		     		total += price;
	     }
	    }
	    DecimalFormat df = new DecimalFormat("#,###");
	    String totalnum = df.format(total)+res.getString(R.string.text_won);
	    ttv.setText(totalnum);
	    
	    //해당년월에 대한 정보가 냉장고, 구매 항목에 없는 경우
	    if(result.equals("") && result3.equals("")){
	     // Neither database had a matching row, so the list shows a single message row with an
	     // empty price.
	     mi = new MyItem(res.getString(R.string.MoneyAct_error02), "");
	     arItem.add(mi);
	    }
	     
	    MyListAdapter adapter = new MyListAdapter(this, R.layout.icontext, arItem);
	     
	    ListView listView = (ListView) findViewById(R.id.list);
	    listView.setAdapter(adapter);
	    
	    stopManagingCursor(cursor2);
	    cursor2.close();
	    rHelper.close();
	    db2.close();
	    
	    break;
	    
	   case R.id.mexitbtn: //종료버튼
	    finish();
	    break;
	  }
	 }
}
