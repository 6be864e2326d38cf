/*
 * Application singleton that, at process start, sets up crash handling, the chat library, the
 * command-message service, connectivity monitoring, dhroid settings and bindings, the DAOs,
 * Fresco, a DAO session and the image loader. onCreate reads URL_DOMAIN and EASEMOB_APPKEY from
 * manifest meta-data before ChatManager is initialised, then calls initialize. The static
 * networkConnected flag is written by the connectivity receiver and read by callIfOnline to answer
 * callbacks with an error when offline. Chat connection events are turned into broadcast intents,
 * and a conflict disconnect logs out of chat and sets the conflict flag.
 */
package com.privavo.cloud;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.im.ChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.privavo.cloud.database.DoctorHandler;
import com.privavo.cloud.database.RecordHandler;
import com.privavo.cloud.database.UtilHandler;
import com.privavo.cloud.db.DoctorDao;
import com.privavo.cloud.db.GlucoseRecordManager;
import com.privavo.cloud.db.RecordDao;
import com.privavo.cloud.db.TargetDao;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.MainActivity;
import com.privavo.cloud.ui.sport.StepService;
import com.privavo.cloud.ui.sport.StepServiceBinder;
import com.privavo.cloud.ui.tools.HealthKnowledgeDetailActivity;
import com.privavo.cloud.ui.tools.glucose.MeasureGlucoseActivity;
import com.privavo.cloud.util.DialogBinding;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.dao.DaoMaster;
import com.valvidor.tangguoyun.dao.DaoSession;
import com.valvidor.tangguoyun.dao.upgrade.MyOpenHelper;

import java.util.Map;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.Dhroid;
import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.Ioc;

import org.joda.time.DateTime;

public final class CloudApplication extends Application {

    public String tag = CloudApplication.class.getSimpleName();
    public static String easemobAppKey;
    /**
     * Filled from manifest meta-data in onCreate; stays empty if the package lookup throws.
     */
    public static String urlDomain = "";
    /**
     * Starts false and changes only in updateNetworkState, so callIfOnline reports offline until
     * that has run.
     */
    public static boolean networkConnected = false;

    public Handler handler;

    SessionManager dataManager;
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static CloudApplication instance;
    /**
     * Set when the chat connection drops with a conflict error and cleared only through
     * setConflict.
     */
    boolean conflict;
    private boolean sessionFlag;

    private DaoSession daoSession;


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.enabled = false;
        // Assigned before the other setup calls so code they run can already reach getInstance.
        instance = this;
        CrashHandler.getInstance().init(getApplicationContext());
        //urlDomain等于AndroidManifest.xml中的meta-data
        try {
            // A NameNotFoundException is only printed, leaving urlDomain empty and easemobAppKey
            // null for the steps below.
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String url_domain = appInfo.metaData.getString("URL_DOMAIN");
            urlDomain = url_domain;
            easemobAppKey = appInfo.metaData.getString("EASEMOB_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // ChatManager takes urlDomain, so it must be initialised after the meta-data read.
        ChatManager.getInstance().init(getApplicationContext(), urlDomain);
        ChatManager.getInstance().registerClass(2, MeasureGlucoseActivity.class);
        ChatManager.getInstance().registerClass(0, HealthKnowledgeDetailActivity.class);
        // Starts CmdMsgService, which listens for chat command messages and raises notifications
        // for them.
        startService(new Intent(this, CmdMsgService.class));
        registerConnectionListener();
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Every connectivity change reruns updateNetworkState to refresh the static
        // networkConnected flag.
        registerReceiver(connectionReceiver, connectionFilter);

        LogUtil.log(tag, "application onCreate:" + hashCode());
        MobclickAgent.setSessionContinueMillis(1);
        this.initialize();
    }

    /**
     * Called from onCreate; the dhroid Const values are assigned before Dhroid.init is called,
     * then implementations are bound and the DAOs, image libraries and database are set up.
     */
    public void initialize() {
        LogUtil.log(tag, "application init");
        handler = new Handler();
        dataManager = SessionManager.getInstance();

        Const.netadapter_page_no = "p";
        Const.netadapter_step = "step";
        Const.response_data = "data";
        Const.netadapter_step_default = 7;
        Const.netadapter_json_timeline = "pubdate";
        Const.DATABASE_VERSION = 20;
        Const.net_pool_size = 30;
        Const.net_error_try = true;
        Dhroid.init(this);
        // Registers DialogBinding for IDialog and ValueFormatter for ValueFix, each with singleton
        // scope.
        Ioc.bind(DialogBinding.class).to(IDialog.class)
                .scope(Instance.InstanceScope.SCOPE_SINGLETON);

        Ioc.bind(com.privavo.cloud.util.ValueFormatter.class).to(ValueFix.class)
                .scope(Instance.InstanceScope.SCOPE_SINGLETON);
        // Each DAO and handler receives the application context rather than this instance.
        TargetDao.init(getApplicationContext());
        RecordDao.init(getApplicationContext());
        DoctorDao.init(getApplicationContext());
        DoctorHandler.init(getApplicationContext());
        RecordHandler.init(getApplicationContext());
        UtilHandler.init(getApplicationContext());
        Fresco.initialize(this);
        initDatabase();
        initImageLoader();
    }

    /**
     * Maps chat connection events to broadcasts: connect and reconnect both send
     * ACTION_LOGIN_EMCHAT_SUCCESS, a conflict disconnect sends ACTION_EMCHAT_CONFLICT and any
     * other disconnect sends ACTION_EMCHAT_DISCONNECT.
     */
    private void registerConnectionListener() {
        EMChatManager.getInstance().addConnectionListener(new ConnectionListener() {

            @Override
            public void onConnected() {
                Intent intent = new Intent();
                intent.setAction("ACTION_LOGIN_EMCHAT_SUCCESS");
                sendBroadcast(intent);
            }

            @Override
            public void onDisConnected(String error) {
                // A null error takes the plain disconnect branch; only error text containing
                // "conflict" logs out of chat and sets conflict before broadcasting.
                if (error != null && error.contains("conflict")) {
                    ChatManager.getInstance().logout();
                    conflict = true;
                    Intent intent = new Intent();
                    intent.setAction("ACTION_EMCHAT_CONFLICT");
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_EMCHAT_DISCONNECT");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onReConnected() {
                Intent intent = new Intent();
                intent.setAction("ACTION_LOGIN_EMCHAT_SUCCESS");
                sendBroadcast(intent);
            }

            @Override
            public void onReConnecting() {
                // ChatManager is marked ready as soon as a connection or reconnection attempt
                // begins, not when it succeeds.
                ChatManager.ready = true;
            }

            @Override
            public void onConnecting(String s) {
                ChatManager.ready = true;
            }
        });
    }

    /**
     * Null until the binding connects and set back to null when the connection is lost, so callers
     * must check it before use.
     */
    public StepService stepService;

    private ServiceConnection stepServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The step record is saved before the reference is dropped.
            stepService.saveRecord();
            stepService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to be a StepServiceBinder.
            stepService = ((StepServiceBinder) service).getService();
        }
    };

