/*
 * Holds one boolean and fifteen Strings, all public and mutable, each written either directly or
 * through its matching setter. There are no getters, so readers use the fields, and nothing is
 * validated or checked when set.
 */
package znj.tune.hdvideoplayer;

/**
 * One entry of the ad-config answer; the screens read its fields directly.
 */
public class myXomiModel {
    /**
     * false by default; every String field below stays null until something assigns it, so readers
     * must handle null for any value that was never set.
     */
    public boolean check_localad;
    /**
     * A String, unlike check_localad, so any test on it is a text comparison made by its readers.
     */
    public String check_ad;
    public String admob_interid;
    public String admob_appid;
    public String admob_bannerid;
    public String admob_nativeid;
    public String fb_nativead;
    public String fb_taptostart_bannerad;
    public String fb_taptostarttwo_bannerad;
    public String fb_home_bannerad;
    public String fb_exit_bannerad;
    public String fb_splash_inter;
    public String fb_taptostart_inter;
    public String fb_taptostarttwo_inter;
    public String fb_foldervideo_inter;
    public String fb_folderitem_inter;

    /**
     * Each setter only assigns and returns nothing, so setters cannot be chained, and a second
     * call keeps the later value.
     */
    public void setCheck_localad(boolean check_localad) {
        this.check_localad = check_localad;
    }

    public void setCheck_ad(String check_ad) {
        this.check_ad = check_ad;
    }

    public void setAdmob_interid(String admob_interid) {
        this.admob_interid = admob_interid;
    }

    public void setAdmob_appid(String admob_appid) {
        this.admob_appid = admob_appid;
    }

    public void setAdmob_bannerid(String admob_bannerid) {
        this.admob_bannerid = admob_bannerid;
    }

    public void setAdmob_nativeid(String admob_nativeid) {
        this.admob_nativeid = admob_nativeid;
    }

    public void setFb_nativead(String fb_nativead) {
        this.fb_nativead = fb_nativead;
    }

    /**
     * Each setter's name is its field's name with the first letter raised, the JavaBean pattern,
     * underscores kept as they are.
     */
    public void setFb_taptostart_bannerad(String fb_taptostart_bannerad) {
        this.fb_taptostart_bannerad = fb_taptostart_bannerad;
    }

    public void setFb_taptostarttwo_bannerad(String fb_taptostarttwo_bannerad) {
        this.fb_taptostarttwo_bannerad = fb_taptostarttwo_bannerad;
    }

    public void setFb_home_bannerad(String fb_home_bannerad) {
        this.fb_home_bannerad = fb_home_bannerad;
    }

    public void setFb_exit_bannerad(String fb_exit_bannerad) {
        this.fb_exit_bannerad = fb_exit_bannerad;
    }

    public void setFb_splash_inter(String fb_splash_inter) {
        this.fb_splash_inter = fb_splash_inter;
    }

    public void setFb_taptostart_inter(String fb_taptostart_inter) {
        this.fb_taptostart_inter = fb_taptostart_inter;
    }

    public void setFb_taptostarttwo_inter(String fb_taptostarttwo_inter) {
        this.fb_taptostarttwo_inter = fb_taptostarttwo_inter;
    }

    public void setFb_foldervideo_inter(String fb_foldervideo_inter) {
        this.fb_foldervideo_inter = fb_foldervideo_inter;
    }

    public void setFb_folderitem_inter(String fb_folderitem_inter) {
        this.fb_folderitem_inter = fb_folderitem_inter;
    }
}
