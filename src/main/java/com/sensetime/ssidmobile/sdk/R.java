package com.sensetime.ssidmobile.sdk;

public final class R {
}
