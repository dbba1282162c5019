/*
 * Runs a countdown of whole seconds held in value and shows it as minutes and seconds. Buttons
 * load a preset or nudge the count, and the run button posts the first message, after which the
 * handler reposts itself every second and lowers value each time. Stop drops the pending message,
 * and reaching zero opens CookAct and closes this screen.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import midelin.ksgood.son.R;

public class TimerAct extends Activity {
	
	TextView mintv;
	TextView sectv;
	/**
	 * Set once a count is running, so a second tap on run does not post a second message chain and
	 * double the tick rate.
	 */
	boolean enable = false;
	
    /**
     * Each message is one tick: a tick from 61 leaves 60, shown as 1 and 0, and a tick from 60
     * leaves 59, shown as 0 and 59.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            value--;
            if( value >= 60 ) {
            	Display();
            }
            else {
                mintv.setText("0");
            	sectv.setText(String.valueOf(value));
            }
            
        	// The next tick is queued before the zero check, so it has to be removed again below
        	// once the count runs out.
        	handler.sendEmptyMessageDelayed(0,1000);
            if(value <= 0) {
            	handler.removeMessages(0);
            	Intent intent = new Intent(getApplicationContext(), CookAct.class);
    			startActivity(intent);
    			finish();
            }
        }
    };
    
	private int value = 180;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer);
        
        mintv = (TextView)findViewById(R.id.mintv);
        sectv = (TextView)findViewById(R.id.sectv);
        
        Display();
    }
    
    /**
     * Integer division and remainder split the seconds, so 125 shows 2 in mintv and 5 in sectv.
     */
    public void Display() {
    	mintv.setText(String.valueOf(value / 60));
    	sectv.setText(String.valueOf(value % 60));
    }
    
    /**
     * Presets and nudges write the same field the handler counts down, so they also change a count
     * that is already running.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
        case R.id.food1:
        	value = 480;
        	break;
        case R.id.food2:
        	value = 900;
        	break;
        case R.id.food3:
        	value = 120;
        	break;
        case R.id.food4:
        	value = 180;
        	break;
        case R.id.food5:
        	value = 300;
        	break;
        case R.id.food6:
        	value = 600;
        	break;
        case R.id.minplust: // +10분
        	value += 600;
        	break;
        case R.id.minplus: // +1분
        	value += 60;
        	break;
        case R.id.secplus: // +1초
        	value++;
        	break;
        case R.id.secplust: // +10초
        	value += 10;
        	break;
        case R.id.minminust: // -10분
        	// Each minus button subtracts only when value holds at least that much, so 45 with
        	// minus one minute stays 45 and the count never goes below zero.
        	if(value >= 600)
        		value -= 600;
        	break;
        case R.id.minminus: // -1분
        	if(value >= 60)
        		value -= 60;
        	break;
        case R.id.secminus: // -1초
        	if(value >= 1)
        		value--;
        	break;
        case R.id.secminust: // -10초
        	if(value >= 10)
        		value -= 10;
        	break;
        case R.id.runbtn: //start
        	if( !enable ) {
        		handler.sendEmptyMessage(0);
        		enable = true;
        	}
        	break;
        case R.id.stopbtn: //stop
        	handler.removeMessages(0);
        	enable = false;
        	break;
        case R.id.tbackbtn: // Exit
        	// The pending tick is dropped, so the count stops with the screen.
        	handler.removeMessages(0);
        	finish();
        	break;
        }
        // Every button, stop and exit included, ends by redrawing both labels from value.
        Display();
    }
}
