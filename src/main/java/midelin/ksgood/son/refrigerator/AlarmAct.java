/*
 * Schedules or cancels a one-shot wake-up alarm that opens VibAct. The expiry shown comes from
 * ProInfo. The alarm's request code is the first column of the last food row plus one. mCalendar
 * follows both pickers, so the start button fires at the picked date and time. Start sets
 * ProInfo's alarm flag and cancel clears it; AddRefrigeratorAct reads that flag.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import midelin.ksgood.son.R;
import midelin.ksgood.son.refrigerator.db.ProductDBHelper;

import java.util.GregorianCalendar;

public class AlarmAct extends Activity implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private AlarmManager mManager;
    private GregorianCalendar mCalendar;
    private DatePicker mDate;
    private TimePicker mTime;
    TextView ytv,mtv;
    /**
     * Request code of the PendingIntent; cancelling matches only an alarm made with the same code.
     */
    static int alinc;
    ProductDBHelper pHelper;
    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res=getResources();
        mManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mCalendar = new GregorianCalendar();

        setContentView(R.layout.alarm_service);

        ytv=(TextView)findViewById(R.id.yeartv);
        mtv=(TextView)findViewById(R.id.monthtv);

        ytv.setText(ProInfo.getEyear()+res.getString(R.string.dot));
        mtv.setText(ProInfo.getEmonth()+res.getString(R.string.dot)+ProInfo.getEday()+res.getString(R.string.dot));

        pHelper=new ProductDBHelper(this);
        SQLiteDatabase db2=pHelper.getReadableDatabase();
        // If the last row's first column holds 7, alinc becomes 8. An empty table gives 0.
        Cursor cursor2=db2.rawQuery("SELECT * FROM food",null);
        startManagingCursor(cursor2);

        if(cursor2.getCount()!=0){
            cursor2.moveToLast();
            alinc=Integer.parseInt(cursor2.getString(0))+1;
        }
        else{
            alinc=0;
        }
        stopManagingCursor(cursor2);
        cursor2.close();
        pHelper.close();
        db2.close();

        Button startBtn = (Button)this.findViewById(R.id.start_alarm);
        startBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                setAlarm();
                // The flag makes AddRefrigeratorAct's cancel button save to the box table instead
                // of leaving.
                ProInfo.setCheckal(true);
                finish();
            }
        });

        Button endBtn = (Button)this.findViewById(R.id.cancle_alarm);
        endBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                ProInfo.setCheckal(false);
                resetAlarm();
                finish();
            }
        });

        mDate = (DatePicker)findViewById(R.id.datepicker);
        // If neither picker changes, mCalendar keeps the moment the screen opened, seconds
        // included.
        mDate.init(mCalendar.get(GregorianCalendar.YEAR),mCalendar.get(GregorianCalendar.MONTH),mCalendar.get(GregorianCalendar.DAY_OF_MONTH), this);
        mTime = (TimePicker)findViewById(R.id.timepicker);
        mTime.setCurrentHour(mCalendar.get(GregorianCalendar.HOUR_OF_DAY));
        mTime.setCurrentMinute(mCalendar.get(GregorianCalendar.MINUTE));
        mTime.setOnTimeChangedListener(this);
    }
    public void setAlarm() {
        // RTC_WAKEUP fires at wall-clock time and wakes the device; the alarm fires once.
        mManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent());
    }
    public void resetAlarm() {
        mManager.cancel(pendingIntent());
    }
    private PendingIntent pendingIntent() {
        Intent intent = new Intent(getApplicationContext(), VibAct.class);
        // The intent and request code must match setAlarm's for cancel to find the alarm.
        return PendingIntent.getActivity(this, alinc, intent, 0);
    }
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // A new date is joined with the time picker's current hour and minute; seconds are left as
        // they were.
        mCalendar.set(year, monthOfYear, dayOfMonth, mTime.getCurrentHour(), mTime.getCurrentMinute());

    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        mCalendar.set(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth(), hourOfDay, minute);

    }
    public boolean onKeyDown(int keyCode,KeyEvent event){
        res=getResources();
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                Toast.makeText(this,res.getString(R.string.AddAct_Toast_act03),Toast.LENGTH_SHORT).show();
                break;
        }
        // Back only shows the toast: without super the key is not tracked, so the screen stays.
        return false;
    }
}
