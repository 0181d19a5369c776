/*
 * Holds four strings describing a video (name, description, URL and id) with one plain getter and
 * setter each and no validation; each stays null until set.
 */
package com.example.benny.ireg.Class;

public class VideoDetails {
    String VideoName;
    String VideoDesc;
    String URL;
    String VideoId;

    public void setVideoName(String videoName) {
        this.VideoName = videoName;
    }
    public String getVideoName() {
        return VideoName;
    }

    public void setVideoDesc(String videoDesc){
        this.VideoDesc = videoDesc;
    }
    public String getVideoDesc(){
        return VideoDesc;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
    public String getURL(){
        return URL;
    }

    public void setVideoId(String videoId){
        this.VideoId = videoId;
    }

    public String getVideoId(){
        return VideoId;
    }
}
