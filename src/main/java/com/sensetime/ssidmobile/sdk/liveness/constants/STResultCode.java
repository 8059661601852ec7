package com.sensetime.ssidmobile.sdk.liveness.constants;

/**
 * Result codes fall into groups: 0 is success, 100–112 are detection and license-loading failures,
 * 408 and 415 are timeout and architecture errors, 1000 is an RGB hack, 2000 is a generic error,
 * and 6xxx are license and tracking failures. The values do not follow declaration order.
 */
public @interface STResultCode {

    /**
     * 成功
     */
    int OK = 0;

    /**
     * 授权文件错误
     */
    int LICENSE_NOT_FOUND = 100;

    /**
     * 授权文件读取错误
     */
    int LOAD_LICENSE_OTHER_ERROR = 101;

    /**
     * 等待预备动作超时
     */
    int READY_TIME_OUT = 105;

    /**
     * 系统错误
     */
    int SYSTEM_ERROR = 106;

    /**
     * 在线活检超时
     */
    int ONLINE_TIME_OUT = 107;

    /**
     * defake 攻击幅度检测出攻击
     */
    int DEFAKE_HACK = 108;

    /**
     * defake 采集帧数太少
     */
    int DEFAKE_FRAMES_NOT_ENOUGH = 109;

    /**
     * 颜色活体被攻击
     */
    int COLOR_HACK = 110;

    /**
     * 颜色活体超时
     */
    int COLOR_TIME_OUT = 111;

    /**
     * 颜色活体 闪光环境检测错误
     */
    int COLOR_LIGHT_CAPTCHA = 112;

    /**
     * 超出最大授权数量，拒绝当前授权
     */
    int LICENSE_NO_MATCH_UUID = 6032;

    /**
     * license 过期
     */
    int LICENSE_EXPIRED = 6031;

    /**
     * license AppId不匹配
     */
    int LICENSE_APPID_NOT_MATCH = 6033;

    /**
     * license 未激活
     */
    int LICENSE_NOT_ACTIVE = 6036;

    /**
     * license 平台不支持
     */
    int LICENSE_PLATFORM_UNSUPPORTED = 6035;

    /**
     * 该授权没有激活过
     */
    int LICENSE_NOT_ACTIVATED = 6037;

    /**
     * RGB 攻击
     */
    int LIVENESS_HACK = 1000;

    /**
     * 跟踪丢失
     */
    int TRACKING_LOST = 6002;

    /**
     * 运行时能力与授权能力无法匹配
     */
    int LICENSE_NO_MATCH_CAPABILITY = 6006;

    /**
     * json中缺少关键字段
     */
    int LICENSE_MISS_CRITICAL_KEY = 6008;

    /**
     * 其他错误（错误原因请调用 STResult.toString() 查看，一般为参数错误）
     */
    int OTHER_ERROR = 2000;

    /**
     * 设备不支持当前 ABI
     */
    int UNSUPPORTED_SYSTEM_ARCH = 415;

    /**
     * 动作执行超时
     */
    int LIVENESS_TIME_OUT = 408;
}
