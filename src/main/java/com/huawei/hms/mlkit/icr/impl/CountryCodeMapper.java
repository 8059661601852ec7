package com.huawei.hms.mlkit.icr.impl;

/**
 * Maps a country code to the engine's country id: 1 for China ("CN"), 0 for a country it has no model for.
 */
public final class CountryCodeMapper {
    private CountryCodeMapper() {
    }

    /**
     * Case is ignored. A null code or any other code gives 0.
     */
    public static int map(String countryCode) {
        return "CN".equalsIgnoreCase(countryCode) ? 1 : 0;
    }
}
