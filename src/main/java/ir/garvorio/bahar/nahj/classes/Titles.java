/*
 * Holds one title record as a mutable bean: a JSON object beside a text stem and integer id,
 * group, order, type, resource and title numbers, each passed straight through its own getter and
 * setter with no checks or derived values.
 */
package ir.garvorio.bahar.nahj.classes;

import org.json.JSONObject;

public class Titles {

    /**
     * setTitle stores the caller's object by reference, so later changes to that object show
     * through getTitle.
     */
    private JSONObject title;
    /**
     * Until set, every int field reads 0, and Stem and title read null.
     */
    private int id;
    private String Stem;
    private int GroupNo;
    private int OrderNo;
    private int Type;
    private int ResourceId;
    private int title_number;

    public JSONObject getTitle() {
        return title;
    }

    public void setTitle(JSONObject title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStem() {
        return Stem;
    }

    public void setStem(String stem) {
        Stem = stem;
    }

    public int getGroupNo() {
        return GroupNo;
    }

    public void setGroupNo(int groupNo) {
        GroupNo = groupNo;
    }

    public int getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(int orderNo) {
        OrderNo = orderNo;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getResourceId() {
        return ResourceId;
    }

    public void setResourceId(int resourceId) {
        ResourceId = resourceId;
    }

    public int getTitle_number() {
        return title_number;
    }

    public void setTitle_number(int title_number) {
        this.title_number = title_number;
    }
}
