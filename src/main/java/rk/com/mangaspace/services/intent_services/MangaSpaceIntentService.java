/*
 * Runs three background jobs, chosen by the intent action. It downloads selected chapters of a
 * manga into the cache for offline reading, saves the full manga catalogue JSON to private
 * storage, or schedules the next hourly widget alarm. A download scrapes each chapter's page count
 * and image URLs synchronously, then hands the images to PRDownloader, whose callbacks count
 * finished pages and chapters in shared one-element arrays. When the last chapter finishes, the
 * manga is added to the offline manga table with a cover image loaded through Glide. Toasts are
 * posted to the main thread.
 */
package rk.com.mangaspace.services.intent_services;

import es.dmoral.toasty.Toasty;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import rk.com.mangaspace.R;
import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.database.offline_manga.OfflineMangaContract;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.settings.widget_fragment.WidgetReceiver;
import rk.com.mangaspace.scraper.LastPageFetcher;
import rk.com.mangaspace.scraper.PageImageFetcher;
import rk.com.mangaspace.scraper.StringUtils;
import rk.com.mangaspace.remote.AllMangaFetcher;

public class MangaSpaceIntentService extends IntentService {
    private static final String logTag=MangaSpaceIntentService.class.getSimpleName();

    /**
     * Public and static, so it is shared across the process. It is true from the start of a
     * download run until the last chapter finishes or a failure stops the run.
     */
    public static boolean isDownloading;

    public MangaSpaceIntentService() {
        super("MangaSpaceIntentService");
    }

