// Stand-in for HMS ML Kit's ID-card analyzer setting (com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzerSetting).
package com.huawei.hms.mlsdk.card.icr;

public class MLIcrAnalyzerSetting {
    private final String sideType;

    MLIcrAnalyzerSetting(String sideType) {
        this.sideType = sideType;
    }

    public String getSideType() {
        return sideType;
    }

    public static class Factory {
        private String sideType = "FRONT";

        public Factory setSideType(String sideType) {
            this.sideType = sideType;
            return this;
        }

        public MLIcrAnalyzerSetting create() {
            return new MLIcrAnalyzerSetting(sideType);
        }
    }
}
