/*
 * Handles two background actions as JobIntentService work: WIDGET_RESCHEDULE sets the next hourly
 * widget alarm, and FETCH_ALL_MANGA saves the full catalogue JSON to all_manga_updated.json. Both
 * steps match those in MangaSpaceIntentService. The alarm uses the same WidgetReceiver action and
 * request code 1, so whichever service runs last replaces the other's pending alarm. Any other
 * action, or a null action, is ignored.
 */
package rk.com.mangaspace.services.intent_services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import rk.com.mangaspace.settings.widget_fragment.WidgetReceiver;
import rk.com.mangaspace.remote.AllMangaFetcher;

public class MangaSpaceJobIntentService extends JobIntentService {
    /**
     * Taken from getClass at runtime, so a subclass logs under its own name.
     */
    private final String logTag=getClass().getSimpleName();
    @Override
    protected void onHandleWork(Intent intent) {
        if(intent.getAction()!=null && intent.getAction().equals("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE")){
            Date date = new Date();
            Calendar currentTime = GregorianCalendar.getInstance();
            currentTime.setTime(date);
            Calendar alarmTime=Calendar.getInstance();
            // At 23:xx the alarm rolls over to hour 0 of the next day; otherwise it goes to the
            // next hour of today.
            if(currentTime.get(Calendar.HOUR_OF_DAY)==23){
                alarmTime.set(Calendar.HOUR_OF_DAY,0);
                alarmTime.add(Calendar.DATE,1);
            }else {
                alarmTime.set(Calendar.HOUR_OF_DAY,currentTime.get(Calendar.HOUR_OF_DAY)+1);
            }
            Random random=new Random();
            // Random minute from 0 to 10 and second from 0 to 44. For example, at 09:15 with
            // random values 7 and 30, the alarm fires at 10:07:45 once the 15 extra seconds are
            // added.
            int minute=random.nextInt(11);
            int second=random.nextInt(45);
            alarmTime.set(Calendar.MINUTE,minute);
            alarmTime.set(Calendar.SECOND,second);


            Intent rescheduleIntent=new Intent(getApplicationContext(), WidgetReceiver.class);
            rescheduleIntent.setAction("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE");
            // Request code 1 with the same target and action gives an equal PendingIntent, so the
            // new alarm replaces any earlier one.
            PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(),1,rescheduleIntent,0);
            AlarmManager alarmManager=(AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);

            if (alarmManager != null) {

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                    // setExact is used from KitKat on because set may be delayed from that version
                    // onward.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis()+10 * 1000+5 * 1000,pendingIntent);
                }else{
                    alarmManager.set(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis()+10 * 1000+5 * 1000,pendingIntent);
                }



            }
            Log.i(logTag,"widget Reschedule to next hour, minute:"+minute+", second:"+second);
        }else if(intent.getAction()!=null && intent.getAction().equals("rk.com.mangaspace.services.intent_services.action.FETCH_ALL_MANGA")){
            String jsonString = AllMangaFetcher.fetchAllCategories(getApplicationContext());
            // A failed fetch returns here and leaves the previously saved file untouched.
            if(jsonString==null){
                return;
            }

            FileOutputStream fileOutputStream=null;
            try {
                // MODE_PRIVATE overwrites the file and keeps it readable only by this app.
                fileOutputStream=openFileOutput("all_manga_updated.json",MODE_PRIVATE);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i(logTag,"can't open updated json file");
            }
            try {
                if(fileOutputStream!=null) {
                    fileOutputStream.write(jsonString.getBytes());
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                Log.i(logTag,"all_manga_updated.json updated");
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(logTag,"all_manga_updated.json update failed");
                // a failed write skipped the close above
                try {
                    // The stream cannot be null here, because only the guarded write and close
                    // throw IOException.
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }

            }



    }
}
