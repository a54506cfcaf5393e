/*
 * Runs a location-reporting loop for one order while the meter session is active. onCreate takes
 * the context, the elapsed-time TextView and the order id from MyApp, and takes the session start
 * time from the "spaceoftime" preferences, then starts a background thread. Each pass of that
 * thread posts a message to a Handler on the main thread, which sends the order id and the current
 * coordinates to the server through SyncServerSendRecvJson. The same Handler also answers a second
 * message kind by working out the time since the stored start and showing it as hours, minutes and
 * seconds. The loop ends when MyApp's meter flag turns true or when onDestroy interrupts it.
 */
package com.example.pinchuzudesign2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.example.pinchuzudesign2.httpmessage.Ondabiao;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ServiceDemo extends Service {

    Thread thread;
    int loopCounter = 0;
    String dayAddTime;
    int mYear;
    int mMonth;
    int mDay;
    int hour;
    int minute;
    int second;
    int count = 0;
    private boolean started = false;
    boolean flag = true;
    String spaceoftime;// 上报位置的间隔秒数
    Button endbtn1; // 表示结束打表按钮
    TextView spacetime1; // 表示显示时间间隔的textview
    Context context1; // 表示myapp的context;
    /**
     * This field is static, so every instance shares one order id, and each onCreate overwrites it
     * with MyApp's current value.
     */
    static String orderTId1; // 表示myapp里面的订单id;
    String objid1;
    String startDaBiaoTime; // 表示打表开始的时间
    public static Handler myhandler = null;
    private boolean threadDisable;

    /**
     * Returning null means clients cannot bind, so the service is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context, the TextView and the order id are read once. Later reassignments in MyApp
        // are not seen by this instance.
        context1 = MyApp.instant.getContext();
        spacetime1 = MyApp.instant.getSpacetime();
        orderTId1 = MyApp.instant.getOrderid();
        SharedPreferences preferences = getSharedPreferences("spaceoftime", MODE_PRIVATE);
        // The start time must be text in the form yyyy-MM-dd HH:mm:ss. The empty default makes
        // every elapsed-time update fail to parse, and that update is skipped.
        startDaBiaoTime = preferences.getString("currenttime", "");

        if (thread == null) {
            thread = new Thread(new myThread());
            thread.start();
        }
    }

    public class myThread implements Runnable {

        @Override
        public void run() {
            System.out.println(MyApp.instant.isDabiaoflag());
            // Runs until MyApp reports the meter flag as true or onDestroy interrupts the thread;
            // each pass posts a message with what 1, then waits.
            while (!MyApp.instant.isDabiaoflag() && !Thread.currentThread().isInterrupted()) {
                // Each pass needs a fresh Message, since a sent Message belongs to the queue until
                // it is handled.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                try {
                    // The interval is read again on every pass, so a new "time" value takes effect
                    // after the current sleep.
                    SharedPreferences preferensce = getSharedPreferences("spaceoftime", MODE_PRIVATE);
                    spaceoftime = preferensce.getString("time", "");
                    System.out.println(spaceoftime + "zhangwei  时间间隔是：");
                    // An empty value means 60 seconds. Otherwise the text is whole seconds, so
                    // "15" gives a 15000 ms sleep. Text that is not an integer throws
                    // NumberFormatException, which the catch does not handle, and the thread ends.
                    if (spaceoftime.equals("")) {
                        Thread.sleep(60 * 1000);
                    } else {
                        Thread.sleep(Integer.parseInt(spaceoftime) * 1000);
                    }

                } catch (InterruptedException e) {
                    // 1、捕获到异常之后，执行break或return
                    // 2、若没有break或return,则应该重新interrupt
                    Thread.currentThread().interrupt();
                }

            }
        }
    }

    /**
     * Posts a message with what 2 once a second so the handler can refresh the elapsed time. Its
     * loop checks only the meter flag.
     */
    public class TimeThread implements Runnable {

        @Override
        public void run() {
            System.out.println(MyApp.instant.isDabiaoflag());
            while (!MyApp.instant.isDabiaoflag()) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
                try {
                    Thread.sleep(1000);// 每秒刷新一次已运行时间
                } catch (InterruptedException e) {
                    // 1、捕获到异常之后，执行break或return
                    // 2、若没有break或return,则应该重新interrupt
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    long Zhour ;
    long Zminute ;
    long Zsecond;

    /**
     * Built with no Looper argument, this Handler binds to the thread that creates the service,
     * which for a Service is the main thread. handleMessage therefore runs where setText on the
     * TextView is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    System.out.println("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
                    // When there is no location yet, the pass sends nothing, and the next try
                    // comes after the next sleep.
                    if (MyApp.instant.getMyLocation() != null) {
                        System.out.println("经度：" + MyApp.instant.getMyLocation().getLatitude() + "-------纬度" + MyApp.instant
                                .getMyLocation().getLongitude());

                        // Keeps up to ten decimals and drops trailing zeros; 31.2300000000 becomes
                        // "31.23", with a decimal point whatever the device's language.
                        DecimalFormat df = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
                        String lat = df.format(MyApp.instant.getMyLocation().getLatitude());
                        String lng = df.format(MyApp.instant.getMyLocation().getLongitude());

                        Ondabiao dOndabiao = new Ondabiao(context1);
                        // Each report gets a new request object. The order id, both coordinates
                        // and posType 1 all go as string parameters.
                        SyncServerSendRecvJson sendRecvJson = new SyncServerSendRecvJson(HttpState.daBiaoDoing, dOndabiao, 6);
                        Map<String, String> map3 = new HashMap<String, String>();
                        map3.put("oid", orderTId1);
                        map3.put("latitude", lat);
                        map3.put("longitude", lng);
                        map3.put("posType", "1");
                        sendRecvJson.execute(map3);
                    }

                    break;
                case 2:
                    Calendar calendar = Calendar.getInstance();// 获取日历
                    mYear = calendar.get(Calendar.YEAR);// 返回年
                    mMonth = calendar.get(Calendar.MONTH);// 返回月份(从0至11)
                    mDay = calendar.get(Calendar.DAY_OF_MONTH);// 返回天数
                    hour = calendar.get(Calendar.HOUR_OF_DAY);// 返回小时
                    minute = calendar.get(Calendar.MINUTE);// 返回分钟
                    second = calendar.get(Calendar.SECOND);// 返回秒钟
                    // 将现在的时间拼成日期字符串
                    dayAddTime = mYear + "-" + (mMonth + 1) + "-" + mDay + " " + hour + ":" + minute + ":" + second;

                    // Parsing and formatting again pads each part to two digits, so hour 9, minute
                    // 7 and second 4 go in as 9:7:4 and come out as 09:07:04.
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
                    try {
                        Date date2 = formatter2.parse(dayAddTime);
                        dayAddTime = formatter2.format(date2);
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
                    try {
                        // Both times are parsed with the same pattern in the device's default time
                        // zone, so their difference in milliseconds is the elapsed time. If either
                        // one fails to parse, the display stays as it was.
                        Date date = format.parse(startDaBiaoTime);
                        long date1 = date.getTime();

                        Date date3 = format.parse(dayAddTime);
                        long date4 = date3.getTime();

                        long dayDisplay = date4 - date1;// 两者的间隔
                        System.out.println(dayDisplay + "时间间隔是多少秒");
                        DateZhuanHuan(dayDisplay);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds. For 3725000 ms, 3725000 / 3600000
     * gives 1 hour, 125000 / 60000 gives 2 minutes and 5000 / 1000 gives 5 seconds. Integer
     * division drops leftover milliseconds, and a start time later than now gives negative parts
     * such as -1, -2 and -5.
     */
    public void DateZhuanHuan(long dayDisplay) {

         Zhour = dayDisplay / (60 * 60 * 1000);
         Zminute = (dayDisplay - Zhour * 60 * 60 * 1000L) / (60 * 1000L);
         Zsecond = (dayDisplay - Zhour * 60 * 60 * 1000L - Zminute * 60* 1000L) / 1000L;

        if (Zsecond >= 60) {
            Zsecond = Zsecond % 60;
            Zminute = Zminute + Zsecond / 60;
        }
        if (Zminute >= 60) {
            Zminute = Zminute % 60;
            Zhour = Zhour + Zminute / 60;
        }

        String FZhour;
        String FZminute;
        String FZsecond;
        if (Zhour < 10)
            FZhour = "0" + String.valueOf(Zhour);
        else
            FZhour = String.valueOf(Zhour);
        if (Zminute < 10)
            FZminute = "0" + String.valueOf(Zminute);
        else
            FZminute = String.valueOf(Zminute);
        if (Zsecond < 10)
            FZsecond = "0" + String.valueOf(Zsecond);
        else
            FZsecond = String.valueOf(Zsecond);
        System.out.println("LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL");
        System.out.println("已运行：" + Zhour + "时" + Zminute + "分" + Zsecond + "秒");
        // The shown text uses the unpadded numbers, so 3725000 ms reads 已运行：1时2分5秒.
        spacetime1.setText("已运行：" + Zhour + "时" + Zminute + "分" + Zsecond + "秒");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the sleeping loop and ends it, even while the meter flag is unset.
        thread.interrupt();
        thread = null;
        System.out.println("service destoryed+复反反复复反反复复反反复复吩咐");
        threadDisable = true;
    }

}
