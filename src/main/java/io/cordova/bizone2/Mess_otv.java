/*
 * A plain data holder whose public fields are what the database writer serializes; the constructor
 * only copies its nineteen arguments into the fields of the same names. Compared with Messpriv, it
 * has no page_name and adds otv_user, otv_position and otv.
 */
package io.cordova.bizone2;

/**
 * A reply to a comment, stored among the comments and read back as Profile_comments. otv_user is
 * the author of the answered comment, otv_position that comment's row.
 */
public class Mess_otv {

    public String media_file;
    public String mess;
    public String page_for_comment;
    public String name;
    public String user;
    public String otv_user;
    public String profile_name;
    public String readed;
    public String mess_changed;
    public String type;
    public String pic_title;
    public Integer vh;
    public Integer vheight;
    public Integer vwidth;
    public String d_o;
    public String media_source;
    /**
     * Boxed, so a stored reply may leave it null; readers must not unbox it unchecked.
     */
    public Integer otv_position;
    public Integer otv;
    public String currtime;

    /**
     * There is no no-argument constructor, so the database reader cannot build this class itself;
     * replies are therefore read back through Profile_comments.
     */
    public Mess_otv(String media_file, String mess, String page_for_comment, String name, String user, String otv_user, String profile_name, String readed, String mess_changed, String type, String pic_title, Integer vh, Integer vheight, Integer vwidth, String d_o, String media_source, Integer otv_position, Integer otv, String currtime) {
        this.media_file = media_file;
        this.mess = mess;
        this.page_for_comment = page_for_comment;
        this.name = name;
        this.user = user;
        this.otv_user = otv_user;
        this.profile_name = profile_name;
        this.readed = readed;
        this.mess_changed = mess_changed;
        this.type = type;
        this.pic_title = pic_title;
        this.vh = vh;
        this.vheight = vheight;
        this.vwidth = vwidth;
        this.d_o = d_o;
        this.media_source = media_source;
        this.otv_position = otv_position;
        this.otv = otv;
        this.currtime = currtime;
    }
}
