package com.torreria;

public final class R {

    public static final class drawable {
        public static int torreria_logo = 2130968599;
        public static int ic_launcher_background = 2130968608;
        public static int ic_launcher_foreground = 2130968609;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 2131361797;

        private string() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {}
    }

    private R() {}
}