    public void bindStepService() {
        Intent stepIntent = new Intent(this, StepService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(stepIntent, stepServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindStepService() {
        // unbindService throws if this connection is not currently bound, so each call must follow
        // a bindStepService.
        unbindService(stepServiceConnection);
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            updateNetworkState();
        }

    };

    /**
     * Queries HttpHandler for the current state and stores it in the static flag, logging the
     * result either way.
     */
    public void updateNetworkState() {
        if (!HttpHandler.isNetworkConnected(getApplicationContext())) {
            Log.i("connectionReceiver", "unconnect");
            networkConnected = false;
            logInfo("connectionReceiver", "网络断开！");
        } else {
            networkConnected = true;
            logInfo("connectionReceiver", "网络已连接！");
        }
    }

    /**
     * Makes no request itself: online it passes state, message and data to the callback unchanged;
     * offline it reports 500 with a network-unavailable message and null data, so
     * callIfOnline(200, "ok", map, cb) while offline calls cb with 500.
     */
    public static void callIfOnline(int state,
                                    String message,
                                    Map<String, Object> data,
                                    OnResult callback) {
        if (networkConnected) {
            callback.onResult(state, message, data);
        } else {
            callback.onResult(500, "当前网络不可用，请检查网络设置！", null);
        }
    }

    public void logInfo(String key, String value) {
        Log.i(key, value);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android runs onTerminate only in emulated processes, so on devices this unregister is
        // not reached.
        unregisterReceiver(connectionReceiver);
        logInfo("onTerminate", "onTerminate");
    }

    public static CloudApplication getInstance() {
        return instance;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public boolean isSessionActive() {
        return sessionFlag;
    }

    public void setSessionFlag(boolean sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    private void initDatabase() {
        // Opens or creates the "valvidor_patient" database through MyOpenHelper.
        MyOpenHelper helper = new MyOpenHelper(this, "valvidor_patient", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        // daoSession stays null until initialize reaches this call; getDaoSession returns it as
        // is.
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Flags MainActivity to refresh its team and chat lists, removes glucose records older than
     * six months before now, clears the session store, then logs out of chat.
     */
    public void logout() {
        MainActivity.needRefreshTeam = true;
        MainActivity.needRefreshChat = true;
        GlucoseRecordManager.deleteBefore(DateTime.now().minusMonths(6));
        SessionManager.getInstance().clear();
        ChatManager.getInstance().logout();
    }

    private void initImageLoader() {
        // Three loader threads at priority 3, a 5 MB (5,242,880 byte) memory cache and a 50 MB
        // disk cache capped at 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(CloudApplication.this)
                .threadPoolSize(3)
                .threadPriority(3)
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
