/*
 * Plain data holder for a message or post record, made of private fields with getter and setter
 * pairs, plus a public setLoading field and an all-fields constructor. Nothing here checks or
 * changes a value: each setter stores its argument as given and each getter returns the stored
 * reference, so null passes through unchanged. The tit_vis field is reached only through getVis
 * and setVis, so anything that works from property names sees it as vis.
 */
package io.cordova.bizone2;

public class Profile {


    private String pic_title;
    private String currtime;
    private String key, mess, name, type;
    private String user;
    private String profile_name;
    private String d_o;
    private String media_source;
    private String media_file;
    /**
     * Public Integer field that shares its name with the setLoading method. That method writes the
     * private loading field, not this one, so the two values can differ.
     */
    public Integer setLoading;
    private Integer vh,vwidth,vheight;
    private Integer loading;
    private String page_for_comment;
    private Integer aud_act;
    /**
     * Kept as a primitive int, unlike vh, vwidth, vheight, loading and aud_act, so it reads 0 when
     * never set instead of null.
     */
    private int tit_vis;


    /**
     * Leaves every reference field null and tit_vis at 0, so a caller that reads an Integer getter
     * from an object built here must expect null.
     */
    public Profile() {
    }

    /**
     * The Integer arguments may be null, and callers that unbox them must check first.
     */
    public Profile(int tit_vis,String key, String currtime, String mess, String name,String profile_name, String page_for_comment, String type, String pic_title, Integer vh, Integer vheight, Integer vwidth,String user, String d_o, String media_source, String media_file, Integer loading, Integer aud_act) {
        // Arguments are assigned in a different order from the parameter list. The order has no
        // effect, but callers must match the parameter order, where tit_vis comes first and key
        // second.
        this.currtime = currtime;
        this.mess = mess;
        this.name = name;
        this.profile_name = profile_name;
        this.page_for_comment = page_for_comment;
        this.type = type;
        this.pic_title = pic_title;
        this.user = user;
        this.vh = vh;
        this.vheight = vheight;
        this.vwidth = vwidth;
        this.d_o = d_o;
        this.media_source = media_source;
        this.media_file = media_file;
        this.key = key;
        this.loading = loading;
        this.tit_vis = tit_vis;
        this.aud_act = aud_act;
    }

    public String getPage_for_comment() {
        return page_for_comment;
    }

    public void setPage_for_comment(String page_for_comment) {
        this.page_for_comment = page_for_comment;
    }

    /**
     * Getter and setter for tit_vis under the property name vis. Renaming them changes the
     * property name that name-based readers see.
     */
    public int getVis() {
        return tit_vis;
    }

    public void setVis(int vis) {
        this.tit_vis = vis;
    }

    /**
     * Returns the private loading field, which may be null, not the public setLoading field.
     */
    public Integer getLoading() {
        return loading;
    }

    public void setLoading(Integer loading) {
        this.loading = loading;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCurrtime() {
        return currtime;
    }

    public void setCurrtime(String currtime) {
        this.currtime = currtime;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getVh() {
        return vh;
    }

    public void setVh(Integer vh) {
        this.vh = vh;
    }

    public Integer getVheight() {
        return vheight;
    }

    public void setVheight(Integer vheight) {
        this.vheight = vheight;
    }

    public Integer getVwidth() {
        return vwidth;
    }

    public void setVwidth(Integer vwidth) {
        this.vwidth = vwidth;
    }

    public String getD_o() {
        return d_o;
    }

    public void setD_o(String d_o) {
        this.d_o = d_o;
    }

    public String getMedia_source() {
        return media_source;
    }

    public void setMedia_source(String media_source) {
        this.media_source = media_source;
    }

    public String getMedia_file() {
        return media_file;
    }

    public void setMedia_file(String media_file) {
        this.media_file = media_file;
    }

    public String getPic_title() {
        return pic_title;
    }

    public void setPic_title(String pic_title) {
        this.pic_title = pic_title;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getAud_act() {
        return aud_act;
    }

    public void setAud_act(Integer aud_act) {
        this.aud_act = aud_act;
    }
}
