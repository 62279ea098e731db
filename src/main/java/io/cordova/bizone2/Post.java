package io.cordova.bizone2;

/**
 * Plain record for a post. Public fields let Firebase map each one by its name.
 */
public class Post {

    public String name;
    public String status;
    public String profile_photo;
    public String profile_name;
    public String photo;
    public String avatar;

    // Default constructor required for calls to
    // DataSnapshot.getValue(Post.class)
    public Post() {
    }

    public Post(String name, String profile_photo,String profile_name, String status, String avatar, String photo) {
        this.name = name;
        this.profile_name = profile_name;
        this.profile_photo = profile_photo;
        this.status = status;
        this.avatar = avatar;
        this.photo = photo;
    }

}