    /**
     * Saves each chapter, in list order, under cacheDir/Offline Manga/<slug>/<chapter>. Progress
     * goes to notification 4, which is reused for every chapter and cancelled at the end or on
     * error. The loop stops at the first chapter whose page count cannot be fetched or whose page
     * URLs could not all be gathered. Chapters already handed to the downloader keep running in
     * their listeners.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadManga(final ArrayList<Integer> episodesToDownload, final MangaInfo mangaInfoObject) {
        // Inside the anonymous listener, this means the listener, so the service is captured here
        // for the toasts and the network checks.
        final Context context=this;

        Uri mangaUri= OfflineMangaContract.offlineMangaUri;
        Cursor cursor=getContentResolver().query(mangaUri,null,null,null,null);
        if(cursor!=null){
            // The +1 counts the manga about to be added. With 30 rows stored, rows is 31 and the
            // download is refused; with 29 stored, rows is 30 and it goes ahead. The count
            // includes this manga's own row if it is already stored.
            int rows=cursor.getCount()+1;
            // no more than 30 offline manga are kept
            if(30<rows){
                // onHandleIntent runs on a worker thread, so the toast is posted to the main
                // looper.
                Handler handler=new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toasty.info(context,getString(R.string.offline_manga_limit_30),Toast.LENGTH_SHORT,true).show();
                });

                cursor.close();
                return;
            }
            cursor.close();
        }
        isDownloading=true;

        // One-element arrays let the listener and lambdas change these values, because captured
        // locals must be effectively final. Once a listener sets this flag, the page loop stops
        // posting progress.
        final boolean[] downloadFailed={false};
        // mkdir creates a single level, which works because the cache directory itself already
        // exists.
        File offlineDirectory=new File(getCacheDir(),"Offline Manga");
        if(!offlineDirectory.exists()){
            offlineDirectory.mkdir();
        }
        // The manga folder uses the same slug that is passed to the scraper calls below.
        File mangaDirectory=new File(offlineDirectory, StringUtils.toSlug(mangaInfoObject.getName()));
        if(!mangaDirectory.exists()){
            mangaDirectory.mkdir();
        }

        // finished chapters, starting at one
        final int[] count = {1};
        // count reaches size+1 once every chapter has finished. For example, with chapters [3, 7,
        // 12] it goes 1, 2, 3, 4, and 4 triggers the completion steps.
        for(final int eachChapter:episodesToDownload){
            final File[] chapterFolder = new File[1];
            // Each chapter's folder is named by its number, for example .../12.
            chapterFolder[0] =new File(mangaDirectory,""+eachChapter);
            if(!chapterFolder[0].exists()){
                chapterFolder[0].mkdir();
            }



           final ArrayList<String> imageUrls=new ArrayList<>();
            // A result of -1 means the page count could not be fetched. That case goes to the
            // final else branch, which deletes this chapter's folder and stops the loop.
            final int lastPage= LastPageFetcher.fetchLastPage(StringUtils.toSlug(mangaInfoObject.getName()), Integer.toString(eachChapter));
            if(lastPage!=-1){


                Bitmap largeIcon=BitmapFactory.decodeResource(getResources(),R.drawable.transperent_logo_blue);
                int smallIcon;


               // Creating a channel that already exists is harmless, so repeating this for every
               // chapter is allowed.
               if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    NotificationChannel notificationChannel=new NotificationChannel("channel 4","Downloads", NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null,null);
                    NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    if(notificationManager!=null){
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }


                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    smallIcon= R.drawable.notification_white_icon_xml;
                }else{
                    smallIcon= R.drawable.transperent_logo_white;
                }




                // Marked ongoing and not auto-cancelled, so it stays while pages are fetched. With
                // chapters [3, 7, 12], chapter 7 shows "Chapter 7", a tab, then "2/3". If a
                // chapter number appears twice, indexOf gives its first position both times.
                final NotificationCompat.Builder notificationCompatBuilder=new NotificationCompat.Builder(getApplicationContext(),"channel 4")
                                .setContentTitle("Downloading")
                                .setSmallIcon(smallIcon)

                                .setAutoCancel(false)
                                .setOngoing(true)
                                .setContentText("Chapter "+eachChapter+"\t"+(episodesToDownload.indexOf(eachChapter)+1)+"/"+episodesToDownload.size());


                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            notificationCompatBuilder.setLargeIcon(largeIcon);
                        }

                         final NotificationManagerCompat notificationManagerCompat= NotificationManagerCompat.from(this);
                         // The bar's maximum is the page count, and it starts empty.
                         notificationCompatBuilder.setProgress(lastPage,0,false);
                         notificationManagerCompat.notify(4,notificationCompatBuilder.build());



                // One scraper request per page, with indexes from 0 to lastPage-1. Pages skipped
                // while offline add a null URL, which holds back the whole chapter below.
                for(int i=0;i<lastPage;i++){
                    // A new network check runs for every page. For example, with lastPage 20,
                    // fetching page index 5 online moves the bar to 6/20.
                    if(new NetworkChecker().isOnline(this)) {
                        String pageImageUrl=PageImageFetcher.fetchPageImageUrl(StringUtils.toSlug(mangaInfoObject.getName()),Integer.toString(eachChapter),i);
                        imageUrls.add(pageImageUrl);
                        notificationCompatBuilder.setProgress(lastPage,i+1,false);
                    }else {
                        imageUrls.add(null);
                    }

                    // Once a listener has set downloadFailed and cancelled notification 4,
                    // skipping this keeps it from being posted again.
                    if(!downloadFailed[0]){
                        notificationManagerCompat.notify(4,notificationCompatBuilder.build());
                    }

                }


                // "Saving" is shown only when the device is online and no failure has been
                // flagged.
                if(new NetworkChecker().isOnline(this)) {
                    if(!downloadFailed[0]) {
                        notificationCompatBuilder.setContentText("Saving Chapter " + eachChapter);
                        notificationManagerCompat.notify(4, notificationCompatBuilder.build());
                    }
                }




            // Queues the images only if every page URL was gathered; otherwise the else branch
            // below cancels the notice and stops the run.
            if(!imageUrls.contains(null)) {
                // Initialization runs once per chapter. The second call applies a config with the
                // downloader's database enabled.
                PRDownloader.initialize(getApplicationContext());

                PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build();
                PRDownloader.initialize(getApplicationContext(), config);


                // completed requests of this chapter
                final int[] fileCount={0};
                // set by a failed request: the chapter then gets no ok marker
                final boolean[] pageFailed={false};
                for (int i = 0; i < imageUrls.size(); i++) {
                    // pageIndex is copied into an effectively final local so onError can tell
                    // whether the failing request was the last page.
                    int pageIndex = i;
                    // The file name is the text after the last hyphen, so a URL ending in
                    // abc-05.jpg is saved as 05.jpg. A URL with no hyphen gives an index of -1+1 =
                    // 0, so the whole URL becomes the name.
                    String filename = imageUrls.get(i).substring(imageUrls.get(i).lastIndexOf("-") + 1);

                    // start queues the request and returns, so its callbacks arrive later,
                    // possibly after the loop has moved on to later chapters.
                    PRDownloader.download(imageUrls.get(i), chapterFolder[0].getPath(), filename).build().start(new com.downloader.OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {

                            // Counts completions, not page indexes. With 5 pages, the first four
                            // completions raise fileCount from 0 to 4, and the fifth sees 4 == 4
                            // and finishes the chapter. Each failure handled in onError's else
                            // branch uses up one of these slots.
                            if (!(fileCount[0] == imageUrls.size() - 1)) {
                                fileCount[0]++;
                            } else {
                                if (fileCount[0] == imageUrls.size() - 1) {
                                    try {
                                        // createNewFile leaves an empty marker file in the
                                        // finished chapter folder when none of its pages failed.
                                        if (!pageFailed[0]) {
                                            new File(chapterFolder[0].getPath(), "download_ok.bin").createNewFile();
                                        }
                                        count[0]++;
                                        // All chapters are done once count is one past the list
                                        // size, because count started at 1.
                                        if (count[0] == episodesToDownload.size() + 1) {

                                            notificationManagerCompat.cancel(4);


                                            Handler handler=new Handler(Looper.getMainLooper());
                                            handler.post(()->{
                                                Toasty.success(MangaSpaceIntentService.this,getString(R.string.downloaded_and_saved),Toast.LENGTH_SHORT,true).show();
                                            });




                                            // Scans the whole offline table and compares names
                                            // only, so a manga whose name is already stored is not
                                            // inserted again.
                                            Uri mangaUri= OfflineMangaContract.offlineMangaUri;
                                            Cursor cursor=getContentResolver().query(mangaUri,null,null,null,null);
                                            boolean exists = false;
                                            try{
                                                if(cursor!=null){
                                                    while (cursor.moveToNext()){
                                                        // getColumnIndex needs the offline_manga_name column
                                                        // to exist; if it is missing, getString fails.
                                                        if(cursor.getString(cursor.getColumnIndex("offline_manga_name")).equals(mangaInfoObject.getName())){
                                                            exists=true;
                                                            break;
                                                        }
                                                    }

                                                }

                                            } finally{
                                                // The finally block closes the cursor even if a name
                                                // comparison throws.
                                                if (cursor != null) {
                                                    cursor.close();
                                                }

                                            }

                                            if(exists){
                                                Log.i(logTag,mangaInfoObject.getName()+" already exists in offline manga table");
                                            }else {
                                                // Kept final so the Glide callback can add the cover
                                                // bytes before inserting.
                                                final ContentValues values=new ContentValues();
                                                values.put("offline_manga_name",mangaInfoObject.getName());
                                                values.put("offline_manga_author",mangaInfoObject.getAuthor());



                                                // The row is inserted only when the cover bitmap
                                                // arrives. If Glide fails to load it,
                                                // onResourceReady is never called and no row is
                                                // added.
                                                com.bumptech.glide.Glide.with(MangaSpaceIntentService.this).asBitmap().load(mangaInfoObject.getImageUrl()).into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                        ByteArrayOutputStream bos=new ByteArrayOutputStream();
                                                        // PNG is lossless, so the quality value of 0 has no
                                                        // effect here.
                                                        resource.compress(Bitmap.CompressFormat.PNG,0,bos);
                                                        byte[] bytes=bos.toByteArray();
                                                        values.put("offline_manga_image",bytes);
                                                        getContentResolver().insert(OfflineMangaContract.offlineMangaUri,values);
                                                        Log.i(logTag,mangaInfoObject.getName()+" added to offline manga table");
                                                    }
                                                });


                                            }



                                            // Cleared as soon as the Glide request starts, so the
                                            // table row can appear after this flag has already
                                            // turned false.
                                            isDownloading=false;
                                        }



                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e(logTag, "can not write ok file for manga:" + mangaInfoObject.getName());
                                    }


                                }
                            }


                        }

                        // Only a failure on the last queued page while offline deletes the
                        // chapter. Other failures raise fileCount. If that makes it equal to the
                        // page count, the chapter is finished as in the success path, without the
                        // ok marker.
                        @Override
                        public void onError(com.downloader.Error error) {
                              if(pageIndex==imageUrls.size()-1 && !new NetworkChecker().isOnline(context)){
                                  // With no folder, a failure on the last page changes nothing.
                                  if (!chapterFolder[0].isDirectory()) {
                                      return;
                                  }
                                  // Saved pages are deleted one by one because File.delete removes
                                  // a directory only when it is empty.
                                  String[] children = chapterFolder[0].list();
                                  for (int k = 0; k < children.length; k++) {
                                      new File(chapterFolder[0], children[k]).delete();
                                  }
                                  chapterFolder[0].delete();

                                  notificationManagerCompat.cancel(4);

                                  Handler handler=new Handler(Looper.getMainLooper());
                                  handler.post(()->{
                                      Toasty.error(context,getString(R.string.download_error),Toast.LENGTH_SHORT,true).show();
                                  });

                                  Log.i(logTag, "deleted directory " + chapterFolder[0].getAbsolutePath());

                                  // Setting this stops later progress updates in the page loop,
                                  // and the run counters stay where they were.
                                  downloadFailed[0]=true;
                                  isDownloading=false;
                              } else{
                                  fileCount[0]++;
                                  pageFailed[0]=true;
                                  // Example with 5 pages and the first page failing: onError sets
                                  // fileCount to 1, three completions raise it to 4, and the
                                  // fourth completion sees 4 == 4 and finishes the chapter. If
                                  // instead four pages complete first, fileCount is 4 and the
                                  // error raises it to 5, which equals the page count.
                                  if(!(fileCount[0]==imageUrls.size()))return;
                                          count[0]++;
                                          if (count[0] == episodesToDownload.size() + 1) {
                                              notificationManagerCompat.cancel(4);

                                              Handler handler=new Handler(Looper.getMainLooper());
                                              handler.post(()->{
                                                  Toasty.success(MangaSpaceIntentService.this,getString(R.string.downloaded_and_saved),Toast.LENGTH_SHORT,true).show();
                                              });
                                              isDownloading=false;
                                          }

                                      // The table is scanned each time a chapter finishes through
                                      // this path, but the else-if below inserts a row only when
                                      // the whole run is done.
                                      Uri mangaUri= OfflineMangaContract.offlineMangaUri;
                                      Cursor cursor=getContentResolver().query(mangaUri,null,null,null,null);
                                      boolean exists = false;
                                      try{
                                          if(cursor!=null){

                                              while (cursor.moveToNext()){
                                                  if(cursor.getString(cursor.getColumnIndex("offline_manga_name")).equals(mangaInfoObject.getName())){
                                                      exists=true;
                                                      break;
                                                  }
                                              }

                                          }

                                      } finally{
                                          if (cursor != null) {
                                              cursor.close();
                                          }

                                      }

                                      if(exists){
                                          Log.i(logTag,mangaInfoObject.getName()+" already exists in offline manga table");
                                      }else if(count[0]==episodesToDownload.size()+1){
                                          final ContentValues values=new ContentValues();
                                          values.put("offline_manga_name",mangaInfoObject.getName());
                                          values.put("offline_manga_author",mangaInfoObject.getAuthor());



                                          com.bumptech.glide.Glide.with(MangaSpaceIntentService.this).asBitmap().load(mangaInfoObject.getImageUrl()).into(new SimpleTarget<Bitmap>() {
                                              @Override
                                              public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                  ByteArrayOutputStream bos=new ByteArrayOutputStream();
                                                  resource.compress(Bitmap.CompressFormat.PNG,0,bos);
                                                  byte[] bytes=bos.toByteArray();
                                                  values.put("offline_manga_image",bytes);
                                                  getContentResolver().insert(OfflineMangaContract.offlineMangaUri,values);
                                                  Log.i(logTag,mangaInfoObject.getName()+" added to offline manga table");
                                              }
                                          });


                                      }


                              }

                        }


                    });


                }


             }else{
                // At least one page was skipped while offline, so none of this chapter's images
                // were queued.
                notificationManagerCompat.cancel(4);


                Handler handler=new Handler(Looper.getMainLooper());
                handler.post(()->{
                    Toasty.error(context,getString(R.string.download_error),Toast.LENGTH_SHORT,true).show();
                });


                // File.delete removes the folder only if it is empty; earlier chapters stay on
                // disk.
                chapterFolder[0].delete();
                isDownloading=false;
                Log.i(logTag,"deleted directory "+chapterFolder[0].getAbsolutePath());

                // break stops the remaining chapters, while chapters queued earlier still finish
                // in their own listeners.
                break;
            }


            }else {
                // The page count is unknown, so no notification was posted for this chapter, and
                // the only cleanup is the toast and removing the folder.
                Handler handler=new Handler(Looper.getMainLooper());
                handler.post(()->{
             Toasty.error(context,getString(R.string.download_error),Toast.LENGTH_SHORT,true).show();
                });

                chapterFolder[0].delete();
                isDownloading=false;
                Log.i(logTag,"deleted directory "+chapterFolder[0].getAbsolutePath());

                break;
            }
        }



    }


    /**
     * Fetches the catalogue JSON and overwrites all_manga_updated.json in app-private storage. A
     * null fetch result returns early and leaves the existing file unchanged.
     */
    private void saveAllMangaJson() {
        String jsonString = AllMangaFetcher.fetchAllCategories(getApplicationContext());
        if(jsonString==null){
            return;
        }

        FileOutputStream fileOutputStream=null;
        try {
            fileOutputStream=openFileOutput("all_manga_updated.json",MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(logTag,"can't open updated json file");
        }
        try {
            if(fileOutputStream!=null) {
                // getBytes uses the platform default charset, which on Android is UTF-8.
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
                // fileOutputStream cannot be null here, because only write and close throw
                // IOException, and both run only after their null checks.
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sets a broadcast alarm for WidgetReceiver at the next hour, with a random minute from 0 to
     * 10, a random second from 0 to 44, and 15 seconds added. For example, at 14:37 with random
     * values 4 and 20, the alarm fires at 15:04:35.
     */
    private void scheduleWidgetReschedule(){
        Date date = new Date();
        Calendar currentTime = GregorianCalendar.getInstance();
        currentTime.setTime(date);
        Calendar alarmTime=Calendar.getInstance();
        // At 23:xx the hour becomes 0 on the next day; at 23:50 with random values 2 and 10, the
        // alarm fires at 00:02:25 tomorrow.
        if(currentTime.get(Calendar.HOUR_OF_DAY)==23){
            alarmTime.set(Calendar.HOUR_OF_DAY,0);
            alarmTime.add(Calendar.DATE,1);
        }else {
            alarmTime.set(Calendar.HOUR_OF_DAY,currentTime.get(Calendar.HOUR_OF_DAY)+1);
        }
        Random random=new Random();
        // nextInt(n) returns a value from 0 to n-1, which spreads the alarms across the start of
        // the hour.
        int minute=random.nextInt(11);
        int second=random.nextInt(45);
        alarmTime.set(Calendar.MINUTE,minute);
        alarmTime.set(Calendar.SECOND,second);


        Intent intent=new Intent(getApplicationContext(), WidgetReceiver.class);
        intent.setAction("rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE");
        // The same request code, target and action give an equal PendingIntent, so this alarm
        // replaces any earlier one still pending.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(),1,intent,0);
        AlarmManager alarmManager=(AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {

            // From KitKat on, set may be delivered late, so setExact keeps the alarm at the
            // computed time.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis()+10 * 1000+5 * 1000,pendingIntent);
            }else{
                alarmManager.set(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis()+10 * 1000+5 * 1000,pendingIntent);
            }



        }
        Log.i(logTag,"widget Reschedule to next hour, minute:"+minute+", second:"+second);
    }



    /**
     * IntentService handles one intent at a time on a worker thread. Null intents, null actions
     * and unknown actions do nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "rk.com.mangaspace.services.intent_services.action.DOWNLOAD_MANGA":
                        // The extra must be present, and each entry must be a whole number, or
                        // parseInt throws.
                        final ArrayList<String> episodesToDownload = intent.getStringArrayListExtra("episodesToDownload");
                        final ArrayList<Integer> episodeList = new ArrayList<>();
                        for (int i = 0; i < episodesToDownload.size(); i++) {
                            episodeList.add(Integer.parseInt(episodesToDownload.get(i)));
                        }
                        // Sorting ascending makes chapters download and number in order; for
                        // example, "12", "3", "7" becomes 3, 7, 12.
                        Collections.sort(episodeList);
                        downloadManga(episodeList, (MangaInfo) intent.getParcelableExtra("mangaInfoObject"));
                        break;
                    case "rk.com.mangaspace.services.intent_services.action.FETCH_ALL_MANGA":
                        saveAllMangaJson();
                        break;
                    case "rk.com.mangaspace.services.intent_services.action.WIDGET_RESCHEDULE":
                        scheduleWidgetReschedule();
                        break;
                }
            }
        }
    }
}
