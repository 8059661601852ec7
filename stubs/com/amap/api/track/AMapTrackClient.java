// Stand-in for the AMap Track (Falcon) SDK's client (SDK not served): keeps the tracks it was asked
// to create and the running track and gathering, and answers with the SDK's status codes.
package com.amap.api.track;

import android.content.Context;

import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;

import java.util.ArrayList;
import java.util.List;

public class AMapTrackClient {
    private static long lastTrackId;

    private final List<Long> tracks = new ArrayList<>();
    private int cacheSize;
    private TrackParam running;
    private boolean gathering;

    public AMapTrackClient(Context context) {
    }

    public void setCacheSize(int size) {
        cacheSize = size;
    }

    /**
     * Answers at once on the caller's thread, with an id counted up in this class, whereas the
     * real client sends the request to the track service and calls the listener back later.
     */
    public void addTrack(AddTrackRequest request, OnTrackListener listener) {
        if (request.serviceId <= 0 || request.terminalId <= 0) {
            listener.onAddTrackCallback(new AddTrackResponse(20051, "Terminal不存在", 0));
            return;
        }
        long trid = ++lastTrackId;
        tracks.add(trid);
        listener.onAddTrackCallback(new AddTrackResponse(10000, "成功", trid));
    }

    public void startTrack(TrackParam param, OnTrackLifecycleListener listener) {
        if (param.serviceId <= 0) {
            listener.onStartTrackCallback(2019, "serviceid非法");
        } else if (param.terminalId <= 0) {
            listener.onStartTrackCallback(2020, "terminal非法");
        } else if (running != null) {
            listener.onStartTrackCallback(2007, "轨迹同步 已经启动");
        } else {
            running = param;
            listener.onStartTrackCallback(2005, "轨迹同步 启动成功");
        }
    }

    public void startGather(OnTrackLifecycleListener listener) {
        if (running == null) {
            listener.onStartGatherCallback(2008, "开始采集失败，轨迹同步未启动");
        } else if (gathering) {
            listener.onStartGatherCallback(2009, "定位采集 已经启动");
        } else {
            gathering = true;
            listener.onStartGatherCallback(2010, "定位采集 启动成功");
        }
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener listener) {
        if (running == null) {
            listener.onStopTrackCallback(2011, "停止失败，轨迹同步未启动");
            return;
        }
        if (gathering) {
            gathering = false;
            listener.onStopGatherCallback(2013, "定位采集 停止成功");
        }
        running = null;
        listener.onStopTrackCallback(2014, "轨迹同步 停止成功");
    }

    /** The track now being reported, 0 when none (the state tests read). */
    public long getRunningTrackId() {
        return running == null ? 0 : running.trackId;
    }

    public boolean isGathering() {
        return gathering;
    }
}
