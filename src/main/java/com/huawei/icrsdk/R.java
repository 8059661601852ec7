package com.huawei.icrsdk;

public final class R {

    public static final class string {
        public static final int app_name = 2131820637;
    }

    public static final class id {
        public static final int mlkit_camera_ha_quit = 2131296787;

        public static final int mlkit_camera_preview_ha_begin = 2131296790;

        public static final int mlkit_camera_picture_ha_begin = 2131296788;

        public static final int mlkit_camera_picture_ha_end = 2131296789;

        public static final int mlkit_camera_preview_ha_end = 2131296791;

        public static final int mlkit_camera_auto_focus = 2131296786;
    }
}
