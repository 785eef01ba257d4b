/*
 * Package-private string constants used inside the package, including the Adjust app token that
 * AdjustManager passes to the SDK config.
 */
package seltetec.tilepark;

public class Constants {
    static final String MORE_APPS_GPLAY = "https://play.google.com/store/apps/developer?id=Example+Studio";
    static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    static final String NOTIF_CHANNEL_GENERAL = "general_notif";
}
