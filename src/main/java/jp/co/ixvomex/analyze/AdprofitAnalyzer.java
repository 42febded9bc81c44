/*
 * Counts analytics events in four-hour time slots and reports them in batches to an analytics
 * server, keeping unsent counts across runs in a saved Bundle. recordEvent adds to the event's
 * count in the current slot and then decides whether to send. Before any accepted send it tries at
 * most about once a minute and includes the current slot. After that it sends only once four hours
 * have passed, and leaves out the slot still being filled. Until the device holds an analyze id,
 * the send step registers it instead. After each send attempt, counts the server accepted are
 * subtracted and slots older than 28 hours are dropped.
 */
package jp.co.ixvomex.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map.Entry;

import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdprofitAnalyzer {
    /**
     * Stored alongside the registration. When the stored value differs from this one, for example
     * a stored "1", the constructor sends the device details again.
     */
    static String datasetVersion = "2";

    // 4時間単位のスロット -> イベント名 -> 値 の辞書
    HashMap<String, HashMap<String, HashMap<String, String>>> eventData;

    /**
     * The id the server returns at registration. It is null until a registration succeeds, and
     * while it is null recordEvent registers instead of sending.
     */
    String analyzeId;
    /**
     * Set while a registration request is outstanding, so that repeated recordEvent calls start
     * only one request. Every response or error clears it.
     */
    boolean registering;

    /**
     * Time of the last send the server accepted. Null means there has been none, and then the
     * current slot is sent as well.
     */
    Date lastSendTime;
    /**
     * Time of the last send or registration attempt. It keeps attempts at least a minute apart.
     */
    Date lastAttempt;

    private String appliId; // アプリID
    private String currentSlot;

    String savedDatasetVersion; // 最後に利用されたデータセットのバージョン

    String lastUseDate; // 最後に使用した日付 nullなら利用してない

    Context context; // イベントを記録するコンテキスト

    /**
     * Takes up the registration and the unsent slots that earlier runs saved; a device registered
     * under an older dataset version sends its details again.
     */
    @SuppressWarnings("unchecked")
    public AdprofitAnalyzer(Context ctx, String appliId) {
        this.context = ctx;
        this.appliId = appliId;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        analyzeId = pref.getString("adprofitAnalyze.Id", null);
        savedDatasetVersion = pref.getString("adprofitAnalyze.datasetVersion", null);

        eventData = new HashMap<String, HashMap<String, HashMap<String, String>>>();
        // Restores what saveAnalyzeData wrote under the same name. Its "data" entry replaces the
        // empty map built just above.
        Bundle bundle = MyHelpers.loadBundle(ctx, "adprofit.aa");
        if (bundle != null) {
            eventData = (HashMap<String, HashMap<String, HashMap<String, String>>>) bundle.getSerializable("data");
            lastUseDate = bundle.getString("lastUseDate");
            // Stored as epoch milliseconds, and only once a send has been accepted.
            if (bundle.containsKey("lastSendTime")) {
                lastSendTime = new Date(bundle.getLong("lastSendTime"));
            }
        }

        // Only a device that is already registered needs this. An unregistered device sends the
        // same details when it registers.
        if (analyzeId != null && !datasetVersion.equals(savedDatasetVersion)) {
            HashMap<String, String> param = deviceParams(ctx);
            param.put("analyze_id", analyzeId);
            DatasetVersionListener listener = new DatasetVersionListener();
            listener.ctx = ctx;
            listener.analyzer = this;
            new AWapiRequestDownloader().requestMap("http://analytics.example/rest/wapi/analyze/@sequence/", param, "", listener);
        }
    }

    /**
     * Called again from the registration callback, through recordActiveDay and with INSTALL, so
     * that the new id leads straight into a send.
     */
    final void recordEvent(final Context ctx, String eventName) {
        Date now = new Date();
        String slot = formatSlotKey(now);

        HashMap<String, HashMap<String, String>> slotData = eventData.get(slot);

        HashMap<String, String> record = null;
        if (slotData != null) {
            record = slotData.get(eventName);
        }

        if (record != null) {
            // セーブはしない
            record.put("val", String.format("%d", Integer.valueOf(record.get("val")) + 1));
        } else {
            record = new HashMap<String, String>();
            record.put("val", "1");
            // client_time holds the slot key rather than the exact time, so every event in one
            // four-hour slot carries the same value.
            record.put("client_time", slot);

            HashMap<String, HashMap<String, String>> dic = eventData.get(slot);
            if (dic == null) {
                dic = new HashMap<String, HashMap<String, String>>();
                eventData.put(slot, dic);
            }
            dic.put(eventName, record);
        }
        currentSlot = slot;

        synchronized (this) {
            Date lastSend = lastSendTime;
            boolean canSend = false;

            final String excludedSlot;
            // With no accepted send yet, excludedSlot is null when sending, so the first report
            // includes the current slot instead of waiting four hours.
            if (lastSend == null) {
                // 1回も送信していない
                canSend = lastAttempt == null || now.getTime() - lastAttempt.getTime() > 60000;
                excludedSlot = canSend ? null : slot;
            }
            else if (now.getTime() - lastSend.getTime() > 3600L * 4L * 1000L) {
                // 直近の送信から4時間経過した. 但し、前回の試行から一分以内なら実行しない
                excludedSlot = slot;
                // This test uses >= while the one above uses >. At exactly 60000 ms after an
                // attempt, only this branch sends.
                canSend = lastAttempt == null || now.getTime() - lastAttempt.getTime() >= 60000;
            }
            else {
                // Less than four hours since the last accepted send: nothing is sent and the
                // counts stay in eventData.
                excludedSlot = slot;
            }

            // 送信
            if (canSend) {
                // 試行時刻を記録
                lastAttempt = new Date();

                if (analyzeId != null) {
                    // Element 0 is the JSON array of every record sent, and the remaining elements
                    // are the slot keys that went into it.
                    final ArrayList<String> list = buildSendList(eventData, excludedSlot);
                    new StringBuilder("sendsend ").append(list.toString());
                    // A size of 1 means the list holds only the JSON string and no slot, so there
                    // is nothing to report.
                    if (list.size() >= 2) {
                        AWapiRequestDownloader downloader = new AWapiRequestDownloader();
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("appli_id", appliId);
                        param.put("analyze_id", analyzeId);
                        param.put("json", list.get(0));
                        // After removal the list holds only the sent slot keys, which are cleared
                        // from eventData on success, less what is counted in them after this.
                        list.remove(0);
                        // Keyed by slot key, a newline and the event name. It is taken before the
                        // request, so counts added while the request is in flight can be told
                        // apart.
                        final HashMap<String, String> sentVals = new HashMap<String, String>();
                        for (String k : list) {
                            for (Entry<String, HashMap<String, String>> e : eventData.get(k).entrySet()) {
                                sentVals.put(k + "\n" + e.getKey(), e.getValue().get("val"));
                            }
                        }

                        downloader.requestMap("http://analytics.example/rest/wapi/analyze/@multi_report/", param, "", new AWapiOnRequestResultListener<HashMap<String,String>>(){
                            @Override
                            public void onResponse(int status, HashMap<String, String> allRes) {
                                String.format("st=%d,res=%s", status, allRes.toString());
                                String ret = allRes.get("ret");

                                // A ret of "0" means the report was accepted. Any other value, or
                                // no ret at all, leaves every count for a later attempt.
                                if (ret != null && Integer.valueOf(ret) == 0) {
                                    // おけ
                                    lastSendTime = new Date();

                                    // 送信が完了したキーたちを削除
                                    String.format("remove keys=", list.toString());
                                    for (String k : list) {
                                        HashMap<String, HashMap<String, String>> slotData = eventData.get(k);
                                        if (slotData == null) continue;
                                        for (String name : new ArrayList<String>(slotData.keySet())) {
                                            String sent = sentVals.get(k + "\n" + name);
                                            // For example, if 3 was sent and two more events
                                            // arrived meanwhile, the count is 5 and rest is 2, so
                                            // the record stays with val "2". A rest of 0 or less
                                            // removes the record.
                                            int rest = Integer.valueOf(slotData.get(name).get("val")) - (sent == null ? 0 : Integer.valueOf(sent));
                                            if (rest > 0) slotData.get(name).put("val", String.format("%d", rest));
                                            else slotData.remove(name);
                                        }
                                        // A slot with no records left is dropped so that
                                        // buildSendList will not send it again.
                                        if (slotData.isEmpty()) eventData.remove(k);
                                    }
                                    new StringBuilder("rest data=").append(eventData);
                                    // Stores the reduced counts together with the new
                                    // lastSendTime.
                                    saveAnalyzeData(ctx);
                                }
                            }

                            @Override
                            public void onError(int errCode,
                                    int responseCode) {
                                // 未送信のまま
                            }

                        });
                    }
                    else {
                        String.format("nothing send data");
                    }
                    // Runs right after the request is started, before any response, and prunes
                    // relative to the current slot whether or not the send succeeds.
                    removeOldData(slot);
                }
                else {
                    String.format("regist analyze");
                    if (registering == false) {
                        registering = true;
                        AWapiRequestDownloader downloader = new AWapiRequestDownloader();

                        String urlString = "http://analytics.example/rest/wapi/analyze/@sequence/";
                        HashMap<String, String> param = deviceParams(ctx);
                        downloader.requestMap(urlString, param, "", new AWapiOnRequestResultListener<HashMap<String,String>>(){
                            @Override
                            public void onResponse(int status, HashMap<String, String> allRes) {
                                // Cleared first so that a later recordEvent can register again if
                                // this response turns out unusable.
                                registering = false;

                                String.format("st=%d,res=%s", status, allRes.toString());
                                String ret = allRes.get("ret");

                                if (ret != null && Integer.valueOf(ret) == 0) {
                                    // おけ
                                    analyzeId = allRes.get("analyzeId");
                                    if (analyzeId != null) {
                                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
                                        final Editor editor = pref.edit();
                                        // Storing the current version here keeps the constructor
                                        // from resending device details at the next start.
                                        savedDatasetVersion = AdprofitAnalyzer.datasetVersion;
                                        editor.putString("adprofitAnalyze.Id", analyzeId);
                                        editor.putString("adprofitAnalyze.datasetVersion", savedDatasetVersion);
                                        editor.commit();

                                        // 日あたりのイベント
                                        // It is only counted, the registration having been tried
                                        // just now; INSTALL then sends both, so that neither is
                                        // recorded into a slot already on its way and dropped.
                                        recordActiveDay(ctx);

                                        // 次の送信をすぐ試行できるようにする
                                        lastAttempt = null;

                                        {
                                            // 1,0,0,0,INSTALL
                                            recordEvent(ctx, "1,0,0,0,INSTALL");
                                        }
                                    }
                                    else {
                                        // おわた
                                        finishRegistration();
                                    }
                                }
                                else {
                                    // おわた
                                    finishRegistration();
                                }
                            }

                            // Shared by error and rejection paths. The analyze id stays null, so a
                            // recordEvent at least a minute later tries again.
                            private void finishRegistration() {
                                // allRes.containsKey("ret") == false の返事が返ってきても異常終了
                                registering = false;
                            }

                            @Override
                            public void onError(int errCode,
                                    int responseCode) {
                                String.format("errCode=%d,sta=%d", errCode, responseCode);

                                finishRegistration();
                            }

                        });
                    }
                }
            }
        }

    }

    // 端末情報 (登録時とデータセット更新時に送る)
    private HashMap<String, String> deviceParams(Context ctx) {
        // carrier_name and screen_resolution are added only when their system service is returned,
        // and the other keys are always present.
        HashMap<String, String> param = new HashMap<String, String>();
        // 1,appli_id string(u)
        param.put("appli_id", appliId);

        // 2,app_version string(u)
        param.put("appli_version", MyHelpers.getAppVersion(ctx));

        // 4,carrier_name string(u) nullable
        TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // 5,device_name string(u)
        param.put("device_name", android.os.Build.PRODUCT);

        // 6,maker_name string(u)
        param.put("maker_name", android.os.Build.MANUFACTURER);

        // 7,os_name string(u)
        param.put("os_name", "Android" + " " + android.os.Build.VERSION.SDK );

        if (telManager != null) {
            param.put("carrier_name", telManager.getNetworkOperatorName());
        }

        // 3,language string(u)
        param.put("language", Locale.getDefault().getDisplayLanguage());

        // 3,contry_name string(u)
        param.put("contry_name", Locale.getDefault().getCountry());

        // 9,screen_resolution string(u) 例:640x480
        {
            WindowManager w = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (w != null) {
                final Display display = w.getDefaultDisplay();
                // Width and height in pixels of the default display, for example "720x1280".
                param.put("screen_resolution", String.format("%dx%d", display.getWidth(), display.getHeight()));
            }
        }

        // 8,screen_inch string(u) 例:4.0
        param.put("screen_inch", String.format("%.2f", MyHelpers.getScreenInches(ctx)));

        // A fixed value reported as sdk_version.
        param.put("sdk_version", "4.0.7");
        return param;
    }

    // 日あたりのイベント: その日の最初の1回だけ記録する
    final void recordActiveDay(Context ctx) {
        Date today = new Date();
        String todayStr = MyHelpers.formatDate(today, "yyyyMMdd");
        // Compares whole-day strings, so only the first call on each calendar day records the
        // event. The day survives a restart only if saveAnalyzeData runs afterwards.
        if (lastUseDate == null || !todayStr.equals(lastUseDate)) {
            lastUseDate = todayStr;
            recordEvent(ctx, "3,0,0,0,APP_ACTIVE_DAY");
        }
    }

    // 保持データをファイルに保存
    void saveAnalyzeData(Context ctx) {
        // Writes the keys the constructor reads back. lastUseDate and lastSendTime are left out
        // while they are null.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", eventData);
        if (lastUseDate != null) {
            bundle.putString("lastUseDate", lastUseDate);
        }
        if (lastSendTime != null) {
            bundle.putLong("lastSendTime", lastSendTime.getTime());
        }
        MyHelpers.saveBundle(ctx, "adprofit.aa", bundle);
        new StringBuilder("save to file ").append(eventData);
    }

    private void removeOldData(String slotKey) {
        // キーとして受け取ったslot日時より
        // 28時間以上前のデータを削除する
        Date pivot = MyHelpers.parseDate(slotKey, "yyyyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(pivot);

        // 28時間前
        cal.add(Calendar.SECOND, -100800);
        String limitData = formatSlotKey(cal.getTime());

        ArrayList<String> needRemove = new ArrayList<String>();
        for (String time :eventData.keySet()) {
            // Slot keys are fixed-width yyyyMMddHHmmss digits, so string order matches time order.
            if (time.compareTo(limitData) <= 0) {
                String.format("remove %s < %s", time, limitData);
                needRemove.add(time);
            }
        }

        for (String rem : needRemove) {
            eventData.remove(rem);
        }
        new StringBuilder("remove　after ").append(eventData);
    }

    private static String formatSlotKey(Date date) {
        String timeStr = MyHelpers.formatDate(date, "yyyyMMdd");
        // Floors the hour to a multiple of four, which gives six slots a day. For example, 14:35
        // gives 14/4*4 = 12 and a key ending "120000".
        int slot = date.getHours() / 4 * 4;
        return String.format("%s%02d0000", timeStr, slot);
    }

    /**
     * Returns the JSON string followed by the slot keys it covers, or null if any record cannot be
     * put into JSON.
     */
    private static ArrayList<String> buildSendList(HashMap<String, HashMap<String, HashMap<String, String>>> data,
            String excludedSlot) {
        JSONArray result = new JSONArray();
        ArrayList<String> arr = new ArrayList<String>();

        for (Entry<String , HashMap<String, HashMap<String, String>>> entry1: data.entrySet()) {
            // A null excludedSlot means every slot is sent, including the current one.
            if (excludedSlot != null) {
                // 送信しないデータ excludedSlotのスロットそのものは送信しない
                if (entry1.getKey().equals(excludedSlot)) {
                    continue;
                }
            }

            // この中にレコード
            arr.add(entry1.getKey());
            HashMap<String, HashMap<String, String>> record = entry1.getValue();

            for (Entry<String, HashMap<String, String>> entry: record.entrySet()) {
                try {
                    JSONObject log = new JSONObject();
                    String eventName = entry.getKey();
                    int i = 0;
                    // Each comma-separated part of the name becomes key1, key2 and so on, so
                    // "4,3,10,20,PLAY_GAME" gives key1 "4" through key5 "PLAY_GAME".
                    for (String k : eventName.split(",")) {
                        i++;
                        log.put("key" + i, k);
                    }

                    // After the split parts, the record's own val and client_time entries are
                    // copied in unchanged.
                    for (Entry<String, String> nameValue : entry.getValue().entrySet()) {
                        log.put(nameValue.getKey(), nameValue.getValue());
                    }

                    result.put(log);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
        }

        // 一番最初に送信データを追加
        arr.add(0, result.toString());

        return arr;
    }
}
