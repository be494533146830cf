package br.com.valvaro.clube;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int bg = 0x7f050021;
        public static int ic_launcher_background = 0x7f050034;
        public static int primary = 0x7f050043;
        public static int text = 0x7f050058;
    }

    public static final class id {
        private id() {}
        public static int webView = 0x7f0800af;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d001c;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f0e0005;
        public static int AppTheme_NoActionBar = 0x7f0e0006;
    }
}
