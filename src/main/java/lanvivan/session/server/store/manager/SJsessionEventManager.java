/*
 * Static registry that delivers session events to per-connection handlers and tracks sessions
 * marked for removal per application. startHandler creates a handler for a connection ID, getEvent
 * blocks in that handler's waitEvent, and setEvent delivers one event to every registered handler.
 * stopHandler and finish wake the handlers and drop them. The handler map is guarded by syncObject
 * and the removal table by locking the table itself. setEvent also updates the removal table:
 * delete events record the global session ID under each application in the event's login list, and
 * other events erase matching entries.
 */
package lanvivan.session.server.store.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanvivan.session.common.exception.SJsessionParameterException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.SJcException;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * セッション通知管理クラス。<br>
 */
public class SJsessionEventManager {

    /** ログ用ファンクション */
    private static final String LOG_FUNCTION = "SessionServer";

    /** クラス名 */
    private static final String LOG_TITLE = SJsessionEventManager.class.getSimpleName();

    /** イベントハンドラマップ */
    private static HashMap<String, SJsessionEventHandler> eventHandler
            = new HashMap<String, SJsessionEventHandler>();
    
    /** 重複セッションのリスト：key1:applicationID, key2:connectionUniqueID, value:globalSessionID */
    private static HashMap<String, HashMap<Integer, String>> removeList
            = new HashMap<String, HashMap<Integer,String>>();

    /** 同期オブジェクト */
    private static Object syncObject = new Object();

    /**
     * コンストラクタ。<br>
     * privateアクセスとし、インスタンスを作成させない。<br>
     */
    private SJsessionEventManager() {
    }

    /**
     * セッション通知IFスレッドのキー登録。<br>
     * セッション通知IFスレッドのキーを登録する。<br>
     * @param connectionID 接続ID
     * @param appID アプリケーションID
     * @throws SJcException
     */
    public static void startHandler(String connectionID, String appID) throws SJcException {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "startHandler";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start. Connection ID:" + connectionID + " APP:" + appID);

        // 引数チェック
        if (connectionID == null) {
            logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
            throw (new SJsessionParameterException("107001"));
        }
        
        // Registering the same connection ID twice keeps the existing handler, so events already
        // queued for it are not lost; a null appID is accepted.
        synchronized (syncObject) {
            if (!eventHandler.containsKey(connectionID)) {
                SJsessionEventHandler handler = new SJsessionEventHandler(appID);
                eventHandler.put(connectionID, handler);
            }
        }

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
    }

    /**
     * セッション通知IFスレッド用のセッション状態変動情報取得。<br>
     * セッション通知IFスレッドの為に、セッション情報を取得する。<br>
     * 取得すべきセッションが無い場合は待ち状態に入る。<br>
     * @param connectionID 接続ID
     * @return セッション情報
     *         key="EVENT_LIST", value=イベント情報のリスト
     * @throws SJcException
     */
    public static HashMap<String, Object> getEvent(String connectionID) throws SJcException {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "getEvent";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start. Connection ID:" + connectionID);

        // 引数チェック
        if (connectionID == null) {
            logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                    "invalid parameter.");
            throw (new SJsessionParameterException("107001"));
        }

        // イベント情報を取得
        SJsessionEventHandler handler = null;
        // Only the lookup is locked; the wait below happens outside syncObject so other threads
        // can register, deliver events or stop handlers while this call blocks.
        synchronized (syncObject) {
            handler = eventHandler.get(connectionID);
        }

        // 返却情報
        HashMap<String, Object> map = new HashMap<String, Object>();

        // An unknown or already stopped connection gets an empty map without EVENT_LIST rather
        // than an exception.
        if (handler == null) {
            logger.warn(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "handler is null.");
            return map;
        }

