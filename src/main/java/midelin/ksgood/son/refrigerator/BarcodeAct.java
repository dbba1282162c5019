package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import midelin.ksgood.son.CaptureActivity;
import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.BarcodeDBHelper;

//바코드 추가
public class BarcodeAct extends Activity {
	
	EditText bnedit,nedit,medit,yearedit,monthedit,dayedit;
	Resources res;
	
	String barcode = "";
	boolean codeexist = false;
	  
	 /**
	  * Puts a scanned barcode into the field only when the scan flag is set. The flag is cleared
	  * first, so reopening this screen later without a scan leaves the field empty.
	  */
	 public void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.badd);
	  
	  //바코드 체크 했는지 확인
	  if(ProInfo.isCheckbar()){
	   ProInfo.setCheckbar(false);
	   barcode = ProInfo.getBarcode();
	   
	   //바코드 입력란에 텍스트 넣기
	   bnedit = (EditText)findViewById(R.id.bnedit);
	   bnedit.setText(barcode);
	  }
	 }
	  
	  public void mOnClick(View v){
		  
		  res = getResources();
		  
	// 버튼이 클릭되면 수행할 메소드 정의
		  
		  switch(v.getId()){
		   
		   case R.id.bcodebtn://바코드인식 버튼
		    // This screen finishes here. The scanned code comes back through ProInfo and is read
		    // in onCreate when the screen is opened again, not as an activity result. bmode stays
		    // "binsert" until a save resets it.
		    ProInfo.setBmode("binsert");// 인식하는 동안만 유지
		    Intent intent = new Intent(this,CaptureActivity.class);
		    startActivity(intent);
		    finish();
		    break;
		    
		   case R.id.ayesbtn://확인 버튼
		    
		    //바코드, 식품명, 가격이 입력되었는지 유무 검사
		    bnedit = (EditText)findViewById(R.id.bnedit);
		    nedit = (EditText)findViewById(R.id.nedit);
		    medit = (EditText)findViewById(R.id.medit);
		    yearedit = (EditText)findViewById(R.id.yearedit);
		    monthedit = (EditText)findViewById(R.id.monthedit);
		    dayedit = (EditText)findViewById(R.id.dayedit);
		    
		   
		   
		    // Barcode, food name and price are required. The year, month and day fields are
		    // optional.
		    if(bnedit.getText().length()==0||nedit.getText().length()==0||medit.getText().length()==0){
		     Toast.makeText(this,res.getString(R.string.BarcodeAct_Toast_error01),Toast.LENGTH_SHORT).show();
		    
		    }
		    else{//입력유
		     //입력한 정보 가져오기
		     String bar = bnedit.getText().toString();
		     String pName = nedit.getText().toString();
		     String price = medit.getText().toString();
		     
		     String year = yearedit.getText().toString();
		     String month = monthedit.getText().toString();
		     String day = dayedit.getText().toString();
		     
		     
		     // Empty date parts are stored as "0" rather than as empty strings.
		     if(year.equals("")) year = "0";
		     if(month.equals("")) month = "0";
		     if(day.equals("")) day = "0";
		     
		     //바코드 데이터베이스 열기
		     BarcodeDBHelper bHelper = new BarcodeDBHelper(this);
		     SQLiteDatabase db = bHelper.getWritableDatabase();
		     
		     
		     // 바코드 데이터베이스 읽기
		     Cursor cursor = db.rawQuery("SELECT * FROM code",null);
		     startManagingCursor(cursor);
		     
		     // The same values are used for either the update or the insert. All of them are
		     // stored as text.
		     ContentValues row = new ContentValues();
		     row.put("bcode", bar);
		     row.put("price", price);
		     row.put("pname", pName);
		     row.put("eyear",year);
		     row.put("emonth",month);
		     row.put("eday",day);
		     
		     
		     //바코드가 같은 경우 찾기
		     while(cursor.moveToNext()){
		      
		      //기존의 정보 업데이트(식품명, 가격)
		      if(bar.equals(cursor.getString(1))){
		       // Column 1 is compared with the code in the field, the same code that the update
		       // targets, whether it was scanned or typed.
		       codeexist = true;
		       db.update("code", row, "bcode = ?", new String[]{bar});
		       Toast.makeText(this,res.getString(R.string.BarcodeAct_Toast_act01),Toast.LENGTH_LONG).show();
		      }
		     }
		     
		     // A new row is added only when no row matched. The screen finishes right after, so
		     // codeexist is used once per instance.
		     if(!codeexist){// 정보가 없으면 추가
		      db.insert("code", null, row);
		      Toast.makeText(this,res.getString(R.string.BarcodeAct_Toast_act02),Toast.LENGTH_LONG).show();
		     }
		     ProInfo.setBmode("default");
		     bHelper.close();
		     db.close();
		     finish();
		    }
		    break;
		    
		   case R.id.anobtn: //취소 버튼
		    finish();
		    break;
		  }
	 }
}
