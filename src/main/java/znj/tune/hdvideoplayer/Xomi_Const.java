/*
 * Holds public static ad identifier strings, unset here, and two boolean flags that start as true.
 */
package znj.tune.hdvideoplayer;

public class Xomi_Const {
    public static String ADMOB_APP_ID;
    public static String ADMOB_BANNER_AD;
    public static String ADMOB_NATIVE_AD;
    public static String ADMOB_INTER_AD;

    public static boolean ADMOB_FETCH_IDS = true;

    public static boolean isActive_adMob = true;

}
