/*
 * Vibrates for 800 ms, plays the beep sound and clears a flag through ProInfo.setCheckal(false) as
 * soon as the screen opens. OK moves on to ViewAct and cancel only closes this screen.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import midelin.ksgood.son.R;

public class VibAct extends Activity {
	
	MediaPlayer mPlayer;
	Vibrator mVib;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        mVib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mVib.vibrate(800);
		
		setContentView(R.layout.vib);
		
		 mPlayer = MediaPlayer.create(this,R.raw.beep);
		 mPlayer.start();
		 
		 ProInfo.setCheckal(false);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player that onCreate created and started.
        mPlayer.release();
    }
      
    public void mOnClick(View v) {
        switch (v.getId()) {
        case R.id.okbtn: // ViewAct로 이동
        	Intent intent = new Intent(this, ViewAct.class);
			startActivity(intent);
			finish();
        	break;
        case R.id.cancbtn: // back
        	finish();
        	break;
        }
    }
}
