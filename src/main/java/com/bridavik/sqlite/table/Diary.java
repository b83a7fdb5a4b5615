/*
 * Holds one diary entry as 43 string fields plus an int id, and declares no constructor, so a new
 * instance reads back id 0 and null for every string until setters fill it. Each field has one
 * getter and one setter that read or assign it directly, with no parsing, trimming or validation.
 * Values such as year, month, day or colors therefore stay text in whatever form the caller
 * supplied. Nothing checks that the three date fields together form a real date.
 */
package com.bridavik.sqlite.table;

public class Diary {
    /**
     * The id accessors are spelled getID and setID, unlike the getId and setId of the other
     * classes in this package.
     */
    private int _id;
    private String _year;
    private String _month;
    /**
     * Year, month and day are three separate strings, and setting one never touches the others, so
     * a caller changing a date has to set all three.
     */
    private String _day;
    private String _weather;
    private String _star;
    private String _bgcolor;
    private String _time;
    private String _title;
    private String _notes;
    /**
     * _note_00 through _note_11 form twelve numbered slots, separate from _notes, each with its
     * own accessor pair; there is no indexed accessor, so code that walks them has to call each
     * method by name.
     */
    private String _note_00;
    private String _note_01;
    private String _note_02;
    private String _note_03;
    /**
     * Photograph slots run from _01 to _11, eleven in all, with no _00 counterpart to _note_00;
     * _primary_photo is a separate field that no method links to these slots.
     */
    private String _photograph_01;
    private String _photograph_02;
    private String _photograph_03;
    private String _primary_photo;
    private String _text_color;
    private String _text_align;
    private String _video_path;
    private String _video_title;
    private String _audio_name;
    private String _location;
    private String _map_path;
    private String _timestamp_color;
    private String _weather_condition;
    /**
     * Later note and photograph slots are declared after the other fields, so slot numbers, not
     * declaration order, give their sequence.
     */
    private String _note_04;
    private String _note_05;
    private String _note_06;
    private String _note_07;
    private String _note_08;
    private String _photograph_04;
    private String _photograph_05;
    private String _photograph_06;
    private String _note_09;
    private String _note_10;
    private String _note_11;
    private String _photograph_07;
    private String _photograph_08;
    private String _photograph_09;
    private String _photograph_10;
    private String _photograph_11;
    private String _font;

    /**
     * Returns 0 until setID is called, since nothing else assigns the id.
     */
    public int getID(){
        return this._id;
    }

    public void setID(int id){
        this._id = id;
    }

    public String getYear(){
        return this._year;
    }

    public void setYear(String year){
        this._year = year;
    }

    public String getMonth(){
        return this._month;
    }

    public void setMonth(String month){
        this._month = month;
    }

    public String getDay(){
        return this._day;
    }

    public void setDay(String day){
        this._day = day;
    }

    public String getTime(){
        return this._time;
    }

    public void setTime(String time){
        this._time = time;
    }

    public String getWeather(){
        return this._weather;
    }

    public void setWeather(String weather){
        this._weather = weather;
    }

    /**
     * _notes is its own field; setting it leaves the twelve numbered note slots unchanged.
     */
    public String getNotes(){
        return this._notes;
    }

    public void setNotes(String notes){
        this._notes = notes;
    }

    public String getTitle(){
        return this._title;
    }

    public void setTitle(String title){
        this._title = title;
    }

    public String getNote_00(){
        return this._note_00;
    }

    public String getNote_01() {
        return this._note_01;
    }

    public String getNote_02() {
        return this._note_02;
    }

    public String getNote_03() {
        return this._note_03;
    }

    public String getNote_04() {
        return this._note_04;
    }

    public String getNote_05() {
        return this._note_05;
    }

    public String getNote_06() {
        return this._note_06;
    }

    public String getNote_07() {
        return this._note_07;
    }

    public String getNote_08() {
        return this._note_08;
    }

    public String getNote_09() {
        return this._note_09;
    }

    public String getNote_10() {
        return this._note_10;
    }
    public String getNote_11() {
        return this._note_11;
    }

    /**
     * Each numbered setter writes only the slot in its own name, and passing null simply clears
     * that slot.
     */
    public void setNote_00(String note){
        this._note_00 = note;
    }

    public void setNote_01(String note){
        this._note_01 = note;
    }

    public void setNote_02(String note){
        this._note_02 = note;
    }

    public void setNote_03(String note){
        this._note_03 = note;
    }

