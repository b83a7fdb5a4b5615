/*
 * Holds one emotion record: an int id and icon, name, color, position and visibility strings, each
 * with a plain getter and setter. The constructors fill icon and color; icon, name and color; or
 * those three plus id. None sets position or visibility, which stay null until their setters run.
 * The id stays 0 unless it is passed in or set.
 */
package com.bridavik.sqlite.table;

public class Emotion {
    //private variables
    private int id;
    private String emotion_icon;
    private String emotion_name;
    private String emotion_color;
    private String emotion_position;
    private String emotion_visibility;

    // Empty constructor

    public Emotion(){

    }

    /**
     * Leaves the name null, so getEmotionName returns null for an emotion built this way.
     */
    public Emotion(String icon, String color){
        this.emotion_icon = icon;
        this.emotion_color = color;
    }

    public Emotion(String icon, String name, String color){
        this.emotion_icon = icon;
        this.emotion_name = name;
        this.emotion_color = color;
    }

    // constructor
    public Emotion(int id, String icon, String name, String color){
        // Only this constructor takes an id; the others leave it at 0.
        this.id = id;
        this.emotion_icon = icon;
        this.emotion_name = name;
        this.emotion_color = color;
    }

    // getting ID
    public int getId(){
        return this.id;
    }

    // getting name
    public String getEmotionName(){
        return this.emotion_name;
    }

    // getting icon
    public String getEmotionIcon(){
        return this.emotion_icon;
    }

    // getting color
    public String getEmotionColor(){
        return this.emotion_color;
    }

    // getting position
    public String getEmotionPosition(){
        return this.emotion_position;
    }

    //getting Visibility
    public  String getEmotionVisibility()
    {
        // Visibility is held as a string, not a boolean, and is returned unchanged.
        return this.emotion_visibility;
    }

    // setting id
    public void setId(int id){
        this.id = id;
    }

    // setting name
    public void setEmotionName(String name){
        this.emotion_name = name;
    }

    // setting icon
    public void setEmotionIcon(String icon){
        this.emotion_icon = icon;
    }

    // setting color
    public void setEmotionColor(String color){
        this.emotion_color = color;
    }

    // setting position
    public void setEmotionPosition(String position){
        this.emotion_position = position;
    }

    //setting Visibility
    public void setEmotionVisibility(String visibility){this.emotion_visibility = visibility;}
}
