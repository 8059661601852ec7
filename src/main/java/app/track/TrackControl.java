package app.track;

/**
 * 描述:轨迹控制
 */

public interface TrackControl {
    //初始化服务
    void init();
    //恢复轨迹
    void resumeTrack();
    //暂停轨迹
    void stopTrack();
    //查询最新定位点
    void queryLatestPoint(PointCallback onPointCallback);
    //轨迹销毁
    void onDestroy();
}