    public void setNote_04(String note){
        this._note_04 = note;
    }

    public void setNote_05(String note){
        this._note_05 = note;
    }

    public void setNote_06(String note){
        this._note_06 = note;
    }

    public void setNote_07(String note){
        this._note_07 = note;
    }

    public void setNote_08(String note){
        this._note_08 = note;
    }

    public void setNote_09(String note){
        this._note_09 = note;
    }

    public void setNote_10(String note){
        this._note_10 = note;
    }

    public void setNote_11(String note){
        this._note_11 = note;
    }

    public String getPhotograph_01(){
        return this._photograph_01;
    }

    public String getPhotograph_02(){
        return this._photograph_02;
    }

    public String getPhotograph_03(){
        return this._photograph_03;
    }

    public String getPhotograph_04(){
        return this._photograph_04;
    }

    public String getPhotograph_05(){
        return this._photograph_05;
    }

    public String getPhotograph_06(){
        return this._photograph_06;
    }

    public String getPhotograph_07(){
        return this._photograph_07;
    }

    public String getPhotograph_08(){
        return this._photograph_08;
    }

    public String getPhotograph_09(){
        return this._photograph_09;
    }

    public String getPhotograph_10(){
        return this._photograph_10;
    }

    public String getPhotograph_11(){
        return this._photograph_11;
    }

    /**
     * Stores the string as given; nothing here checks its form or that it names an existing file.
     */
    public void setPhotograph_01(String path){
        this._photograph_01 = path;
    }

    public void setPhotograph_02(String path){
        this._photograph_02 = path;
    }

    public void setPhotograph_03(String path){
        this._photograph_03 = path;
    }

    public void setPhotograph_04(String path){
        this._photograph_04 = path;
    }

    /**
     * Slots _05 to _11 use the same direct assignment, written on one line each.
     */
    public void setPhotograph_05(String path) { this._photograph_05 = path; }

    public void setPhotograph_06(String path) { this._photograph_06 = path; }

    public void setPhotograph_07(String path) { this._photograph_07 = path; }

    public void setPhotograph_08(String path) { this._photograph_08 = path; }

    public void setPhotograph_09(String path) { this._photograph_09 = path; }

    public void setPhotograph_10(String path) { this._photograph_10 = path; }

    public void setPhotograph_11(String path) { this._photograph_11 = path; }

    /**
     * The star value is kept as a string, so any numeric use needs the caller to parse it.
     */
    public String getStar(){
        return this._star;
    }

    public void setStar(String star){
        this._star = star;
    }

    public String getBgColor(){
        return this._bgcolor;
    }

    public void setBgColor(String color){
        this._bgcolor = color;
    }

    /**
     * Returns whatever setPrimaryPhoto stored, independent of the numbered photograph slots.
     */
    public String getPrimaryPhoto(){
        return this._primary_photo;
    }

    public void setPrimaryPhoto(String photo){
        this._primary_photo = photo;
    }

    public String getTextColor(){
        return this._text_color;
    }

    public void setTextColor(String color){
        this._text_color = color;
    }

    public String getTextAlign(){
        return this._text_align;
    }

    public void setTextAlign(String align){
        this._text_align = align;
    }

    public String getVideoPath(){
        return this._video_path;
    }

    /**
     * Video path and title are independent fields; setting one leaves the other as it was.
     */
    public void setVideoPath(String path){
        this._video_path = path;
    }

    public String getVideoTitle(){
        return this._video_title;
    }

    public void setVideoTitle(String title){
        this._video_title = title;
    }

    public String getAudioName(){
        return this._audio_name;
    }

    public void setAudioName(String name){
        this._audio_name = name;
    }

    public String getLocation(){
        return this._location;
    }

    public void setLocation(String location){
        this._location = location;
    }

    public String getMapPath(){
        return this._map_path;
    }

    public void setMapPath(String path){
        this._map_path = path;
    }

    public String getTimestampColor(){
        return this._timestamp_color;
    }

    public void setTimestampColor(String color){
        this._timestamp_color = color;
    }

    public String getWeatherCondition(){
        return this._weather_condition;
    }

    /**
     * Weather condition is separate from _weather, and each setter touches only its own field.
     */
    public void setWeatherCondition(String condition){
        this._weather_condition = condition;
    }

    public String getFont(){
        return this._font;
    }

    /**
     * Like every other setter here, it assigns directly without trimming or checking the value.
     */
    public void setFont(String font) { this._font = font; }
}
