/*
 * Foreground service that counts steps from the accelerometer and keeps today's steps, distance
 * and calories. Sensor events go to stepDetector, which has stepCounter, distanceCalculator and
 * calorieCalculator registered as its listeners; their listeners here copy each total into the
 * public fields, tell serviceListener and send a broadcast. Step changes also save the record to
 * preferences, refresh the notification and may upload, while a time-tick receiver uploads and
 * zeroes the totals when the day changes. onCreate restores a same-day saved record, and onDestroy
 * uploads and saves the final totals.
 */
package com.privavo.cloud.ui.sport;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.PedometerRecord;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.SportRequest;
import com.privavo.cloud.util.AppUtils;
import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;

import org.joda.time.DateTime;

/**
 * 监控计步器信息
 */
public class StepService extends Service {
  static final String TAG = StepService.class.getSimpleName();

  private final IBinder binder = new StepServiceBinder(this);
  private SensorManager sensorManager;
  private Sensor stepSensor;
  private StepCounter stepDetector;                //计步器
  private StepCountNotifier stepCounter;           //计步器监听器
  private DistanceCalculator distanceCalculator;   //距离计算器
  private CalorieCalculator calorieCalculator;      //卡路里计算器
  /**
   * The public count fields are written only by the listeners below and read by saveRecord, the
   * uploads and the notification.
   */
  public int stepCount;                            //计步器读出的步数
  public float distance;                           //行走的距离
  public int calories;                             //消耗的卡路里
  DateTime startTime;                              //开始的时间
  private DateTime lastUpdateTime;                 //上次上传时间
  private Notification notification;
  private CharSequence notificationText;
  private Intent notifyIntent;
  private PendingIntent pendingIntent;
  private NotificationManager notificationManager;
  private PowerManager.WakeLock wakeLock;
  SportDataListener serviceListener;               //接口

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtil.debug(TAG, "onCreate:" + this.hashCode());
    // initNotification must run before buildNotification, which uses its text and pending intent.
    initNotification();
    acquireWakeLock();
    //应用在前台，提高优先级，让进程不容易被系统杀死
    startForeground(1, buildNotification());
    // acquireWakeLock does nothing while a lock is held, so this second call has no effect.
    acquireWakeLock();
    startTime = DateTime.now();
    // Starting 15 minutes back lets the first step after start pass the 10-minute upload check at
    // once.
    lastUpdateTime = DateTime.now().minusMinutes(15);  //当前时间，减去15分钟
    initSensor();
    stepCounter = new StepCountNotifier();
    distanceCalculator = new DistanceCalculator();
    calorieCalculator = new CalorieCalculator();
    // 注册步数，距离，卡路里监听器
    registerListeners();
    // Restoring after the listeners are attached lets the restored totals reach the public fields,
    // the broadcasts and the saved record.
    restoreRecord();
    // ACTION_TIME_TICK is delivered once a minute and only to receivers registered in code like
    // this one.
    registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    ToastUtils.showShortToast("计步器启动");

  }

  /** 初始化通知 */
  private void initNotification() {
    notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    notificationText = "今天你跟我一起走了";
    notifyIntent = new Intent();
    notifyIntent.setAction("com.privavo.cloud.ui.sport.SportMainActivity");
    pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
  }

  private void restoreRecord() {
    refreshUserWeight();
    PedometerRecord pedometerRecord = PreferenceHelper.getInstance().getPedometerRecord();
    //如果强制终止，首先看上次是否保存的有数据。有的话就还原出来。
    if (pedometerRecord == null) {
      resetCounters();
    } else if(DateTimeUtils.isSameDay(startTime, new DateTime(pedometerRecord.getDate()))) { //如果是同一天，就继续上次的步数
      distanceCalculator.setDistance(pedometerRecord.getDistance());
      calorieCalculator.setCalories(pedometerRecord.getCalories());
      // The step count goes last: its listener saves and may upload the record with the totals.
      stepCounter.setStepCount(pedometerRecord.getSteps());
      LogUtil.debug("testOriginValue", "step:" + pedometerRecord.getSteps() + " calories:" + pedometerRecord.getCalories()+ " distance:" + pedometerRecord.getDistance());
    } else { //如果不是同一天，就重新计算步数
      resetCounters();
      // The zeroed record is saved with today's start time, so a later restart counts it as the
      // same day.
      PreferenceHelper.getInstance().savePedometerRecord(0, 0, 0, this.startTime);
    }
  }

  public void refreshUserWeight() {
    if (SessionManager.getInstance().getUser() != null) {
      User user = SessionManager.getInstance().getUser();
      // setWeight ignores non-positive weights, keeping the 60 default.
      calorieCalculator.setWeight(user.getWeight());
    }
  }

  private void registerListeners() {
    stepCounter.addListener(stepListener);
    // Each calculator gets its service listener before it is registered with stepDetector, so the
    // first step it receives is already reported.
    stepDetector.addListener(stepCounter);
    distanceCalculator.addDistanceListener(distanceListener);
    stepDetector.addListener(distanceCalculator);
    calorieCalculator.addCalorieListener(calorieListener);
    stepDetector.addListener(calorieCalculator);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LogUtil.debug(TAG, "onStartCommand");
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The upload that follows uses the fields as they stand and passes no callback, so its result
    // is not observed here.
    LogUtil.debug(TAG, "onDestroy");
    //关闭时上传数据
    SportRequest.updatePedometerRecord(stepCount, calories, startTime, null);
    unregisterSensor();
    stopForeground(true);
    // The record is saved locally as well, so a restart on the same day can resume from it.
    saveRecord();
    releaseWakeLock();
    unregisterReceiver(timeTickReceiver);
    Toast.makeText(this, "计步器停止", Toast.LENGTH_SHORT).show();
  }

  private void initSensor() {
    // The accelerometer is sampled at SENSOR_DELAY_GAME, and this same stepDetector instance is
    // what unregisterSensor later removes.
    stepDetector = new StepCounter();
    // 获取传感器管理器
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    // 获得加速度传感器
    stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // 注册监听器
    sensorManager.registerListener(stepDetector, stepSensor, sensorManager.SENSOR_DELAY_GAME);
  }

  private void unregisterSensor() {
    sensorManager.unregisterListener(stepDetector);
  }

  @Override
  public IBinder onBind(Intent intent) {
    LogUtil.debug(TAG, "onBind");
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    LogUtil.debug(TAG, "onUnbind");
    // Saving on unbind keeps the stored record current when the last client leaves.
    saveRecord();
    return super.onUnbind(intent);
  }

  //步数监听
  private StepCountListener stepListener = new StepCountListener() {
    @Override
    public void onStepCountChanged(int stepCount) {
      StepService.this.stepCount = stepCount;
      notifyStepChange();
    }

    private void notifyStepChange() {
      if (serviceListener != null) {
        serviceListener.onStepsChanged(stepCount);
      }
      Intent stepIntent = new Intent();
      // Receivers must use this action and the "extra_data" key; the value is an int step total.
      stepIntent.setAction("action_detector_of_step");
      stepIntent.putExtra("extra_data", stepCount);
      sendBroadcast(stepIntent);

      //通知栏内容更新
      saveRecord();
      // Together with the saveRecord above, each step change writes preferences, refreshes the
      // notification and checks the upload conditions.
      updateNotification();
      periodicUpdate();
    }
  };


  //卡路里监听
  private CalorieListener calorieListener = new CalorieListener() {
    @Override
    public void onCaloriesChanged(int calories) {
      StepService.this.calories = calories;
      notifyCalorieChange();
    }

    private void notifyCalorieChange() {
      if (serviceListener != null) {
        serviceListener.onCaloriesChanged(calories);
      }
      Intent calorIntent = new Intent();
      calorIntent.setAction("action_detector_of_calori");
      // Calories are sent as an int under the shared "extra_data" key with their own action.
      calorIntent.putExtra("extra_data", calories);
      sendBroadcast(calorIntent);
    }
  };

  //距离变化监听
  private DistanceListener distanceListener = new DistanceListener() {
    @Override
    public void onDistanceChanged(float distance) {
      StepService.this.distance = distance;
      notifyDistanceChange();
    }

    private void notifyDistanceChange() {
      if (serviceListener != null) {
        serviceListener.onDistanceChanged(distance);
      }
      Intent calorIntent = new Intent();
      calorIntent.setAction("action_detector_of_distance");
      // Distance goes out as a float, so receivers must read it with getFloatExtra.
      calorIntent.putExtra("extra_data", distance);
      sendBroadcast(calorIntent);
    }
  };

  //时间监听广播
  private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (Intent.ACTION_TIME_TICK.equals(action)) {
        if (!DateTimeUtils.isSameDay(startTime, DateTime.now())) {
          LogUtil.debug(TAG, "new day");
          // The finished day is uploaded with the old startTime before the counters are zeroed and
          // startTime moves to now.
          SportRequest.updatePedometerRecord(stepCount, calories, startTime, null);
          resetCounters();
          startTime = DateTime.now();
        }
      }

    }
  };


  public void resetCounters() {
    // Each setter notifies its listener, so the zeros also reach the fields, broadcasts and
    // notification.
    stepCounter.setStepCount(0);
    distanceCalculator.setDistance(0);
    calorieCalculator.setCalories(0);
  }



  /**
   * Needs at least 10 minutes since the last upload, AppUtils.isScreenOn() and a positive count;
   * only step changes call this, so idle periods upload nothing.
   */
  final void periodicUpdate() {
    //每10分钟更新到服务器上
    if((DateTimeUtils.minutesBetween(lastUpdateTime, DateTime.now())>=10) && AppUtils.isScreenOn() && stepCount>0) {
      LogUtil.debug(TAG, "update record");
      SportRequest.updatePedometerRecord(stepCount, calories, startTime, null);
      // The 10-minute window restarts only after an actual upload.
      lastUpdateTime = DateTime.now();
    }
  }

  final void updateNotification() {
    // Reuses the notification built in onCreate and posts it under id 1, the foreground id, so the
    // ongoing notification is replaced in place.
    notification.setLatestEventInfo(this, notificationText,
            StringUtils.getFormattedString(R.string.notification_steps_today_label, stepCount), pendingIntent);
    notificationManager.notify(1, notification);
  }

  //记录保存在本地
  public void saveRecord() {
    PreferenceHelper.getInstance().savePedometerRecord(stepCount, calories, distance, startTime);
  }

  private Notification buildNotification() {
    int icon = R.drawable.icon_notif_stats_step_alert;
    notification = new Notification(icon, null, System.currentTimeMillis());
    // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from dismissing it.
    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
    notification.setLatestEventInfo(this, notificationText,
            StringUtils.getFormattedString(R.string.notification_steps_today_label, 0), pendingIntent);
    return notification;
  }

  private void acquireWakeLock() {
    if(wakeLock==null) {
      PowerManager powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
      // A partial wake lock keeps the CPU running while the screen is off.
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      wakeLock.acquire();
      LogUtil.debug(TAG, "acquire wakeLock");
    }
  }

  private void releaseWakeLock() {
    if(wakeLock!=null) {
      wakeLock.release();
      // Clearing the field lets a later acquireWakeLock create a new lock.
      wakeLock = null;
      LogUtil.debug(TAG, "release wakeLock");
    }
  }

}
