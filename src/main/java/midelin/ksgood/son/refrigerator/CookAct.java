/*
 * Alarm screen: when it opens it vibrates for 800 ms, plays the beep sound once and clears the
 * shared alarm flag in ProInfo. Its one button goes to TimerAct and closes this screen.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import midelin.ksgood.son.R;

public class CookAct extends Activity {
	
	MediaPlayer mPlayer;
	Vibrator mVib;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  mVib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	  mVib.vibrate(800);
	   
	  setContentView(R.layout.cook);
	  mPlayer = MediaPlayer.create(this, R.raw.beep);
	  mPlayer.start();
	  
	  ProInfo.setCheckal(false);
	 }
	 
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  // Frees the player made in onCreate; each visit to this screen creates a new one.
	  mPlayer.release();
	 }
	 public void mOnClick(View v){
	  //알람 종료후 타이머로 화면 전환
	  
	  switch(v.getId()){
	  
	   case R.id.cookokbtn:
	    Intent intent = new Intent(CookAct.this, TimerAct.class);
	    startActivity(intent);
	    finish();
	    break;
	  }
	 }
}
