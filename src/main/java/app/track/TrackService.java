/*
 * Records a location track on the AMap track service for the current user's waiting order and
 * reads back its latest position. init loads the user's session and terminal ids from prefs, or
 * gets them from the backend (create, then query as fallback), and then calls resumeTrack.
 * resumeTrack picks an order from the waiting set, gets its track id from prefs, the backend or a
 * newly created track, and starts the track; the start callback then begins gathering. The ids,
 * orderNo and trackParam are shared fields that these callbacks read and write. queryLatestPoint
 * fetches the track's end point over HTTP, and postForm is a standalone form-post helper.
 */
package app.track;

import android.text.TextUtils;

import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.dorvotro.base.app.BaseAppApplication;
import com.dorvotro.yuxin.AppApplication;

import app.core.prefs.AppPrefs;
import app.core.main.config.AppConstants;
import app.net.http.HttpCallback;
import app.net.http.HttpUtil;
import app.core.common.thread.TaskExecutor;
import app.session.UserSession;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackService implements TrackControl {
    /**
     * Terminal id on the track service; 0 means none yet, which sends resumeTrack through init and
     * makes queryLatestPoint return early.
     */
    public long terminalId = 0;
    /**
     * Created in the constructor; it stays null if construction threw, and then init will not
     * resume tracking from a cached terminal.
     */
    public AMapTrackClient trackClient;
    /**
     * Parameters of the last started track; stopTrack does nothing while this is null, and
     * onDestroy clears it.
     */
    public TrackParam trackParam;
    public String userId;
    /**
     * Service id and track id, loaded from prefs or returned by backend or client calls;
     * queryLatestPoint skips its query while either is 0.
     */
    public long sessionId, trackId;
    /**
     * Order whose track is recorded; resumeTrack sets it from the waiting set, and it forms the
     * prefs key "trackId"+orderNo.
     */
    public String orderNo = "";
    /**
     * Passed to every startTrack and stopTrack call; only the start-track callback acts, by
     * starting gathering.
     */
    public OnTrackLifecycleListener trackListener = new OnTrackLifecycleListener() {
        @Override
        public void onBindServiceCallback(int status, String errMsg) {
            //绑定轨迹服务回调
        }
        @Override
        public void onStartTrackCallback(int status, String errMsg) {
            String msg;
            // Gathering begins only on start-track status 2005, 2006 or 2007; any other status
            // only composes an error text.
            if (status == 2005 || status == 2006 || status == 2007) {
                trackClient.startGather(this);
            } else {
                msg = "轨迹上报服务服务启动异常，" + errMsg;
            }
        }

        @Override
        public void onStopTrackCallback(int status, String errMsg) {
        }

        @Override
        public void onStartGatherCallback(int status, String errMsg) {
            String msg;
            // Statuses other than 2009 and 2010 only compose an error text; gathering is not
            // retried.
            if (status != 2010 && status != 2009) {
                msg = "定位采集启动异常，" + errMsg;
            }
        }

        @Override
        public void onStopGatherCallback(int status, String errMsg) {
        }
    };
    public static TrackService instance;
    /**
     * Lazily creates the shared instance on the first call; the constructor builds the track
     * client.
     */
    public static TrackService getInstance() {
        if (instance == null) {
            instance = new TrackService();
        }
        return instance;
    }
    @Override
    public void resumeTrack() {
        // init loads or creates the terminal and calls back into resumeTrack itself, so this call
        // ends here.
        if (trackClient == null || terminalId == 0) {
            init();
            return;
        }
        //开启服务
        Set<String> waitingSet = AppPrefs.getInstance().getPrefs().getStringSet("waitnoSet"+userId, new HashSet<String>());
        if (waitingSet != null && waitingSet.size()>0) {
            // The loop runs to the end, so orderNo becomes the last element the set's iterator
            // yields; with several waiting orders, which one wins depends on set ordering.
            Iterator<String> it = waitingSet.iterator();
            while (it.hasNext()) {
                orderNo = it.next();
            }
            // A cached track id for this order (default 0) lets tracking restart with no network
            // call; 0 or below means none is cached.
            trackId = AppPrefs.getInstance().getPrefs().getLong("trackId" + orderNo, 0);
            if (trackId <= 0) {
                try {
                    JSONObject requestJson = new JSONObject();
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("orderNo", orderNo);
                    requestJson.put("request", paramJson);
                    // Asks the backend for the order's track id; if the response data has none, a
                    // new track is created through the client instead.
                    HttpUtil.postJson(AppConstants.ORDER_TRACK_URL, requestJson.toString(), new HttpCallback() {
                        @Override
                        public void onSuccess(String resultsJson) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultsJson);
                                // A missing data object throws JSONException, which is only
                                // printed, so no track starts.
                                if (jsonObject.getJSONObject("data").has("trackId")) {
                                    trackId = jsonObject.getJSONObject("data").getLong("trackId");
                                    // Caching the id sends the next resumeTrack for this order
                                    // down the direct start branch.
                                    AppPrefs.getInstance().getPrefs().putLong("trackId" + orderNo, trackId);
                                    trackParam = new TrackParam(sessionId, terminalId);
                                    //设置轨迹ID，请确保输入的trackId为大于零的长整型
                                    trackParam.setTrackId(trackId);
                                    trackClient.startTrack(trackParam, trackListener);
                                } else {
                                    // Creates a new track for this session and terminal; only
                                    // onAddTrackCallback is handled.
                                    trackClient.addTrack(new AddTrackRequest(sessionId, terminalId), new OnTrackListener() {
                                        @Override
                                        public void onAddTrackCallback(AddTrackResponse addTrackResponse) {
                                            String msg;
                                            if (addTrackResponse.isSuccess()) {
                                                // On success the new id is cached, reported to the
                                                // backend against the order, and then used to start
                                                // the track.
                                                trackId = addTrackResponse.getTrid();
                                                msg = "trackId:" + trackId;
                                                AppPrefs.getInstance().getPrefs().putLong("trackId" + orderNo, trackId);
                                                reportTrack(TrackService.this, trackId, orderNo);
                                                trackParam = new TrackParam(sessionId, terminalId);
                                                //设置轨迹ID，请确保输入的trackId为大于零的长整型
                                                trackParam.setTrackId(trackId);
                                                trackClient.startTrack(trackParam, trackListener);
                                            } else {
                                                msg = "网络请求失败，" + addTrackResponse.getErrorMsg();
                                            }
                                        }
                                        @Override
                                        public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {
                                        }
                                        @Override
                                        public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                                        }
                                        @Override
                                        public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
                                        }
                                        @Override
                                        public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
                                        }
                                        @Override
                                        public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                                        }
                                        @Override
                                        public void onDistanceCallback(DistanceResponse distanceResponse) {
                                        }
                                        @Override
                                        public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed lookup is ignored, so no track starts until resumeTrack runs
                        // again.
                        @Override
                        public void onError(String resultsJson, int errorCode) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Cached-id path: starts the track directly with the stored session, terminal and
                // track ids.
                trackParam = new TrackParam(sessionId, terminalId);
                //设置轨迹ID，请确保输入的trackId为大于零的长整型
                trackParam.setTrackId(trackId);
                trackClient.startTrack(trackParam, trackListener);
                return;
            }
        }
    }
    @Override
    public void stopTrack() {
        // Acts only once a track has been started here, since trackParam is set just before
        // startTrack.
        if (trackParam != null) {
            Set<String> waitingSet = AppPrefs.getInstance().getPrefs().getStringSet("waitnoSet"+userId, new HashSet<String>());
            // If the current order is still among the waiting orders, tracking resumes instead of
            // stopping; with no waiting orders, or a different set, the track stops.
            if (waitingSet.size() > 0) {
                if (!waitingSet.contains(orderNo)) {
                    trackClient.stopTrack(trackParam, trackListener);
                    // Removing the cached id means a later resume for this order fetches or
                    // creates a new track id.
                    AppPrefs.getInstance().getPrefs().remove("trackId"+orderNo);
                } else {
                    resumeTrack();
                }
            } else {
                trackClient.stopTrack(trackParam, trackListener);
                AppPrefs.getInstance().getPrefs().remove("trackId"+orderNo);
            }
        }
    }
    @Override
    public void onDestroy() {
        // Clearing terminalId forces the next resumeTrack through init; the client, track and
        // session ids and orderNo stay as they are.
        terminalId = 0;
        trackParam = null;
    }
    public TrackService() {
        try {
            // Any exception leaves trackClient null; setCacheSize(20) is applied only when the
            // client was created.
            trackClient = new AMapTrackClient(AppApplication.getContext());
            trackClient.setCacheSize(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void init() {
        // Session and terminal ids are cached per user under "sid"+userId and "tid"+userId, where
        // 0 means not yet created.
        userId = UserSession.getUserId();
        sessionId = AppPrefs.getInstance().getPrefs().getLong("sid"+userId ,0);
        terminalId = AppPrefs.getInstance().getPrefs().getLong("tid"+userId,0);
        // A cached terminal skips creation and resumes tracking at once (without a client,
        // resumeTrack would route back here).
        if (terminalId == 0) {
            createTerminal(userId, new TerminalCallback() {
                @Override
                public void onTerminalReady(long readyTerminalId, String readyUserId, int code) {
                    // The terminal request has already written the terminalId and sessionId fields
                    // before this callback, so those values are cached, and resumeTrack then finds
                    // a nonzero terminal.
                    AppPrefs.getInstance().getPrefs().putLong("tid"+userId, terminalId);
                    AppPrefs.getInstance().getPrefs().putLong("sid"+userId, sessionId);
                    resumeTrack();
                }
            });
        } else if (trackClient != null) {
            resumeTrack();
        }
    }
    /**
     * Static entry used by the add-track callback to send a new track id to the backend.
     */
    public static void reportTrack(TrackService trackService, final long trackId, final String orderNo) {
       trackService.reportTrackId(trackId,orderNo);
    }

    private void reportTrackId(long trackId, String orderNo) {
        try {
            JSONObject requestJson = new JSONObject();
            JSONObject paramJson = new JSONObject();
            paramJson.put("orderNo", orderNo);
            paramJson.put("trackId", trackId);
            requestJson.put("request", paramJson);
            // Posts orderNo and trackId inside a "request" object; neither success nor failure
            // changes any state here.
            HttpUtil.postJson(AppConstants.SAVE_TRACK_URL, requestJson.toString(), new HttpCallback() {
                @Override
                public void onSuccess(String resultsJson) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultsJson);
                        String message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String resultsJson, int errorCode) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryLatestPoint(PointCallback onPointCallback) {
        // Without session, terminal and track ids there is nothing to query, and the callback is
        // never called.
        if (sessionId == 0 || terminalId == 0 || trackId == 0){
            return;
        }
        // GET for the first page of up to 300 points of the current track, keyed with the service
        // key.
        String url = AppConstants.TRACK_QUERY_URL + "?key=" + AppConstants.TRACK_SERVICE_KEY + "&sid=" + sessionId + "&tid=" + terminalId + "&trid=" + trackId + "&page=" + 1 + "&pagesize=300";
        HttpUtil.httpGet(url, new HttpCallback() {
            @Override
            public void onSuccess(String resultsJson) {
                try {
                    JSONObject jsonObject = new JSONObject(resultsJson);
                    // Any errcode other than 10000, or data without tracks, answers (0, 0).
                    if (jsonObject.getInt("errcode") != 10000 || !jsonObject.getJSONObject("data").has("tracks")) {
                        Point point = new Point();
                        point.setLng(0);
                        point.setLat(0);
                        onPointCallback.onPoint(point);
                        return;
                    }
                    // Only the first track in the array is examined.
                    JSONObject tracksObject = jsonObject.getJSONObject("data").getJSONArray("tracks").getJSONObject(0);
                    if (tracksObject != null && tracksObject.has("endPoint") && tracksObject.getJSONObject("endPoint").has("location")) {
                        Point point = new Point();
                        Boolean refreshScreen = true;
                        Long locatetime = tracksObject.getJSONObject("endPoint").getLong("locatetime");
                        // An end point located 1,800,000 ms (30 minutes) or more before now counts
                        // as stale. For example, a locatetime of now minus 1,800,000 gives exactly
                        // 1,800,000 and suppresses the point.
                        if (System.currentTimeMillis() - locatetime >= 1800000) {
                            refreshScreen = false;
                        }
                        if (tracksObject.has("points")) {
                            JSONArray points = tracksObject.getJSONArray("points");
                            if (points != null) {
                                // Looks for the point whose locatetime equals the end point's; an
                                // accuracy of 100 or more there suppresses the end point as well.
                                // Points without accuracy are skipped.
                                for (Integer i = 0; i < points.length(); i++) {
                                    JSONObject pointObject = points.getJSONObject(i);
                                    if (pointObject != null && pointObject.has("accuracy")) {
                                        Double accuracy = pointObject.getDouble("accuracy");
                                        Long pointLocatetime = pointObject.getLong("locatetime");
                                        if (accuracy >= 100 && locatetime.equals(pointLocatetime)){
                                            refreshScreen = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        String location = tracksObject.getJSONObject("endPoint").getString("location");
                        // location is "lng,lat"; any other number of comma-separated parts falls
                        // through to (0, 0).
                        String[] split = location.split(",");
                        if (split.length == 2) {
                            point.setLng(Double.parseDouble(split[0]));
                            point.setLat(Double.parseDouble(split[1]));
                            // A stale or inaccurate end point falls through to the (0, 0) answer
                            // below.
                            if (onPointCallback != null && refreshScreen) {
                                onPointCallback.onPoint(point);
                                return;
                            }
                        }
                    }
                    // Reached when the track has no end point with a location, or its point was
                    // rejected above.
                    Point point = new Point();
                    point.setLng(0);
                    point.setLat(0);
                    onPointCallback.onPoint(point);
                } catch (JSONException e) {
                    // Malformed responses or missing JSON fields also answer (0, 0).
                    e.printStackTrace();
                    Point point = new Point();
                    point.setLng(0);
                    point.setLat(0);
                    onPointCallback.onPoint(point);
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                // A failed query also answers (0, 0), the no-position value.
                Point point = new Point();
                point.setLng(0);
                point.setLat(0);
                onPointCallback.onPoint(point);
            }
        });
    }

    /**
     * Asks the backend to create a terminal for the user; on code 200 the returned sid and tid go
     * into the fields and the callback runs.
     */
    private void createTerminal(final String userId, final TerminalCallback terminalCallback) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("request", userId);
            HttpUtil.postJson(AppConstants.CREATE_TERMINAL_URL, requestJson.toString(), new HttpCallback() {
                @Override
                public void onSuccess(String resultsJson) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultsJson);
                        int code = jsonObject.getInt("code");
                        // Returning here still runs the finally block, which falls back to
                        // querying while terminalId is 0.
                        if (code != 200) {
                            return;
                        }
                        // Both fields are written before the callback so that its receiver can
                        // read them.
                        sessionId = jsonObject.getJSONObject("data").getLong("sid");
                        terminalId = jsonObject.getJSONObject("data").getLong("tid");
                        if (terminalCallback != null) {
                            terminalCallback.onTerminalReady(terminalId, userId, code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // fall back to querying the existing terminal
                        if (terminalId == 0){
                            fetchTerminal(TrackService.this, userId, terminalCallback);
                        }
                    }
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    // a failed request falls back to querying the existing terminal too
                    fetchTerminal(TrackService.this, userId, terminalCallback);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the user's existing terminal and calls back like createTerminal on code 200; non-200
     * codes, parse errors and HTTP failures end silently with no further fallback.
     */
    private void requestTerminal(final String userId, final TerminalCallback terminalCallback) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("request", userId);
            HttpUtil.postJson(AppConstants.QUERY_TERMINAL_URL, requestJson.toString(), new HttpCallback() {
                @Override
                public void onSuccess(String resultsJson) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultsJson);
                        int code = jsonObject.getInt("code");
                        if (code != 200) {
                            String message = jsonObject.getString("message");
                            return;
                        }
                        sessionId = jsonObject.getJSONObject("data").getLong("sid");
                        terminalId = jsonObject.getJSONObject("data").getLong("tid");
                        if (terminalCallback != null) {
                            terminalCallback.onTerminalReady(terminalId, userId, code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked once terminal and session ids are known; code is the response code, which is 200 on
     * both calling paths.
     */
    public interface TerminalCallback {
        void onTerminalReady(long terminalId, String userId, int code);
    }
    /**
     * Static wrapper used by createTerminal's fallback paths.
     */
    public static void fetchTerminal(TrackService trackService, String userId, TerminalCallback terminalCallback) {
        trackService.requestTerminal(userId, terminalCallback);
    }
    /**
     * Posts a form on the TaskExecutor thread with 60-second connect, read and write timeouts and
     * no retry, then hands the outcome to the callback on the main thread.
     */
    public static void postForm(String url, FormBody formBody, HttpCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            try {
                // A new client is built for every call, so no connection pool is shared between
                // requests.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS).build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                Response response = okHttpClient.newCall(request).execute();
                int code = response.code();
                // The body is read on the worker thread; only the callback dispatch moves to the
                // main thread.
                final String resultsJson = response.body().string();
                BaseAppApplication.runOnMainThread(() -> {
                    if (callback != null) {
                        // A non-200 status or an empty body goes to onError with the raw body and
                        // HTTP code; for example, a 500 with some text gives onError(text, 500).
                        if (code != 200 || TextUtils.isEmpty(resultsJson)) {
                            callback.onError(resultsJson, code);
                            return;
                        }
                        callback.onSuccess(resultsJson);
                    }
                });
            } catch (IOException e) {
                // Any IOException from the call or the body read reports code 0 with a fixed
                // message.
                BaseAppApplication.runOnMainThread(() -> {
                    if (callback != null) {
                        callback.onError("网络异常", 0);
                    }
                });
            }
        });
    }
}
