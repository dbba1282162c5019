/*
 * Menu screen that starts a different activity for each button and asks before closing when back
 * is pressed. mOnClick maps each button id to one target activity. The two add buttons also finish
 * this screen, so leaving those screens does not come back here, while the other targets leave it
 * on the back stack. onKeyDown shows a two-button dialog for the back key and does nothing for
 * other keys.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import midelin.ksgood.son.R;

//메인화면
public class MainAct extends Activity {
	
	Resources res;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.main);
	 }
	 public void mOnClick(View v){
	  
	   switch(v.getId()){
	   case R.id.viewbtn: //식료품 보기
	    Intent intent = new Intent(this,ViewGridAct.class);
	    startActivity(intent);
	    break;
	    
	   case R.id.addbtn: //식료품 추가하기
	    Intent intent2 = new Intent(this,AddAct.class);
	    startActivity(intent2);
	    finish();
	    break;
	    
	   case R.id.baddbtn: //바코드 추가하기
	    Intent intent3 = new Intent(this,BarcodeAct.class);
	    startActivity(intent3);
	    break;
	    
	   case R.id.rviewbtn: //냉장고에 식료품 보기
	    Intent intent4 = new Intent(this,ViewRefrigeratorGridAct.class);
	    startActivity(intent4);
	    break;
	    
	   case R.id.raddbtn: //냉장고에 식료품 추가하기
	    Intent intent5 = new Intent(this,AddRefrigeratorAct.class);
	    startActivity(intent5);
	    finish();
	    break;
	    
	   case R.id.hamabtn: //물류 보관하기 버튼
	    Intent intent6 = new Intent(this,ViewHamaAct.class);
	    startActivity(intent6);
	    break;
	    
	   case R.id.buybtn: //구매한 식품 보기
	    Intent intent7 = new Intent(this,ViewBuyAct.class);
	    startActivity(intent7);
	    break;
	    
	   case R.id.searchbtn: //식료품 찾기
	    Intent intent8 = new Intent(this,SearchAct.class);
	    startActivity(intent8);
	    break;
	    
	   case R.id.moneybtn: //가계부 확인하기
	    Intent intent9 = new Intent(this,MoneyAct.class);
	    startActivity(intent9);
	    break;
	    
	   case R.id.timerbtn: //타이머 버튼
	    Intent intent10 = new Intent(this,TimerAct.class);
	    startActivity(intent10);
	    break;
	      
	   }
	 }
	 //뒤로가기 버튼을 눌렀을 경우 종료
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  
			// Resources are fetched on each key press because the field is not set in onCreate.
			res = getResources();
	  
	  switch (keyCode) {
	   case KeyEvent.KEYCODE_BACK: //종료 버튼
	    
	    // The dialog is shown without waiting, and the activity stays open until the user taps a
	    // button.
	    new AlertDialog.Builder(MainAct.this)
	    .setTitle(res.getString(R.string.app_name)) //AlertDialog 타이틀
	    .setMessage(res.getString(R.string.MainAct_AlertDialog_Message01)) //AlertDialog 메시지
	    .setPositiveButton(res.getString(R.string.AddAct_AlertDialog_Positivebtn), new DialogInterface.OnClickListener(){ //확인버튼
	   
	     // Only the positive button closes the menu; the negative one just dismisses the dialog.
	     public void onClick(DialogInterface dialog,int which){ //종료 액티비티
	      finish();
	     }
	    }).setNegativeButton(res.getString(R.string.AddAct_AlertDialog_Negativebtn),new DialogInterface.OnClickListener(){ //취소 버튼
	   
	     public void onClick(DialogInterface dialog,int which){ //아무일도 일어나지 않음
	      
	     }
	    
	    }).show();
	    break;
	   default:
	    break;
	  }
	  // Returns false for every key, including back, so the press is reported as not handled.
	  return false;
	 }
}
