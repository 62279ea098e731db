package io.cordova.bizone2;

/**
 * Names of the database tables, and the addresses of the app's media server and of the push
 * service's send endpoint. The addresses are settings (system properties bizone2.media_server and
 * bizone2.push_server), so that runs and tests point them at this machine.
 */
public class Config2 {
    public String tab_users = "users";
    public String tab_messages = "tab_messages";
    public String tab_messagesPrivate = "tab_messagesPrivate";
    public String tab_pictures = "tab_pictures";
    public String tab_videos = "tab_videos";
    public String tab_youtubes = "tab_youtubes";
    public String media_server = System.getProperty("bizone2.media_server", "https://files.example");
    public String push_server = System.getProperty("bizone2.push_server", "https://fcm.googleapis.com/fcm/send");
}
