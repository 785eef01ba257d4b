package seltetec.tilepark;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;

        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;

        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
    }

    public static final class color {
        private color() {
        }

        public static int custom_theme_color = 0x7f060056;

        public static int ic_launcher_background = 0x7f0600bc;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7f0801fc;

        public static int ic_stat = 0x7f08020a;

        public static int notification_icon_fortune_wheel = 0x7f0802c6;

        public static int notification_icon_level_up = 0x7f0802c7;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f100001;

        public static int ic_launcher_background = 0x7f100002;

        public static int ic_launcher_foreground = 0x7f100003;

        public static int ic_launcher_round = 0x7f100004;
    }

    public static final class raw {
        private raw() {
        }

        public static int products = 0x7f12000b;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f130023;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f130080;

        public static int gcm_defaultSenderId = 0x7f1300e7;

        public static int google_api_key = 0x7f1300e8;

        public static int google_app_id = 0x7f1300e9;

        public static int google_crash_reporting_api_key = 0x7f1300ea;

        public static int google_storage_bucket = 0x7f1300eb;

        public static int project_id = 0x7f13019d;
    }

    public static final class style {
        private style() {
        }

        public static int custom_theme = 0x7f1404ae;
    }
}
