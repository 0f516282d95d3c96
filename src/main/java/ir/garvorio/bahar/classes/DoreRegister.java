/*
 * Holds one registration record as plain mutable data, with no checks or behavior beyond storing
 * and returning values. It can be filled in one step through the 24-argument constructor, or
 * created empty and filled field by field through its setters. Several attributes are kept as a
 * numeric code paired with a display string, such as ostan with ostanName, sherkat with
 * sherkatName and reshte with reshteName. Nothing here keeps each pair consistent, so whoever
 * changes one value should change its partner too.
 */
package ir.garvorio.bahar.classes;

public class DoreRegister {
    /**
     * Numeric record key; uid below is a separate string identifier, and neither is derived from
     * the other.
     */
    private int id;
    private int dore;
    private String phone;
    private String melliCode;
    private String name;
    private String family;
    private String father;
    private int type;
    /**
     * birth and birthmiladi are two independent strings; nothing here parses or converts between
     * them, and setting one does not update the other.
     */
    private String birth;
    private String birthmiladi;
    private String personaly;
    private String parentName;

    private int ostan;
    private String ostanName;
    private int sherkat;
    /**
     * mainSherkat is stored apart from sherkat, and the constructor takes it as its very last
     * argument, not next to sherkat.
     */
    private int mainSherkat;
    private String sherkatName;
    private int reshte;
    private String reshteName;
    private String picUrl;
    private String cardUrl;
    private int group;
    private String uid;
    /**
     * isEditEnabled and isRegisterEnabled are int flags rather than booleans, so any integer is
     * accepted and stored as is.
     */
    private int isEditEnabled;
    private int isRegisterEnabled;


    /**
     * Arguments are positional and do not follow field order: uid comes fifth, right after
     * melliCode, and mainSherkat comes last, after isEditEnabled. A caller that passes values in
     * field order silently swaps same-typed values. isRegisterEnabled has no parameter and stays 0
     * until setIsRegisterEnabled is called.
     */
    public DoreRegister(int id, int dore, String phone, String melliCode, String uid, String name, String family, String father, int type, String birth, String birthmiladi, String personaly, String parentName, int ostan, String ostanName, int sherkat, String sherkatName, int reshte, String reshteName, String picUrl, String cardUrl, int group, int isEditEnabled,int mainSherkat) {
        this.id = id;
        this.dore = dore;
        this.phone = phone;
        this.melliCode = melliCode;
        this.name = name;
        this.family = family;
        this.father = father;
        this.type = type;
        this.birth = birth;
        this.birthmiladi = birthmiladi;
        this.personaly = personaly;
        this.parentName = parentName;
        this.ostan = ostan;
        this.ostanName = ostanName;
        this.sherkat = sherkat;
        this.mainSherkat = mainSherkat;
        this.sherkatName = sherkatName;
        this.reshte = reshte;
        this.reshteName = reshteName;
        this.picUrl = picUrl;
        this.cardUrl = cardUrl;
        this.group = group;
        this.uid = uid;
        this.isEditEnabled = isEditEnabled;
    }

    /**
     * Leaves every int field at 0 and every String at null, for callers that fill the record
     * through setters.
     */
    public DoreRegister() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDore() {
        return dore;
    }

    public void setDore(int dore) {
        this.dore = dore;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMelliCode() {
        return melliCode;
    }

    public void setMelliCode(String melliCode) {
        this.melliCode = melliCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getFather() {
        return father;
    }

    public void setFather(String father) {
        this.father = father;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getBirthmiladi() {
        return birthmiladi;
    }

    public void setBirthmiladi(String birthmiladi) {
        this.birthmiladi = birthmiladi;
    }

    public String getPersonaly() {
        return personaly;
    }

    public void setPersonaly(String personaly) {
        this.personaly = personaly;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getOstan() {
        return ostan;
    }

    public void setOstan(int ostan) {
        this.ostan = ostan;
    }

    public String getOstanName() {
        return ostanName;
    }

    public void setOstanName(String ostanName) {
        this.ostanName = ostanName;
    }

    public int getSherkat() {
        return sherkat;
    }

    public void setSherkat(int sherkat) {
        this.sherkat = sherkat;
    }

    public String getSherkatName() {
        return sherkatName;
    }

    public void setSherkatName(String sherkatName) {
        this.sherkatName = sherkatName;
    }

    public int getReshte() {
        return reshte;
    }

    public void setReshte(int reshte) {
        this.reshte = reshte;
    }

    public String getReshteName() {
        return reshteName;
    }

    public void setReshteName(String reshteName) {
        this.reshteName = reshteName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getIsEditEnabled() {
        return isEditEnabled;
    }

    public void setIsEditEnabled(int isEditEnabled) {
        this.isEditEnabled = isEditEnabled;
    }

    /**
     * Returns 0 for any instance built by either constructor unless the setter has been called.
     */
    public int getIsRegisterEnabled() {
        return isRegisterEnabled;
    }

    public void setIsRegisterEnabled(int isRegisterEnabled) {
        this.isRegisterEnabled = isRegisterEnabled;
    }

    public int getMainSherkat() {
        return mainSherkat;
    }

    public void setMainSherkat(int mainSherkat) {
        this.mainSherkat = mainSherkat;
    }
}
