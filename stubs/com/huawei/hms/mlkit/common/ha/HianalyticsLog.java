// Stand-in for HMS ML Kit's analytics record (com.huawei.hms.mlkit.common.ha.HianalyticsLog): holds the
// names set on it and is sent nowhere.
package com.huawei.hms.mlkit.common.ha;

public class HianalyticsLog {
    public String moduleName;
    public String apiName;
    public String apkVersion;

    public HianalyticsLog setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public HianalyticsLog setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public HianalyticsLog setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
        return this;
    }
}
