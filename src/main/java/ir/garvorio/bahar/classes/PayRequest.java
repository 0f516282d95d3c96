/*
 * Represents one payment request with amount, reference fields, dates, state and admin fields,
 * tied to the User who made it. The constructor builds that User from three flat arguments instead
 * of taking a User object. GetRequsetTypes supplies the fixed set of request types, each a
 * PayRequsetType with a numeric code and a label.
 */
package ir.garvorio.bahar.classes;

import java.util.ArrayList;
import java.util.List;

public class PayRequest {

    private int id;
    /**
     * Non-null after construction, since the constructor creates it; setUser can later replace it
     * or set it to null.
     */
    private User user;
    private String adminid;
    private int price;
    private String shomare;
    private String desc;
    private String mdate;
    /**
     * mdate and shdate, like answerMDate and answerShDate, are independent strings; neither of a
     * pair is converted from the other.
     */
    private String shdate;
    private int state;
    private String adminDesc;
    private int userSeen;
    private PayRequsetType RType;
    private String answerShDate;
    private String answerMDate;

    /**
     * answerMDate is passed before answerShDate, the reverse of field order, and both are Strings,
     * so swapping them still compiles. userId, userName and userPhone go into a newly created User
     * rather than into fields of this class.
     */
    public PayRequest(int id, String userId, String adminid,
                      int price, String shomare, String desc,
                      String mdate, String shdate, int state,
                      String adminDesc, int userSeen,
                      PayRequsetType RType, String answerMDate,
                      String answerShDate, String userName,String userPhone) {

        user = new User();
        this.id = id;
        this.user.setId(userId);
        this.user.setName(userName);
        this.user.setPhone(userPhone);
        this.adminid = adminid;
        this.price = price;
        this.shomare = shomare;
        this.desc = desc;
        this.mdate = mdate;
        this.shdate = shdate;
        this.state = state;
        this.adminDesc = adminDesc;
        this.userSeen = userSeen;
        this.RType = RType;
        this.answerShDate = answerShDate;
        this.answerMDate = answerMDate;
    }

    /**
     * Builds a new list on each call with five types whose codes run 0 to 4 in list order, so each
     * code equals its index. Callers may change the returned list without affecting later calls.
     */
    public static List<PayRequsetType> GetRequsetTypes() {

        List<PayRequsetType> list = new ArrayList<>();

        list.add(new PayRequsetType(0, "کارت شارژ"));
        list.add(new PayRequsetType(1, "کارت به کارت"));
        list.add(new PayRequsetType(2,"صدقه"));
        list.add(new PayRequsetType(3,"حمایت از حفظ النور"));
        list.add(new PayRequsetType(4,"هدیه به اعضاء کودک و نوجوان"));

        return list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdminid() {
        return adminid;
    }

    public void setAdminid(String adminid) {
        this.adminid = adminid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getShomare() {
        return shomare;
    }

    public void setShomare(String shomare) {
        this.shomare = shomare;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMdate() {
        return mdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public String getShdate() {
        return shdate;
    }

    public void setShdate(String shdate) {
        this.shdate = shdate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAdminDesc() {
        return adminDesc;
    }

    public void setAdminDesc(String adminDesc) {
        this.adminDesc = adminDesc;
    }

    public int getUserSeen() {
        return userSeen;
    }

    public void setUserSeen(int userSeen) {
        this.userSeen = userSeen;
    }

    public PayRequsetType getRType() {
        return RType;
    }

    public void setRType(PayRequsetType RType) {
        this.RType = RType;
    }

    public String getAnswerShDate() {
        return answerShDate;
    }

    public void setAnswerShDate(String answerShDate) {
        this.answerShDate = answerShDate;
    }

    public String getAnswerMDate() {
        return answerMDate;
    }

    public void setAnswerMDate(String answerMDate) {
        this.answerMDate = answerMDate;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
