/*
 * Holds one category record as mutable fields: an int id plus name, account, image, color and
 * position strings, each read and written through a matching getter and setter. No method
 * validates or converts anything, so each field keeps whatever reference was last assigned. A
 * field that was never assigned reads back as null, or as 0 for the id.
 */
package com.bridavik.sqlite.table;

public class Category {
    //private variables
    private int id;
    private String category_name;
    /**
     * No constructor fills account or position; only setCategoryAccount and setCategoryPosition
     * assign them.
     */
    private String category_account;
    private String category_image;
    private String category_color;
    private String category_position;

    // Empty constructor

    public Category(){

    }

    /**
     * This form leaves the id at 0 until setId is called.
     */
    public Category(String name, String image, String color){
        this.category_name = name;
        this.category_image = image;
        this.category_color = color;
    }

    // constructor
    public Category(int id, String name, String image, String color){
        this.id = id;
        this.category_name = name;
        this.category_image = image;
        this.category_color = color;
    }

    // getting ID
    public int getId(){
        return this.id;
    }

    // getting name
    public String getCategoryName(){
        return this.category_name;
    }

    // get category account
    public String getCategoryAccount(){return this.category_account;}

    // getting image
    public String getCategoryImage(){
        return this.category_image;
    }

    // getting color
    public String getCategoryColor(){
        return this.category_color;
    }

    // getting position
    public String getCategoryPosition(){
        // Returns null unless setCategoryPosition has run on this instance.
        return this.category_position;
    }

    // setting id
    public void setId(int id){
        this.id = id;
    }

    // setting name
    public void setCategoryName(String name){
        this.category_name = name;
    }

    // set category account
    public void setCategoryAccount(String account){this.category_account = account;}

    // setting image
    public void setCategoryImage(String image){
        this.category_image = image;
    }

    // setting color
    public void setCategoryColor(String color){
        this.category_color = color;
    }

    // setting position
    public void setCategoryPosition(String position){
        this.category_position = position;
    }
}
