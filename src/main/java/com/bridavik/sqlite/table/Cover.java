package com.bridavik.sqlite.table;

/**
 * Only a no-argument constructor exists, so id starts at 0 and every String field starts null
 * until its setter is called.
 */
public class Cover {
    //private variables
    private int id;
    private String cover_name;
    private String cover_account;
    private String cover_avatar;
    private String cover_background;
    private String cover_memo;
    /**
     * Memo and memo_02 are independent slots; setting one leaves the other unchanged.
     */
    private String cover_memo_02;

    // Empty constructor
    public Cover(){

    }

    //get id
    public int getId(){
        return this.id;
    }

    //set id
    public void setId(int id){
        this.id = id;
    }

    //get profile name
    public String getCoverName() {
        // Returns null if setCoverName was never called.
        return cover_name;
    }

    //set profile name
    public void setCoverName(String cover_name) {
        this.cover_name = cover_name;
    }

    //get cover account
    public String getCoverAccount(){return this.cover_account;}

    //set cover account
    public void setCoverAccount(String cover_account) {
        this.cover_account = cover_account;
    }

    //get profile avatar
    public String getCoverAvatar() {
        return cover_avatar;
    }

    //set profile avatar
    public void setCoverAvatar(String cover_avatar) {
        this.cover_avatar = cover_avatar;
    }

    //get profile background
    public String getCoverBackground(){
        return this.cover_background;
    }

    //set profile background
    public void setCoverBackground(String cover_background){
        this.cover_background = cover_background;
    }

    //get profile memo
    public String getCoverMemo(){
        return this.cover_memo;
    }

    //set profile memo
    public void setCoverMemo(String cover_memo) {
        this.cover_memo = cover_memo;
    }

    //get profile memo_02
    public String getCoverMemo_02(){
        return this.cover_memo_02;
    }

    //set profile memo_02
    public void setCoverMemo_02(String cover_memo_02) {
        this.cover_memo_02 = cover_memo_02;
    }
}
