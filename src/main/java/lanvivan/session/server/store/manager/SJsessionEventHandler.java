/*
 * Collects session events for one connection and hands them to a waiting consumer. setEvent copies
 * each event, tags the copy with its kind and appends it to a shared list under syncObject. It
 * then wakes a thread blocked on this object's monitor through notifyEvent. waitEvent returns at
 * once with everything queued, or blocks until events arrive or finish sets the finish flag. Each
 * call drains the list, so an event is delivered once, and once finish has run waitEvent always
 * returns an empty list.
 */
package lanvivan.session.server.store.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * セッション通知ハンドラ。<br>
 */
public class SJsessionEventHandler {

    /** ログ用ファンクション */
    private static final String LOG_FUNCTION = "SessionServer";

    /** クラス名 */
    private final String LOG_TITLE = getClass().getSimpleName();

    /** ロガー */
    private SJcLoggerInterface logger = null;

    /** イベントテーブル */
    private List<HashMap<String, Object>> eventTable = null;

    /** スレッド待ち合わせオブジェクト */
    private Object syncObject = new Object();

    /** 終了フラグ */
    private boolean finish_flg = false;
    
    /**
     * Application ID given at construction; in the shown code it is only written into setEvent's
     * trace output.
     */
    private String appID = null;

    /**
     * コンストラクタ。<br>
     * イベントテーブルを初期化する。<br>
     */
    public SJsessionEventHandler(String appID) {
        this.appID = appID;
        this.eventTable = new ArrayList<HashMap<String, Object>>();
        this.logger = SJsessionServerUty.getLogger();
    }

    /**
     * セッションイベント発生を待つ。<br>
     * イベントが既に発生している場合は、即リターンする。<br>
     * @return イベントリスト
     */
    synchronized public List<HashMap<String, Object>> waitEvent() {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "waitEvent";

        this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "Start.");

        // リターン情報
        List<HashMap<String, Object>> eventStoreList = new ArrayList<HashMap<String,Object>>();

        // Checked before the queue, so after finish any events still pending are no longer handed
        // out.
        if (this.finish_flg) {
            this.logger.info(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "finish flag is already [ON].");
            return eventStoreList;
        }

        // Fast path for events added before this call: the copy and the clear happen under the
        // same lock setEvent uses to add, so no event can slip in between them and be lost.
        synchronized (this.syncObject) {
            if (!this.eventTable.isEmpty()) {
                this.logger.info(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "event already exists.");
                eventStoreList = new ArrayList<HashMap<String,Object>>(this.eventTable);
                this.eventTable.clear();
                return eventStoreList;
            }
        }

        try {
            this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "wait start.");
            // wait releases this object's monitor so notifyEvent and finish can enter; the loop
            // re-tests both conditions so a wake-up with nothing queued and no finish goes back to
            // waiting.
            do {
                this.wait();
            } while (!this.finish_flg && this.eventTable.isEmpty());
            this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "wait release.");

            if (this.finish_flg) {
                this.logger.info(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "finish flag is [ON].");
                return eventStoreList;
            }

            // Same drain as the fast path, again under syncObject so an add from setEvent cannot
            // fall between the copy and the clear.
            synchronized (this.syncObject) {
                eventStoreList = new ArrayList<HashMap<String,Object>>(this.eventTable);
                this.eventTable.clear();
            }
        } catch (InterruptedException ex) {
            this.logger.error(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE,
                    "InterruptedException.", ex);
            // Catching InterruptedException clears the thread's interrupt status, so it is set
            // again for callers to see; the still-empty list is returned.
            Thread.currentThread().interrupt();
            return eventStoreList;
        }

        this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "End.");
        return eventStoreList;
    }

    /**
     * セッションイベント通知。<br>
     */
    synchronized public void notifyEvent() {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "notifyEvent";

        this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "Start.");
        // Wakes at most one thread waiting in waitEvent; notify needs this object's monitor, which
        // the synchronized modifier provides.
        this.notify();
        this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "End.");
    }

    /**
     * 終了処理。<br>
     */
    synchronized public void finish() {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "finish";

        this.logger.info(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "Start.");

        // 終了フラグを立て、待ちスレッドを起こす
        this.finish_flg = true;
        // Without this notify, a thread already inside waitEvent would keep waiting, because the
        // flag is only re-read after a wake-up.
        this.notify();

        this.logger.info(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "End.");
    }

    /**
     * イベント情報保存。<br>
     * @param eventKind イベント種別
     * @param eventInfo イベント情報
     */
    public void setEvent(String eventKind, HashMap<String, Object> eventInfo) {

        // ログ用サブタイトル
        final String LOG_SUBTITLE = "setEvent";

        // イベントキーのセッションID
        String gsid = (String) eventInfo.get("GLOBALSESSIONID");

        this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE,
                "Start. Event:" + eventKind + " GSID:" + gsid);

        synchronized (this.syncObject) {
            // The map is copied before EVENT_KIND is added, so the caller's map is not changed by
            // the put and each handler queues its own entry.
            HashMap<String, Object> map = new HashMap<String, Object>(eventInfo);
            map.put("EVENT_KIND", eventKind);
            this.eventTable.add(map);
        }

        this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE,
                "Event:" + eventKind + " GSID:" + gsid + " APP:" + appID);

        // 待ちスレッドに通知。
        this.notifyEvent();
        this.logger.trace(LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "End.");
    }
}
