package io.cordova.bizone2;

/**
 * A message as stored: posts in a channel, private chat messages and comments. It is read back as
 * Profile, so each public field carries the name Profile reads it under. page_for_comment is the
 * page the message belongs to: the channel's id, the chat partner's id, or the commented file.
 */
public class Messpriv {

    public String media_file;
    public String page_for_comment;
    public String page_name;
    public String user;
    public String name;
    public String profile_name;
    public String mess;
    public String readed;
    public String mess_changed;
    public String type;
    public String pic_title;
    public Integer vh;
    public Integer vheight;
    public Integer vwidth;
    public String d_o;
    public String media_source;
    public String currtime;

    public Messpriv(String media_file, String page_for_comment, String page_name, String user, String name, String profile_name, String mess, String readed, String mess_changed, String type, String pic_title, Integer vh, Integer vheight, Integer vwidth, String d_o, String media_source, String currtime) {
        this.media_file = media_file;
        this.page_for_comment = page_for_comment;
        this.page_name = page_name;
        this.user = user;
        this.name = name;
        this.profile_name = profile_name;
        this.mess = mess;
        this.readed = readed;
        this.mess_changed = mess_changed;
        this.type = type;
        this.pic_title = pic_title;
        this.vh = vh;
        this.vheight = vheight;
        this.vwidth = vwidth;
        this.d_o = d_o;
        this.media_source = media_source;
        this.currtime = currtime;
    }
}
