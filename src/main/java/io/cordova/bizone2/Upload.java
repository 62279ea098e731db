/*
 * Plain holder that pairs a video string with a type string, and has a no-argument constructor.
 */
package io.cordova.bizone2;

class Upload {
    public String video;
    public String type;



    public Upload() {
    }


    public Upload(String video, String type) {
        this.video = video;
        this.type = type;
    }


}
