package com.bridavik.sqlite.table;

/**
 * One tag. The database keeps tags in the link table: name in link_name, color in link_icon and
 * position in link_memo.
 */
public class Tag {
    private int id;
    private String name;
    private String color;
    private int position;

    public Tag() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