        // イベント待ち
        List<HashMap<String, Object>> eventList = handler.waitEvent();
        map.put("EVENT_LIST", eventList);

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
        return map;
    }

    /**
     * セッション状態変動情報登録。 <br>
     * セッション状態の変動情報を登録する。<br>
     * 登録後、セッション状態の取得を行っているスレッドに通知する。<br>
     * @param eventKind イベント種別
     * @param eventInfo イベント情報
     * @throws SJcException
     */
    public static void setEvent(String eventKind, HashMap<String, Object> eventInfo)
            throws SJcException {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "setEvent";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();

        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start. Event:" + eventKind);

        // 引数チェック
        if (eventKind == null || eventInfo == null) {
            logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
            throw (new SJsessionParameterException("107001"));
        }

        // Every registered handler receives the same event; each copies the map and adds
        // EVENT_KIND to its own copy, so handlers do not share queued entries.
        synchronized (syncObject) {
            Iterator<String> itKey = eventHandler.keySet().iterator();

            while (itKey.hasNext()) {
                String connectionID = itKey.next();
                SJsessionEventHandler handler = eventHandler.get(connectionID);

                logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                        "Connection ID: " + connectionID);

                handler.setEvent(eventKind, eventInfo);
            }
        }
        
        // The removal table is updated after delivery even when no handler is registered; for
        // example INFO_CHG with CHG_INFO_TYPE INFO_DEL records the session, while any other change
        // type erases it.
        if (isRemove(eventKind, eventInfo)) {
            addRemoveSessionID(eventInfo);
        } else {
            delRemoveSessionID(eventInfo);
        }
        
        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
    }
    
    /**
     * セッション削除を表すイベントか判定する。<br>
     * @param eventKind イベント種別
     * @param eventInfo イベント情報
     * @return 削除イベントの場合true
     */
    private static boolean isRemove(String eventKind, HashMap<String, Object> eventInfo) {
        boolean result = false;
        
        // True for INFO_DEL, or for INFO_CHG whose CHG_INFO_TYPE is INFO_DEL; every other kind
        // gives false.
        if ("INFO_DEL".equals(eventKind)) {
            result = true;
        } else if ("INFO_CHG".equals(eventKind)){
            String type = (String) eventInfo.get("CHG_INFO_TYPE");
            if ("INFO_DEL".equals(type)) {
                result = true;
            }
        } else {
            result = false;
        }
        
        return result;
    }

    /**
     * セッション通知用IFスレッド終了。<br>
     * @param connectionID 接続ID
     * @throws SJcException
     */
    public static void stopHandler(String connectionID) throws SJcException {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "stopHandler";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                "Start. Connection ID:" + connectionID);

        // 引数チェック
        if (connectionID == null) {
            logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "invalid parameter.");
            throw (new SJsessionParameterException("107001"));
        }

        synchronized (syncObject) {
            // finish is called before removal so a thread blocked in getEvent for this connection
            // returns an empty list; for an unknown ID only the remove runs, which changes
            // nothing.
            SJsessionEventHandler handler = eventHandler.get(connectionID);
            if (handler != null) {
                handler.finish();
            }

            eventHandler.remove(connectionID);
        }

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
    }

    /**
     * 終了処理。<br>
     * @throws SJcException
     */
    public static void finish() throws SJcException {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "finish";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

        synchronized (syncObject) {
            // Removing through the iterator lets the key set be emptied while it is walked without
            // a ConcurrentModificationException; afterwards startHandler can register connections
            // again.
            Iterator<String> itKey = eventHandler.keySet().iterator();

            while (itKey.hasNext()) {
                String connectionID = itKey.next();

                logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                        "Connection ID:" + connectionID);

                SJsessionEventHandler handler = eventHandler.get(connectionID);
                if (handler != null) {
                    handler.finish();
                }

                itKey.remove();
            }
        }

        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
    }
    
    /**
     * 破棄リストへセッションIDを追加。<br>
     * @param eventInfo イベント情報
     */
    @SuppressWarnings("unchecked")
    private static void addRemoveSessionID(HashMap<String, Object> eventInfo) {
        
        // ログ用サブタイトル
        final String LOG_SUBTITLE = "addRemoveSessionID";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();
        
        String gsid = (String) eventInfo.get("GLOBALSESSIONID");
        
        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:" + gsid);
        
        // LOGININFO is read as a list of maps each carrying APPLICATIONID; the same session is
        // recorded under every application listed.
        List<HashMap<String, Object>> loginList = (List<HashMap<String, Object>>) eventInfo.get("LOGININFO");
        
        synchronized (removeList) {
            // IDENTICAL_USERID keys the entry, so a later delete with the same value for an
            // application replaces the earlier session: two deletes with 5 for sessions A then B
            // leave only 5=B.
            Integer conUniqID = (Integer) eventInfo.get("IDENTICAL_USERID");
            
            for (HashMap<String, Object> map : loginList) {
                String appID = (String) map.get("APPLICATIONID");
                
                HashMap<Integer, String> removeMap = removeList.get(appID);
                // The per-application map is created on first use.
                if (removeMap == null) {
                    removeMap = new HashMap<Integer, String>();
                    removeList.put(appID, removeMap);
                }
                
                removeMap.put(conUniqID, gsid);
            }
        }
        
        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
    }
    
    /**
     * 破棄リストからセッションIDを削除。<br>
     * @param eventInfo イベント情報
     */
    @SuppressWarnings("unchecked")
    private static void delRemoveSessionID(HashMap<String, Object> eventInfo) {
        
        // ログ用サブタイトル
        final String LOG_SUBTITLE = "delRemoveSessionID";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();
        
        String gsid = (String) eventInfo.get("GLOBALSESSIONID");
        
        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. GSID:" + gsid);
        
        // Unlike addRemoveSessionID, entries here are found by their global session ID value; the
        // IDENTICAL_USERID read below is overwritten by the key of the matching entry.
        List<HashMap<String, Object>> loginList = (List<HashMap<String, Object>>) eventInfo.get("LOGININFO");
        
        synchronized (removeList) {
            Integer conUniqID = (Integer) eventInfo.get("IDENTICAL_USERID");
            
            for (HashMap<String, Object> map : loginList) {
                String appID = (String) map.get("APPLICATIONID");
                
                HashMap<Integer, String> removeMap = removeList.get(appID);
                if (removeMap == null) {
                    // Applications with nothing recorded are skipped; a per-application map is
                    // kept even after its last entry is removed.
                    continue;
                }
                
                // Only the first entry holding this session is removed per application, and the
                // break right after remove keeps the iterator from being advanced after the map
                // changed; for example {5=A, 7=B} becomes {7=B} for session A.
                Set<Map.Entry<Integer, String>> entrySet = removeMap.entrySet();
                
                Iterator<Map.Entry<Integer, String>> it = entrySet.iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, String> entry = it.next();
                    if (gsid.equals(entry.getValue())) {
                        conUniqID = entry.getKey();
                        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
                                "found. GSID:" + gsid + " CUID:" + conUniqID);
                        removeMap.remove(conUniqID);
                        break;
                    }
                }
            }
        }
        
        logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
    }
    
    /**
     * 指定アプリケーションの、破棄対象のセッションIDのリストを取得。<br>
     * @param appID アプリケーションID
     * @return セッションIDのリスト
     */
    public static List<String> getRemoveSessionIDList(String appID) {
        
        // ログ用サブタイトル
        final String LOG_SUBTITLE = "getRemoveSessionIDList";

        // ロガー取得
        SJcLoggerInterface logger = SJsessionServerUty.getLogger();
        
        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start. APP:" + appID);
        
        List<String> listStore = new ArrayList<String>();
        
        // Returns a new list of the recorded session IDs, so callers cannot change the table
        // through it; an unknown application gives an empty list, and nothing is cleared here.
        synchronized (removeList) {
            HashMap<Integer, String> removeMap = removeList.get(appID);
            if (removeMap != null) {
                Collection<String> removeList = removeMap.values();
                listStore = new ArrayList<String>(removeList);
            }
        }
        
        logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
        
        return listStore;
    }

    /**
     * ハンドラが存在するか確認する。
     * @param connectionID 接続ID
     * @return boolean
     */
    public static boolean isExistsHandler(String connectionID) {
        // Checked under syncObject, but the answer can change as soon as the lock is released, for
        // example by stopHandler.
        synchronized (syncObject) {
            return eventHandler.containsKey(connectionID);
        }
    }

}
