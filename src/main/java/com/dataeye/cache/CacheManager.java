/*
 * Holds the single in-memory device record and user session, and drives one upload cycle from
 * them. init must run first: it checks that an app ID and a channel ID are configured, sets the
 * storage paths and loads the stored device row. Calling getInstance before that builds an empty
 * fallback instance instead. upload queues an UploadTask on the database thread, and that task
 * does the rest. It records the current online session, buildUploadData copies device and session
 * fields into an UploadRecord, and fillUploadData attaches the stored rows, sends them through
 * doUpload and deletes exactly those rows, but only after a successful send.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.DCAgent;
import com.dataeye.DCMonitor;
import com.dataeye.model.DeviceRecord;
import com.dataeye.model.NoInfo;
import com.dataeye.model.OnlineRecord;
import com.dataeye.model.UploadRecord;
import com.dataeye.model.UserRecord;

import java.io.File;
import java.util.ArrayList;

public class CacheManager {
    public static int maxRetry = 3;
    public static int maxBatch = 5;
    /**
     * Set together with the two paths below by initPaths during init, and empty until then.
     */
    public static String cacheFilePath = "";
    public static String dataeyeDir = "";
    public static String dataFilePath = "";
    /**
     * Local clock seconds captured once at the end of a successful init, and zero before that.
     */
    private static int serverTime = 0;
    private static CacheManager instance;
    /**
     * Replaced by fresh records in initFields or initDefaults; checkAppConfig then writes the app
     * and channel IDs into this device record.
     */
    private DeviceRecord deviceInfo = new DeviceRecord();
    private UserRecord sessionInfo = new UserRecord();

    /**
     * Returns the instance set up by init. If init has not run, it logs an error and creates an
     * instance with empty records and no paths, and a later init call then skips all setup because
     * the instance is no longer null.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            Logger.logError("cache factory not init,ridicule error !!!!");
            instance = new CacheManager();
            instance.initDefaults();
        }
        return instance;
    }

    /**
     * Does its setup only while no instance exists; later calls return the existing instance
     * unchanged and ignore appContext.
     */
    public static CacheManager init(Context appContext) {
        if (instance == null) {
            instance = new CacheManager();
            instance.initFields(appContext);
            // The instance must be assigned before checkAppConfig, which reads and writes
            // instance.deviceInfo. On failure it is cleared again so that a later init can retry,
            // and the exception still reaches the caller.
            try {
                if (!checkAppConfig(appContext)) {
                    throw new RuntimeException(
                            "请正确配置APPID和CHANNELID, 可通过AndroidManifest.xml中配置 或者通过调用DcAgent.initIntance()方法设置. 具体请参考官方文档");
                }
            } catch (RuntimeException e) {
                instance = null;
                throw e;
            }
            // Paths are built only after the ID check passes, because they embed the app ID.
            initPaths(appContext, AgentUtils.getAppId(appContext));
            DatabaseManager.getInstance().loadDevice(appContext);
            serverTime = AgentUtils.currentTimeSeconds();
        }
        return instance;
    }

    /**
     * Stores the time spent online since DCAgent.lastLoginTime as one online-session row and
     * updates the account's last-online value; it does nothing when no account is logged in. Both
     * times are in milliseconds and are cut to whole seconds, then one second is added. For
     * example, login at 10,000 ms and now at 25,500 ms gives 25 - 10 + 1 = 16 seconds.
     */
    public static final void reportLogin(long currentTimestamp) {
        if (!getInstance().isLoggedIn()) {
            return;
        }
        int lastLoginSeconds = (int) (DCAgent.lastLoginTime / 1000);
        int onlineTime = (int) (currentTimestamp / 1000 - lastLoginSeconds) + 1;
        OnlineRecord onlineRecord = new OnlineRecord();
        Logger.logInfo("login interrupt,loginTime=" + lastLoginSeconds);
        // Only the login time is shifted by the server clock offset; the online duration is a
        // difference and needs no shift.
        int loginTimeToBeWritten = UploadSwitch
                .adjustByServerTime(lastLoginSeconds);
        Logger.logInfo("real loginTime=" + loginTimeToBeWritten);
        onlineRecord.setLoginTime(loginTimeToBeWritten);
        onlineRecord.setOnlineTime(onlineTime);
        // Marked as a first login while a registration time exists that has not yet been synced.
        onlineRecord.setFirstLogin(getInstance().isRegistrationPending());
        onlineRecord.setLoginCount(getInstance().getSessionInfo().getLoginCount());
        DatabaseManager.getInstance().insertOnlineSession(
                getInstance().getAccountId(), onlineRecord);
        DatabaseManager.getInstance().updateLastOnline(
                getInstance().getAccountId(), onlineTime);
    }

    private static void initPaths(Context context, String appId) {
        cacheFilePath = context.getFilesDir().getAbsolutePath()
                + File.separator + appId;
        dataeyeDir = AgentUtils.getExternalStorageDir(context)
                + File.separator + "dataeye" + File.separator;
        dataFilePath = dataeyeDir + appId;
    }

    /**
     * Sends one UploadRecord to the address picked by UploadSwitch.chooseIp and returns whether
     * postBinary reported success. Every path reports the duration and outcome to DCMonitor under
     * a Wi-Fi or mobile tag. Both success and a false result store the elapsed milliseconds as
     * that address's cost, while only a thrown error raises UploadSwitch's fail counter.
     */
    private static boolean doUpload(Context context, SQLiteDatabase database,
                                    UploadRecord record) {
        long startTime = System.currentTimeMillis();
        Logger.logInfo("[DCAgent.doUpload]:begin upload!");
        String targetIp = UploadSwitch.chooseIp(context);
        // Stays false without a context, so the monitor tag then falls back to the mobile one.
        boolean wifiConnected = false;
        if (context != null) {
            wifiConnected = NetworkUtil.isWifiConnected(context);
        }
        try {
            boolean uploadResult = AgentUtils
                    .postBinary(UploadSwitch.buildSyncUrl(targetIp), record);
            if (uploadResult) {
                DCMonitor.addMonitor(
                        wifiConnected ? "_dc_oss_def_wifi"
                                : "_dc_oss_def_mobi", "upload", true,
                        System.currentTimeMillis() - startTime);
                Logger.logInfo("[DCAgent.doUpload]:  upload success");
                // A nonzero noAct or noReg means the record carried an unsynced activation or
                // registration. Saving stamps a sync time on it, so buildUploadData sends zero for
                // it next time.
                if (record.getNoInfo().getNoAct() > 0) {
                    getInstance().saveDeviceInfo(context, database);
                    Logger.logInfo("[DCAgent.doUpload]: noAct");
                }
                if (record.getNoInfo().getNoReg() > 0) {
                    getInstance().saveSessionInfo(database);
                    Logger.logInfo("[DCAgent.doUpload]: noReg");
                }
                UploadSwitch.markUploadCost(context, targetIp,
                        (int) (System.currentTimeMillis() - startTime));
                return true;
            }
            Logger.logInfo("[DCAgent.doUpload]: fail");
            UploadSwitch.markUploadCost(context, targetIp,
                    (int) (System.currentTimeMillis() - startTime));
            DCMonitor.addMonitor(
                    wifiConnected ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi",
                    "upload", false, System.currentTimeMillis() - startTime);
        } catch (Throwable e) {
            // Throwable is caught so that any failure in the send or the bookkeeping ends as a
            // false result instead of leaving this method.
            Logger.logErrorWithThrowable("[DCAgent.doUpload]:error:", e);
            UploadSwitch.increaseFailCount();
            DCMonitor.addMonitor(wifiConnected ? "_dc_oss_def_wifi"
                            : "_dc_oss_def_mobi", "upload:" + e.getMessage(), false,
                    System.currentTimeMillis() - startTime);
        }
        return false;
    }

    /**
     * Returns the local clock seconds recorded at the end of init, or zero before that.
     */
    public static int getServerTime() {
        return serverTime;
    }

    /**
     * Queues an UploadTask on TaskQueue's single worker thread and returns at once. When the queue
     * already holds its limit of pending tasks, the request is dropped with only a log line.
     */
    public static synchronized void upload(Context context) {
        try {
            TaskQueue.postCallback(new UploadTask(context));
        } catch (Throwable throwable) {
            Logger.logError("[DCAgent.upload]：fail," + throwable.getMessage());
        }
    }

    /**
     * Attaches the Wi-Fi SSID, level, game server and the stored online, payment, event, monitor
     * and error-report rows, then uploads the record. On success it deletes exactly the rows that
     * were sent, so rows written after the queries stay for the next cycle, and a failed upload
     * keeps all of them.
     */
    static void fillUploadData(UploadRecord record, String accountId,
                               Context appContext, SQLiteDatabase database) {
        if (appContext != null) {
            record.setWifiSsid(NetworkUtil.getWifiSsid(appContext));
        }
        // The user count is added only when the record carries an unsynced registration.
        if (record.getNoInfo().getNoReg() > 0) {
            record.getNoInfo().setUserCount(
                    DatabaseManager.getInstance().countUsers(database));
        }
        record.setLevel(getInstance().getSessionInfo().getLevel());
        record.setGameServer(getInstance().getSessionInfo().getGameServer());
        // Online, payment, event and monitor rows are read for the given account; error reports
        // are read without an account filter.
        ArrayList onlineRecordList = DatabaseManager.getInstance()
                .queryOnlineSessions(accountId, database);
        Logger.logInfo("[DCAgent.upload],online size="
                + onlineRecordList.size());
        record.setOnlineList(onlineRecordList);
        ArrayList paymentRecords = DatabaseManager.getInstance()
                .queryPayments(accountId, database);
        record.setPaymentList(paymentRecords);
        Logger.logInfo("[DCAgent.upload],payment size="
                + paymentRecords.size());
        ArrayList eventRecords = DatabaseManager.getInstance()
                .queryEvents(accountId, database);
        record.setEventList(eventRecords);
        Logger.logInfo("[DCAgent.upload],event size=" + eventRecords.size());
        ArrayList ossRecords = DatabaseManager.getInstance()
                .queryOss(accountId, database);
        record.setMonitorList(ossRecords);
        Logger.logInfo("[DCAgent.upload],monitor size=" + ossRecords.size());
        ArrayList errorRecords = DatabaseManager
                .getInstance().loadErrorReports(database);
        record.setErrorReportList(errorRecords);
        Logger.logInfo("[DCAgent.upload],error report size="
                + errorRecords.size());
        boolean uploadResult = doUpload(appContext, database, record);
        // Deletion waits for a confirmed send, so a false result or a caught error in doUpload
        // leaves the batch to be sent again.
        if (uploadResult) {
            DatabaseManager.getInstance().deleteOnlineSessions(database,
                    onlineRecordList);
            DatabaseManager.getInstance().deletePayments(database,
                    paymentRecords);
            DatabaseManager.getInstance().deleteEvents(database,
                    eventRecords);
            DatabaseManager.getInstance().deleteOss(database, ossRecords);
            DatabaseManager.getInstance().deleteErrorReports(database,
                    errorRecords);
        }
    }

    /**
     * Starts the instance with empty session and device records before checkAppConfig fills in the
     * IDs.
     */
    private void initFields(Context appContext) {
        sessionInfo = new UserRecord();
        deviceInfo = new DeviceRecord();
    }

    /**
     * Reads the app and channel IDs from the context into the instance's device record and returns
     * true only when both are non-empty. The static instance field must already be set.
     */
    private static boolean checkAppConfig(Context appContext) {
        instance.deviceInfo.setAppId(AgentUtils.getAppId(appContext));
        instance.deviceInfo.setChannelId(AgentUtils.getChannel(appContext));
        return !TextUtils.isEmpty(instance.deviceInfo.getAppId())
                && !TextUtils.isEmpty(instance.deviceInfo.getChannelId());
    }

    /**
     * Replaces the session with a new empty UserRecord while the device record is kept.
     */
    public static void resetSessionInfo() {
        CacheManager.getInstance().sessionInfo = new UserRecord();
    }

    /**
     * Returns true when there is nothing worth sending: either the device record is not
     * initialized, or no account is logged in and the activation already has a sync time above
     * zero. A logged-in account, or an unsynced activation with nobody logged in, gives false.
     */
    public static boolean isEmptyDcSync() {
        if (!getInstance().deviceInfo.isInitialized()) {
            Logger.logInfo("[DCAgent.isEmptyDcSync] devince info not init");
            return true;
        }
        if (!getInstance().isLoggedIn()
                && CacheManager.getInstance().deviceInfo.getSyncTime() > 0) {
            Logger.logInfo("[DCAgent.isEmptyDcSync] no login,acted");
            return true;
        }
        return false;

    }

    /**
     * Gives the fallback instance from getInstance the same empty records as initFields.
     */
    private void initDefaults() {
        sessionInfo = new UserRecord();
        deviceInfo = new DeviceRecord();
    }

    /**
     * Copies the app, device and session fields into a new UploadRecord without touching the
     * database. noAct carries the activation time only while the device record has no sync time,
     * and noReg carries the registration time only while the session has none. For example, act
     * time 1,700 with sync time 0 yields noAct 1,700, and once saveDeviceInfo stamps a sync time
     * it yields 0.
     */
    static UploadRecord buildUploadData() {
        UploadRecord record = new UploadRecord();
        record.appId = CacheManager.getInstance().deviceInfo.getAppId();
        record.channelId = CacheManager.getInstance().deviceInfo.getChannelId();
        record.appVersion = CacheManager.getInstance().deviceInfo.getAppVersion();
        record.uid = CacheManager.getInstance().deviceInfo.getUid();
        record.accountId = CacheManager.getInstance().getAccountId();
        record.accountType = CacheManager.getInstance().sessionInfo.getAccountType();
        record.gender = CacheManager.getInstance().sessionInfo.getGender();
        record.age = CacheManager.getInstance().sessionInfo.getAge();
        record.loginFlag = CacheManager.getInstance().sessionInfo.getLoginFlag();
        record.deviceModel = CacheManager.getInstance().deviceInfo.getDeviceModel();
        record.osVersion = CacheManager.getInstance().deviceInfo.getOsVersion();
        record.resolution = CacheManager.getInstance().deviceInfo.getResolution();
        record.sdkVersion = CacheManager.getInstance().deviceInfo.getSdkVersion();
        NoInfo noInfo = new NoInfo();
        noInfo.setNoAct(0);
        if (CacheManager.getInstance().deviceInfo.getSyncTime() == 0) {
            noInfo.setNoAct(CacheManager.getInstance().deviceInfo.getActTime());
        }
        if (CacheManager.getInstance().sessionInfo.getSyncTime() == 0) {
            noInfo.setNoReg(CacheManager.getInstance().sessionInfo.getRegTime());
        }
        record.setNoInfo(noInfo);
        return record;
    }

    /**
     * Marks the activation as synced by stamping the current seconds as its sync time, then stores
     * the device row. With a context it also saves the UID together with that timestamp as text.
     */
    public void saveDeviceInfo(Context context, SQLiteDatabase database) {
        int currentTimeStamp = AgentUtils.currentTimeSeconds();
        this.deviceInfo.setSyncTime(currentTimeStamp);
        DatabaseManager.getInstance().insertDevice(database, this.deviceInfo);
        if (context != null) {
            AgentUtils.saveUidWithValue(context, deviceInfo.getUid(), ""
                    + currentTimeStamp);
        }
    }

    /**
     * Marks the registration as synced by stamping the current seconds, then stores the session
     * row.
     */
    public void saveSessionInfo(SQLiteDatabase database) {
        int time = AgentUtils.currentTimeSeconds();
        this.sessionInfo.setSyncTime(time);
        DatabaseManager.getInstance().insertUser(database, this.sessionInfo);
    }

    public void setSessionInfo(UserRecord sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public DeviceRecord getDeviceInfo() {
        return deviceInfo;
    }

    public UserRecord getSessionInfo() {
        return sessionInfo;
    }

    public void persistSession() {
        DatabaseManager.getInstance().insertUserAsync(
                CacheManager.getInstance().getSessionInfo());
    }

    public String getAccountId() {
        return getSessionInfo().getAccountId();
    }

    public int getLoginCount() {
        return getSessionInfo().getLoginCount();
    }

    /**
     * True while an activation time exists that has never been synced.
     */
    public boolean hasUnsentActivation() {
        return this.deviceInfo.getActTime() > 0 && this.deviceInfo.getSyncTime() == 0;
    }

    public int getOnlineTime() {
        return this.sessionInfo.getOnlineTime();
    }

    /**
     * Returns 1 while a registration time exists that has not been synced, otherwise 0.
     */
    public int getPendingRegistrationFlag() {
        if (sessionInfo.getRegTime() > 0 && sessionInfo.getSyncTime() == 0) {
            return 1;
        }
        return 0;
    }

    public boolean isRegistrationPending() {
        return getPendingRegistrationFlag() == 1;
    }

    public void clearLoginFlag() {
        sessionInfo.setLoginFlag(0);
    }

    /**
     * Checks the instance field first, so a call made before init does not build the fallback
     * instance. Being logged in means the session holds a non-empty account ID.
     */
    public boolean isLoggedIn() {
        return instance != null && !TextUtils
                .isEmpty(getInstance().getAccountId());
    }

}
