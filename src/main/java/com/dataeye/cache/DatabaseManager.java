/*
 * Keeps the SDK's SQLite store behind a singleton: init builds the one instance and its
 * DatabaseHelper, then getInstance and the static getDbHelper hand them out. Most write methods
 * pass SQL and arguments to TaskQueue. Work that needs a row's current content passes a query or
 * statement plus a callback object from this package, whose handle or apply method receives the
 * database. The query and delete methods instead take a SQLiteDatabase from the caller. A caller
 * reads records with a query method and can remove those same records by handing the list to the
 * matching delete method, which matches on _id.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.dataeye.model.DeviceRecord;
import com.dataeye.model.ErrorRecord;
import com.dataeye.model.EventRecord;
import com.dataeye.model.OnlineRecord;
import com.dataeye.model.OssRecord;
import com.dataeye.model.PaymentRecord;
import com.dataeye.model.UserRecord;

public class DatabaseManager {

  /**
   * Null until init runs, and getInstance returns it unchecked, so callers before init get null.
   */
  private static DatabaseManager instance = null;
  /**
   * Static so getDbHelper can hand it out without an instance; assigned by the constructor.
   */
  private static DatabaseHelper dbHelper;
  private SQLiteDatabase db = null;
  
  /**
   * Row limit applied by queryOnlineSessions and queryOss, which return at most this many newest
   * rows.
   */
  private final int maxRecords= 10;//最大条数
  /**
   * Seven days in seconds: 7 * 24 * 3600 = 604800.
   */
  private final int retentionSeconds = 7 * 24 * 3600; // 7天

  public static DatabaseManager getInstance() {
    return instance;
  }

  /**
   * Opens the writable database once through the helper and closes it again in finally, whether or
   * not opening succeeded. A SQLException is only printed, so the instance is built either way,
   * and later work fetches the database through getDbHelper.
   */
  private DatabaseManager(Context context) {
    dbHelper = new DatabaseHelper(context);
    try {
      db = dbHelper.getWritableDatabase();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * Only the first call builds the instance; later calls keep it, even when they pass another
   * Context.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new DatabaseManager(context);
    }
  }

  public static DatabaseHelper getDbHelper() {
    return dbHelper;
  }

  /**
   * Returns an empty string for a null map, or when building the JSON throws, in which case it
   * also logs the message; callers always get a non-null string.
   */
  String toJsonString(Map dataMap) {
    String jsonStr = "";
    try {
      jsonStr = dataMap == null ? jsonStr : new JSONObject(dataMap).toString();
    } catch (Exception e) {
      Logger.logInfo("[DCAgent.getEventMap],error:" + e.getMessage());
    }
    return jsonStr;
  }

  /**
   * Returns null for null input or malformed JSON, otherwise a new HashMap. Every value is read
   * back with getString, so numbers and nested objects come out as strings; for example, {"n":5}
   * maps n to "5".
   */
  final Map parseJsonToMap(String jsonStr) {

    if (jsonStr == null) {
      return null;
    }

    Map keyValueMap = new HashMap();

    try {
      JSONObject jsonobject = new JSONObject(jsonStr);
      for (Iterator iterator = jsonobject.keys(); iterator.hasNext();) {
        String key = (String) iterator.next();
        keyValueMap.put(key, jsonobject.getString(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
      keyValueMap = null;
    }
    return keyValueMap;
  }

  /**
   * A null or empty list is a no-op. Otherwise the record IDs are joined into one IN clause, so
   * IDs 3 and 7 are deleted with IN (3,7).
   */
  public void deleteOss(SQLiteDatabase db, List<OssRecord> ossList) {

    if (!(ossList == null || ossList.isEmpty())) {
      List<Integer> idList = new ArrayList<Integer>();

      for (OssRecord oss : ossList) {
        idList.add(oss.getId());
      }

      db.execSQL(String
          .format("DELETE FROM dataeye_oss WHERE _id IN (%s)", TextUtils.join(",", idList.toArray())));
    }
  }

  /**
   * Runs immediately on the helper's writable database instead of going through TaskQueue. The
   * content is stored encoded by ZipBase64Util, and loadErrorReports decodes it.
   */
  public void insertErrorReport(ErrorRecord errorRecord) {

    getDbHelper().getWritableDatabase().execSQL("insert   into dataeye_error_report(errorTime,title,content) values(?,?,?) ",
        new Object[] { errorRecord.getErrorTime(), errorRecord.getTitle(), ZipBase64Util.encodeBase64(errorRecord.getContent()) });
  }

  /**
   * Same ID-list deletion as deleteOss, applied to dataeye_error_report.
   */
  public void deleteErrorReports(SQLiteDatabase db, List<ErrorRecord> errorReports) {

    if (!(errorReports == null || errorReports.isEmpty())) {
      List<Integer> idList = new ArrayList<Integer>();

      for (ErrorRecord errorRecord : errorReports) {
        idList.add(errorRecord.getId());
      }

      db.execSQL(String.format("DELETE FROM dataeye_error_report WHERE _id IN (%s)",
          TextUtils.join(",", idList.toArray())));
    }
  }

  /**
   * The query orders by _id descending with limit 1, so the list holds at most the newest error
   * report.
   */
  public ArrayList loadErrorReports(SQLiteDatabase db) {

    Cursor cursor = db.query("dataeye_error_report", null, null, null, null, null, "_id desc", "1");
    ArrayList<ErrorRecord> errorList = new ArrayList<ErrorRecord>();
    // Any Throwable while reading rows is swallowed, so the caller gets the records built so far.
    // The finally block closes the cursor on every path, including the empty-result return.
    try {
      if (cursor.getCount() == 0) {
        return errorList;
      }

      cursor.moveToFirst();
      do {
        ErrorRecord errorRecord = new ErrorRecord();
        errorRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        errorRecord.setErrorTime(cursor.getInt(cursor.getColumnIndex("errorTime")));
        errorRecord.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        errorRecord.setContent(ZipBase64Util.decodeBase64(cursor.getString(cursor.getColumnIndex("content"))));

        errorList.add(errorRecord);
      } while (cursor.moveToNext());

    } catch (Throwable ignored) {
    } finally {
      cursor.close();
    }
    return errorList;
  }

  /**
   * Returns every payment of the account whose payTime is non-zero, newest createTime first, with
   * no row limit. The row _id is kept so that deletePayments can remove the same records.
   */
  public ArrayList queryPayments(String user_id, SQLiteDatabase db) {

    Cursor cursor = db.query("dataeye_payment", null, "accoundID=? and payTime!=0 ",
        new String[] { user_id }, null, null, " createTime desc ", null);
    ArrayList<PaymentRecord> paymentList = new ArrayList<PaymentRecord>();
    try {

      if (cursor.getCount() == 0) {
        return paymentList;
      }

      cursor.moveToFirst();
      do {
        PaymentRecord paymentRecord = new PaymentRecord();

        paymentRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        paymentRecord.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        paymentRecord.setIapId(cursor.getString(cursor.getColumnIndex("iapID")));
        paymentRecord.setPayTime(cursor.getInt(cursor.getColumnIndex("payTime")));
        paymentRecord.setPayType(cursor.getString(cursor.getColumnIndex("payType")));
        paymentRecord.setCurrencyAmount(cursor.getDouble(cursor.getColumnIndex("currencyAmount")));
        paymentRecord.setCurrencyType(cursor.getString(cursor.getColumnIndex("currencyType")));
        paymentRecord.setVirtualCurrencyAmount(cursor.getDouble(cursor.getColumnIndex("virtualCurrencyAmount")));
        // Only a stored 1 maps to true.
        paymentRecord.setFirstPayment(cursor.getInt(cursor.getColumnIndex("isFirstPayment")) == 1);

        paymentList.add(paymentRecord);
      } while (cursor.moveToNext());

    } catch (Throwable ignored) {
    } finally {
      cursor.close();
    }
    return paymentList;
  }

  /**
   * Returns up to 30 newest events of the account that are either untimed (startTime 0) or already
   * ended (endTime above 0), so timed events that are still running stay in the table.
   */
  public ArrayList queryEvents(String user_id, SQLiteDatabase db) {

    Cursor cursor = db.query("dataeye_event", null, "accoundID=? and (startTime=0 or  endTime >0 ) ",
        new String[] { user_id }, null, null, " createTime desc ", 30+"");

    ArrayList<EventRecord> eventList = new ArrayList<EventRecord>();
    try {

      if (cursor.getCount() == 0) {
        return eventList;
      }

      cursor.moveToFirst();
      do {
        EventRecord eventRecord = new EventRecord();

        eventRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        eventRecord.setEventId(cursor.getString(cursor.getColumnIndex("eventID")));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // Counter rows keep their tally in the duration column, so it is exposed as a string
        // parameter under the count key rather than as a duration.
        if (SelfKeys.countKey.equals(type)){
          Map tmpMap = new HashMap();
          long count = cursor.getLong(cursor.getColumnIndex("duration"));
          tmpMap.put(SelfKeys.countKey,String.valueOf(count));
          eventRecord.setParams(tmpMap);
        }else {
          long eventDuration = cursor.getLong(cursor.getColumnIndex("duration"));
          String eventKeyValue = cursor.getString(cursor.getColumnIndex("keyValue"));
          if(!TextUtils.isEmpty(eventKeyValue)){
            eventRecord.setParams(parseJsonToMap(eventKeyValue));
          }

          // A stored duration wins. Otherwise an ended timed event gets endTime minus startTime,
          // so a start of 1000 and an end of 1045 give 45.
          if (eventDuration > 0) {
            eventRecord.setDuration(eventDuration);
          } else {
            int endTime = cursor.getInt(cursor.getColumnIndex("endTime"));
            if (endTime > 0) {
              int startTime = cursor.getInt(cursor.getColumnIndex("startTime"));
              eventRecord.setDuration(endTime - startTime);
            }
          }

          // Set only when positive. For timed events, endEvent and EventParamsMerger replace the
          // start snapshot with elapsed online time.
          long onlineDuration = cursor.getLong(cursor.getColumnIndex("onlineDuration"));
          if (onlineDuration > 0) {
            eventRecord.setOnlineDuration(onlineDuration);
          }
        }

        eventList.add(eventRecord);
      } while (cursor.moveToNext());

    } catch (Throwable ignored) {
    } finally {
      cursor.close();
    }
    return eventList;
  }

  /**
   * Same ID-list deletion for dataeye_event; callers pass back the list from queryEvents.
   */
  public void deleteEvents(SQLiteDatabase db, List<EventRecord> eventList) {
    if (!(eventList == null || eventList.isEmpty())) {
      List<Integer> idList = new ArrayList<Integer>();

      for (EventRecord event : eventList) {
        idList.add(event.getId());
      }

      db.execSQL(String
          .format("DELETE FROM dataeye_event WHERE _id IN (%s)", TextUtils.join(",", idList.toArray())));
    }
  }

  public void deletePayments(SQLiteDatabase db, List<PaymentRecord> paymentList) {
    if (!(paymentList == null || paymentList.isEmpty())) {
      List<Integer> idList = new ArrayList<Integer>();

      for (PaymentRecord paymentRecord : paymentList) {
        idList.add(paymentRecord.getId());
      }

      db.execSQL(String.format("DELETE FROM dataeye_payment WHERE _id IN (%s)",
          TextUtils.join(",", idList.toArray())));
    }
  }

  public void deleteOnlineSessions(SQLiteDatabase db, List<OnlineRecord> onlineList) {
    if (!(onlineList == null || onlineList.isEmpty())) {
      List<Integer> idList = new ArrayList<Integer>();

      for (OnlineRecord onlineRecord : onlineList) {
        idList.add(onlineRecord.getId());
      }

      db.execSQL(String.format("DELETE FROM dataeye_online WHERE _id IN (%s)",
          TextUtils.join(",", idList.toArray())));
    }
  }

  /**
   * Returns at most maxRecords (10) newest online sessions of the account.
   */
  public ArrayList queryOnlineSessions(String user_id, SQLiteDatabase db) {

    Cursor cursor = db.query("dataeye_online", null, "accoundID=? ",
        new String[] { user_id }, null, null, " createTime desc ", maxRecords+"");

    ArrayList<OnlineRecord> onlineList = new ArrayList<OnlineRecord>();
    try {

      if (cursor.getCount() == 0) {
        return onlineList;
      }

      cursor.moveToFirst();
      do {
        OnlineRecord onlineRecord = new OnlineRecord();

        onlineRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        onlineRecord.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        onlineRecord.setOnlineTime(cursor.getInt(cursor.getColumnIndex("onlineTime")));
        onlineRecord.setLoginTime(cursor.getInt(cursor.getColumnIndex("loginTime")));
        onlineRecord.setFirstLogin(cursor.getInt(cursor.getColumnIndex("isFirstLogin")) == 1);

        onlineList.add(onlineRecord);
      } while (cursor.moveToNext());

    } catch (Throwable ignored) {
    } finally {
      cursor.close();
    }
    return onlineList;
  }

  /**
   * Marks a pending payment as paid by stamping payTime with the current seconds, which lets it
   * pass the payTime!=0 filter in queryPayments. The row is found by account and orderID.
   */
  public void updatePaymentPaid(String userID, String orderID,
      int isFirstPayment) {
    String sql = "update dataeye_payment set payTime=? , isFirstPayment=? where accoundID=? and orderID=?";
    TaskQueue.postSql(sql, new Object[] { AgentUtils.currentTimeSeconds(), isFirstPayment, userID,
        orderID });
  }

  /**
   * Returns up to maxRecords newest monitoring rows for the account; _id is read so that deleteOss
   * can remove exactly these rows.
   */
  public ArrayList queryOss(String user_id, SQLiteDatabase db) {
    Cursor cursor = db.query("dataeye_oss", null, "accoundID=?", new String[] { user_id },
        null, null, "createTime desc", maxRecords+"");
    ArrayList<OssRecord> ossList = new ArrayList<OssRecord>();
    try {

      if (cursor.getCount() == 0) {
        return ossList;
      }

      cursor.moveToFirst();
      do {
        OssRecord oss = new OssRecord();
        oss.setMonitorName(cursor.getString(cursor.getColumnIndex("monitorName")));
        oss.setCallerDesc(cursor.getString(cursor.getColumnIndex("callerDesc1")));
        oss.setCostTime(cursor.getLong(cursor.getColumnIndex("costTime")));
        oss.setSuccTimes(cursor.getInt(cursor.getColumnIndex("succTimes")));
        oss.setFailTimes(cursor.getInt(cursor.getColumnIndex("failTimes")));
        oss.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        ossList.add(oss);
      } while (cursor.moveToNext());

    } catch (Throwable ignored) {
    } finally {
      cursor.close();
    }
    return ossList;
  }

  /**
   * Accumulates per account, monitor name and caller description. Each COALESCE subquery reads the
   * current total (0 if there is none) and adds the new amount, so a stored costTime of 50 plus a
   * call with 20 writes 70. Whether insert or replace overwrites the old row rather than adding
   * one depends on a uniqueness constraint on the table.
   */
  public void upsertOss(String user_id, OssRecord ossRecord) {

    TaskQueue.postSql(
        "insert or replace into dataeye_oss(accoundID,monitorName,callerDesc1,costTime,succTimes,failTimes,createTime)  "
            + "values(?,?,?," + " COALESCE((SELECT costTime FROM dataeye_oss WHERE accoundID = ? and monitorName=? and callerDesc1=?), 0)+?, "
            + "COALESCE((SELECT succTimes FROM dataeye_oss WHERE accoundID = ? and monitorName=? and callerDesc1=?), 0)+?, "
            + "COALESCE((SELECT failTimes FROM dataeye_oss WHERE accoundID = ? and monitorName=? and callerDesc1=?), 0)+?, ? )",
        new Object[] { user_id, ossRecord.getMonitorName(), ossRecord.getCallerDesc(), user_id, ossRecord.getMonitorName(),
            ossRecord.getCallerDesc(), ossRecord.getCostTime(), user_id, ossRecord.getMonitorName(), ossRecord.getCallerDesc(), ossRecord.getSuccTimes(), user_id,
            ossRecord.getMonitorName(), ossRecord.getCallerDesc(), ossRecord.getFailTimes(), AgentUtils.currentTimeSeconds() });
  }

  /**
   * Adds one session row, with isFirstLogin stored as 1 or 0 and createTime set to the current
   * seconds.
   */
  public void insertOnlineSession(String user_id, OnlineRecord onlineRecord) {

    TaskQueue.postSql(
        "insert  or replace into dataeye_online(accoundID,level,onlineTime,loginTime,isFirstLogin,createTime)  "
            + "values(?,?,?,?,?,?)",
        new Object[] { user_id, onlineRecord.getLevel(), onlineRecord.getOnlineTime(), onlineRecord.getLoginTime(),
            onlineRecord.isFirstLogin() ? 1 : 0, AgentUtils.currentTimeSeconds() });
  }

  /**
   * Fetches the account's row for this event with the highest type, cast to integer for ordering,
   * and hands that cursor to EventLevelUpdater along with maxLevel.
   */
  public void loadEventAndCallback(String user_id, String eventID, int maxLevel) {
    TaskQueue.postQuery("dataeye_event", null, "accoundID=? and eventID=? ",
        new String[] { user_id, eventID }, null, null, "  CAST(type AS INTEGER) desc ", "1",
        new EventLevelUpdater(this, maxLevel, user_id, eventID));
  }

  /**
   * Records a payment that is already paid. orderID is the current time in seconds as text, and
   * payTime equals createTime, so queryPayments picks the row up at once.
   */
  public void insertPayment(String userID, int level, String payType, String iapID, double currencyAmount, String currencyType, double virtualCurrencyAmount,
      int isFirstPayment) {

    int currentTime = AgentUtils.currentTimeSeconds();

    String orderID = currentTime + "";

    String sql = "insert or replace into dataeye_payment(accoundID,orderID,level,iapID,payType,currencyAmount, virtualCurrencyAmount,currencyType,createTime,payTime,isFirstPayment)  values(?,?,?,?,?,?,?,?,?,?,?) ";

    TaskQueue.postSql(sql, new Object[] { userID, orderID, level, iapID, payType, currencyAmount, virtualCurrencyAmount, currencyType, currentTime, currentTime,
        isFirstPayment });
  }

  /**
   * Records a payment under a caller-supplied orderID without payTime or isFirstPayment;
   * updatePaymentPaid sets both later.
   */
  public void insertPaymentRecord(String userID, String orderID, int level, String payType, String iapID, double currencyAmount,
      String currencyType, double virtualCurrencyAmount) {

    int currentTime = AgentUtils.currentTimeSeconds();

    String sql = "insert or replace into dataeye_payment(accoundID,orderID,level,iapID,payType,currencyAmount, virtualCurrencyAmount,currencyType,createTime)  values(?,?,?,?,?,?,?,?,?) ";

    TaskQueue.postSql(sql, new Object[] { userID, orderID, level, iapID, payType, currencyAmount, virtualCurrencyAmount, currencyType, currentTime });
  }

  public void updateLevel(String userID, int level) {
    String sql = "update dataeye_user set level = ? where accoundID=?";
    TaskQueue.postSql(sql, new Object[] { level, userID });
  }

  /**
   * Keeps a counter in the duration column of the row typed with the count key. The subquery reads
   * the current count (0 if there is none) and adds 1, so three calls store 3 when the table
   * replaces the matching row.
   */
  public void incrementEventCount(String user_id, String eventID) {
    String sql =
        "insert or replace into dataeye_event(accoundID,eventID,type,duration,createTime)  values(?,?,?, COALESCE((SELECT duration FROM dataeye_event WHERE accoundID = ? and eventID = ? and type=?), 0)+1, ?) ";
    TaskQueue.postSql(sql, new Object[] { user_id, eventID, SelfKeys.countKey, user_id, eventID, SelfKeys.countKey,
        AgentUtils.currentTimeSeconds() });
  }

  /**
   * Looks up the event row by account, event ID and type and passes it to EventParamsMerger, which
   * merges the map into the row's parameters and sets its endTime.
   */
  public void updateEventParams(String user_id, String eventID, Map map, String type) {

    TaskQueue.postQuery("dataeye_event", null, "accoundID=? and eventID=? and type=? ",
        new String[] { user_id, eventID, type }, null, null, null, null, new EventParamsMerger(this, map,
            user_id, eventID, type));
  }

  /**
   * Ends a timed event. endTime becomes now, and onlineDuration, which held the online time at the
   * start, becomes the current online time minus that value, all computed in SQL.
   */
  public void endEvent(String user_id, String eventID, String level) {
    // A null or empty level is matched as the empty type string.
    if (TextUtils.isEmpty(level))
      level = "";
    TaskQueue.postSql(
        "update dataeye_event set  endTime=?,onlineDuration=?-onlineDuration where accoundID = ? and eventID=? and type=? ",
        new Object[] { AgentUtils.currentTimeSeconds(),
            CacheManager.getInstance().getSessionInfo().getCurrentOnlineTime(), user_id, eventID, level });
  }

  /**
   * Queries the account's user row and hands it to AccountInfoHandler together with a UserRecord
   * preset to this account ID.
   */
  public void loadUser(String user_id) {
    UserRecord userRecord = new UserRecord();
    userRecord.setAccountId(user_id);
    TaskQueue.postQuery("dataeye_user", null, "accoundID=?", new String[] { user_id }, null, null, null,
        null, new AccountInfoHandler(this, userRecord));
  }

  /**
   * Reads all rows of dataeye_device for DeviceInfoHandler.
   */
  public void loadDevice(Context context) {
    TaskQueue.postQuery("dataeye_device", null, null, null, null, null, null, null,
        new DeviceInfoHandler(this, context));
  }

  /**
   * Tag edits need the current tag string, so they query the user row first and let AddTagCallback
   * or RemoveTagCallback rewrite it.
   */
  public void addUserTag(String user_id, String tags) {
    TaskQueue.postQuery("dataeye_user", null, "accoundID=? ", new String[] { user_id }, null, null, null,
        null, new AddTagCallback(this, tags, user_id));
  }

  public void removeUserTag(String user_id, String tags) {
    TaskQueue.postQuery("dataeye_user", null, "accoundID=? ", new String[] { user_id }, null, null, null,
        null, new RemoveTagCallback(this, tags, user_id));
  }

  public void updateAccountName(String user_id, String accountName) {
    String sql = "update dataeye_user set accoundName = ? where accoundID=?";
    TaskQueue.postSql(sql, new Object[] { accountName, user_id });
  }

  public void updateAccountType(String user_id, int accountType) {
    String sql = "update dataeye_user set accoundType = ? where accoundID=?";
    TaskQueue.postSql(sql, new Object[] { accountType, user_id });
  }

  public void updateGender(String user_id, int gender) {
    String sql = "update dataeye_user set gender = ? where accoundID=?";
    TaskQueue.postSql(sql, new Object[] { gender, user_id });
  }

  public void updateGameServer(String user_id, String gameServer) {
    String sql = "update dataeye_user set gameServer = ? where accoundID=?";
    TaskQueue.postSql(sql, new Object[] { gameServer, user_id });
  }

  public void updateAge(String user_id, int age) {
    String sql = "update dataeye_user set age = ? where accoundID=?";
    TaskQueue.postSql(sql, new Object[] { age, user_id });
  }

  /**
   * Moves lastOnline into totalOnline in the table, then OnlineTimeRollover applies the same move
   * to the session cache.
   */
  public void accumulateOnlineTime(String user_id) {
    TaskQueue.postSqlCallback(
        "update dataeye_user set totalOnline=totalOnline+lastOnline,lastOnline=0  where accoundID=? ",
        new String[] { user_id }, new OnlineTimeRollover(this));

  }

  /**
   * Stores the last online time and has LastOnlineUpdater copy the same value into the session
   * cache.
   */
  public void updateLastOnline(String user_id, long time) {
    TaskQueue.postSqlCallback("update dataeye_user set lastOnline=?  where accoundID=? ", new Object[] {
        time, user_id }, new LastOnlineUpdater(this, time));
  }

  /**
   * Queues the same insert-or-replace that insertUser runs directly on a given database.
   */
  public void insertUserAsync(UserRecord userRecord) {
    String sql = "insert  or replace into dataeye_user(accoundID,accoundName,accoundType,regTime,gender,age,gameServer,level,isFirstPayment,regTime,syncTime) values(?,?,?,?,?,?,?,?,?,?,?) ";
    TaskQueue.postSql(sql, new Object[] { userRecord.getAccountId(), userRecord.getAccountName(), userRecord.getAccountType(),
        userRecord.getRegTime(), userRecord.getGender(), userRecord.getAge(), userRecord.getGameServer(), userRecord.getLevel(), userRecord.getIsFirstPayment(),
        userRecord.getRegTime(), userRecord.getSyncTime() });
  }

  public void insertUser(SQLiteDatabase db, UserRecord userRecord) {
    String sql = "insert  or replace into dataeye_user(accoundID,accoundName,accoundType,regTime,gender,age,gameServer,level,isFirstPayment,regTime,syncTime) values(?,?,?,?,?,?,?,?,?,?,?) ";
    db.execSQL(sql, new Object[] { userRecord.getAccountId(), userRecord.getAccountName(), userRecord.getAccountType(), userRecord.getRegTime(),
        userRecord.getGender(), userRecord.getAge(), userRecord.getGameServer(), userRecord.getLevel(), userRecord.getIsFirstPayment(), userRecord.getRegTime(),
        userRecord.getSyncTime() });
  }

  public void insertDevice(SQLiteDatabase db, DeviceRecord deviceRecord) {
    String sql = "insert  or replace into dataeye_device (appID,channelID,uID,resolution,appVersion,operSystem,brand,ver,actTime,syncTime) values(?,?,?,?,?,?,?,?,?,?)";
    db.execSQL(sql, new Object[] { deviceRecord.getAppId(), deviceRecord.getChannelId(), deviceRecord.getUid(),
        deviceRecord.getResolution(), deviceRecord.getAppVersion(), deviceRecord.getOperSystem(), deviceRecord.getBrand(), deviceRecord.getVer(),
        deviceRecord.getActTime(), deviceRecord.getSyncTime() });
  }

  /**
   * 数据库所有用户的个数
   * @param db
   */
  public int countUsers(SQLiteDatabase db) {
    String sql = "select count(*) from  dataeye_user";

    Cursor cursor = db.rawQuery(sql, null);
    // count(*) always returns one row, so reading column 0 needs no empty check.
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();
    return count;
  }

  /**
   * Stores an event with its parameters as JSON. For timed events (startTime above 0), the current
   * online time is saved as onlineDuration so that endEvent or EventParamsMerger can later turn it
   * into elapsed online time.
   */
  public void insertEventAsync(String user_id, String eventID, int startTime, String type, Map map, long duration) {
    String keyValue = toJsonString(map);
    // 延迟事件记录开始时的在线时长
    long onlineDuration = startTime > 0 ? CacheManager.getInstance().getSessionInfo().getCurrentOnlineTime() : 0L;
    String sql = "insert or replace into dataeye_event(accoundID,eventID,keyValue,startTime,type,createTime,duration,onlineDuration)  values(?,?,?,?,?,?,?,?) ";

    // createTime uses startTime when one is given, otherwise the current seconds.
    TaskQueue.postSql(sql, new Object[] { user_id, eventID, keyValue,
        startTime, type, startTime > 0 ? startTime : AgentUtils.currentTimeSeconds(), duration, onlineDuration });
  }
}
