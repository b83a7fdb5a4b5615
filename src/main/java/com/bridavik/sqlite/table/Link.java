package com.bridavik.sqlite.table;

/**
 * Holder for one link. Neither constructor sets id; it stays 0 until setId is called.
 */
public class Link {
    //private variables
    private int id;
    private String link_icon;
    private String link_name;
    /**
     * The address is plain text; its format is not checked here.
     */
    private String link_address;
    private String link_memo;

    // Empty constructor
    public Link(){

    }

    // constructor
    public Link(String link_icon, String link_name, String link_address, String link_memo){
        // Every argument is a String, so passing them in the wrong order still compiles and
        // silently swaps fields.
        this.link_icon = link_icon;
        this.link_name = link_name;
        this.link_address = link_address;
        this.link_memo = link_memo;
    }

    //get id
    public int getId(){
        return this.id;
    }

    //set id
    public void setId(int id){
        this.id = id;
    }

    //get link icon
    public String getLinkIcon(){
        return this.link_icon;
    }

    //set link icon
    public void setLinkIcon(String link_icon){
        this.link_icon = link_icon;
    }

    //get link name
    public String getLinkName(){
        return this.link_name;
    }

    //set link name
    public void setLinkName(String link_name){
        this.link_name = link_name;
    }

    //get link memo
    public String getLinkMemo(){
        return this.link_memo;
    }

    //set link memo
    public void setLinkMemo(String link_memo){
        this.link_memo = link_memo;
    }

    // get link address
    public String getLinkAddress() {
        return this.link_address;
    }

    // set link address
    public void setLinkAddress(String link_address){this.link_address = link_address;}
}
