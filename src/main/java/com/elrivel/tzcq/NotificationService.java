/*
 * Background service that, on each start, may fetch one message over HTTP and post it as a
 * notification, then schedules its next wake-up. A fetch runs on a new thread only when
 * MainActivity is not the foreground activity and the GMT+8 hour is between 9 and 20. The thread
 * reads three comma-separated fields from the app file gameinfo.txt and sends them with last_id as
 * query parameters. It shows the reply if the reply's id differs from last_id. The static n_id and
 * last_id are shared between that thread and later starts. Every start ends by arming an alarm
 * that broadcasts to BackReceiver, either half an hour later or, outside the window, during the
 * next 9 o'clock hour.
 */
package com.elrivel.tzcq;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.kdhxmv.wwllsy.zhongy.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationService extends Service {
    static String TAG = "tianzi_NotificationService";
    /**
     * Id of the latest message from the server; it is set only when the reply is a JSON object.
     */
    static public int n_id = 0;
    /**
     * Id of the notification now shown, or 0 when there is none. It is sent to the server as the
     * last parameter, used to cancel the old notification, and reset to 0 whenever a start falls
     * outside the notify window.
     */
    static public int last_id = 0;
    /**
     * Set by code outside this class and used to check the running task and build notifications;
     * while it is null, isMainActivityIsRunning reports running, so no fetch starts.
     */
    public static Context context;

    /**
     * Returns true for hours 9 through 20 inclusive in GMT+8, so notifications may go out from
     * 09:00 up to 20:59; for example, 20:45 gives true and 21:00 gives false.
     */
    private static boolean IsCanNotifyTime()    {
        boolean can_notify=true;
        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int  hour =rightNow.get(Calendar.HOUR_OF_DAY);
        if(hour>=9 && hour<=20)   {
            can_notify=true;
        } else {
            can_notify=false;
        }
        return can_notify;
    }
    //读取网页内容
    private static String getStringFromInputStream(InputStream is){
        // Reads the stream to its end in 1 KB chunks and decodes it with the platform default
        // charset; any failure gives an empty string, which the caller treats as no message.
        String result = "";
        try{
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer =new byte[1024];
            int len;
            while((len = is.read(buffer))!=-1){
                os.write(buffer,0,len);
            }
            is.close();
            result = os.toString();
            os.close();
        }catch(Exception e){
            result="";
        }
        return result;
    }

    /**
     * Reports whether MainActivity is the top activity of the first running task. A null context,
     * or an exception thrown before the check finishes, both count as running, which blocks the
     * fetch.
     */
    protected static boolean isMainActivityIsRunning(Context context){
        boolean isRunning = true;
        if(context == null)
            return isRunning;
        try {
            ActivityManager activityManager = (ActivityManager) (context.getSystemService(ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            if(tasksInfo.size() > 0) {
                if(MainActivity.ClassName.equals(tasksInfo.get(0).topActivity.getClassName()))
                    return true;
            }
            isRunning = false;
        }catch (Exception e){

        }
        return isRunning;
    }


	public NotificationService() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skips the fetch while the game is in front or the hour is outside the notify window; the
        // alarm below is armed in every case.
        if(!isMainActivityIsRunning(NotificationService.context) && IsCanNotifyTime()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String aid="", aid_s="", lang="";
                    FileInputStream in = null;
                    try {
                        in = openFileInput("gameinfo.txt");
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        os.close();
                        in.close();
                        String ainfo = os.toString();
                        if (!ainfo.isEmpty()) {
                            // The three fields are sent as empty strings if the file is missing,
                            // unreadable or has fewer than three fields; any fields after the
                            // third are ignored.
                            String[] res = ainfo.split(",");
                            if (res.length >= 3) {
                                aid = res[0];
                                aid_s = res[1];
                                lang = res[2];
                            }
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {

                    }
                    HttpURLConnection connection = null;
                    try{
                        // aid and aid_s are joined with no separator into one aid parameter.
                        String url = "http://www.game-notify.example/website/notify/notify.php?aid=" + aid + "" + aid_s + "&language=" + lang + "&last=" + last_id;
                        Log.i(TAG, "url:" + url);
                        URL realUrl = new URL(url);
                        connection =(HttpURLConnection) realUrl.openConnection();
                        connection.setRequestMethod("GET");
                        // Only the read timeout is set, so connecting uses the connection's
                        // default timeout.
                        connection.setReadTimeout(5000);
                        String response = "";
                        int responseCode = connection.getResponseCode();
                        if(responseCode == HttpURLConnection.HTTP_OK){
                            InputStream in1 = connection.getInputStream();
                            //将流转化成字符串
                            response = getStringFromInputStream(in1);
                            Log.i(TAG, "response:" + response);
                            // A JSON reply gives the text from msg and a numeric id, and a bad id
                            // throws into the catch below, so nothing is shown. Any other body is
                            // used as the text itself and leaves n_id unchanged, so it shows only
                            // if n_id already differs from last_id.
                            if(response.startsWith("{")) {
                                JSONObject object = (JSONObject) new JSONTokener(response).nextValue();
                                response = object.getString("msg");
                                n_id = Integer.parseInt(object.getString(""));
                            }
                        }else{
                            Log.i(TAG, "GetResponse: error:" + responseCode);
                        }
                        // A non-200 reply leaves response empty, so nothing is shown. Example:
                        // with last_id 5 and reply id 7, notification 5 is cancelled, 7 is posted
                        // and 7 is stored; a repeat of id 7 then posts nothing.
                        if ((n_id != last_id)  && !response.isEmpty()) {
                            Notification.Builder builder = new Notification.Builder(NotificationService.context);
                            builder.setSmallIcon(R.drawable.ic_notification);
                            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                            builder.setWhen(System.currentTimeMillis());
                            builder.setTicker(response);
                            builder.setContentText(response);
                            builder.setContentTitle(NotificationService.context.getText(R.string.app_name));
                            builder.setAutoCancel(true);
                            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            // The game's launch intent; with CLEAR_TOP and SINGLE_TOP, tapping the
                            // notification reuses an existing activity instance instead of
                            // stacking a new one.
                            Intent notificationIntent = NotificationService.context.getPackageManager().getLaunchIntentForPackage(MainActivity.PackageName);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification
                            // share one PendingIntent, which is updated in place.
                            PendingIntent pi = PendingIntent.getActivity(NotificationService.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Removes the previous notification so only one message is visible; 0
                            // means nothing has been posted since the last reset.
                            if (last_id != 0) {
                                nm.cancel(last_id);
                            }
                            builder.setContentIntent(pi);
                            nm.notify(n_id, builder.build());
                            last_id = n_id;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(connection!=null){
                        connection.disconnect();
                    }
                }
            });
            thread.start();
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Inside the notify window, polls are half an hour apart.
        long delay = AlarmManager.INTERVAL_HALF_HOUR;
        if(!IsCanNotifyTime())   {
            long oneHour= AlarmManager.INTERVAL_HOUR;//一小时
            Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            int  hour =rightNow.get(Calendar.HOUR_OF_DAY);
            // Outside the window, the next alarm moves to the 9 o'clock hour. At 22:10 the delay
            // is 24-22+9 = 11 hours, so the alarm fires at 09:10; at 03:10 it is 9-3 = 6 hours,
            // also 09:10.
            if(hour>20)  {
                delay=oneHour*(24-hour+9);
            } else if (hour<9) {
                delay=oneHour*(9-hour);
            }
            // Clearing last_id lets the first message of the next window show even if it repeats
            // the last id, and that message then does not cancel the older notification.
            last_id=0;
        }

        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device when the alarm
        // fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay ,
                PendingIntent.getBroadcast(this, 0, new Intent(this, BackReceiver.class), 0));
        return super.onStartCommand(intent, flags, startId);
    }
}
