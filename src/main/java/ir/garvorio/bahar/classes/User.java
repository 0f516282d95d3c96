/*
 * Mutable record for one user's profile, holding identity, contact, age, avatar and location
 * fields together with a nested UserLevel of progress counters. Objects are built either empty
 * with a fresh UserLevel or from the sixteen-argument constructor, then adjusted through the
 * setters. No method checks or cross-links values, so the caller keeps related fields consistent.
 */
package ir.garvorio.bahar.classes;

public class User {
    private String name;
    private String phone;
    private int age;
    private int mahfoozat;
    private String id;
    private int type;
    private int mbscore;
    private int isComplted;
    private int jensiat;
    private int avatarid;
    private String birthday;
    /**
     * The state is held in the same City type as the city.
     */
    private City city;
    private City state;
    /**
     * Stored apart from the city object; setting one does not update the other.
     */
    private int citycode;
    private String chPhone;
    private UserLevel userLevel;
    private int khadem;
    private int hamiHefz;
    private String userTokens;

    /**
     * Creating a UserLevel here means getUserLevel never returns null on an empty user, while
     * city, state, birthday and the strings start out null.
     */
    public User() {
        userLevel=new UserLevel();
    }

    /**
     * The parameters run in a different order from the fields, for example hamiHefz comes before
     * khadem, so swapped int arguments compile silently. Birthday, city and state are not among
     * them and stay null, and a null userLevel is stored as given.
     */
    public User(String id, String name, String phone, int age, int mahfoozat, int citycode, int jensiat, int type, int mbscore, int avatarid, int isComplted, String chPhone, UserLevel userLevel, int hamiHefz,int khadem,String tokens) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.age = age;
        this.mahfoozat = mahfoozat;
        this.citycode = citycode;
        this.jensiat = jensiat;
        this.type = type;
        this.avatarid = avatarid;
        this.mbscore = mbscore;
        this.isComplted=isComplted;
        this.chPhone=chPhone;
        this.userLevel=userLevel;
        this.khadem=khadem;
        this.hamiHefz=hamiHefz;
        this.userTokens=tokens;
    }

    public int getHamiHefz() {
        return hamiHefz;
    }

    public void setHamiHefz(int hamiHefz) {
        this.hamiHefz = hamiHefz;
    }

    public int getKhadem() {
        return khadem;
    }

    public void setKhadem(int khadem) {
        this.khadem = khadem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getMahfoozat() {
        return mahfoozat;
    }

    public void setMahfoozat(int mahfoozat) {
        this.mahfoozat = mahfoozat;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMbscore() {
        return mbscore;
    }

    public void setMbscore(int mbscore) {
        this.mbscore = mbscore;
    }

    public int getAvatarid() {
        return avatarid;
    }

    public void setAvatarid(int avatarid) {
        this.avatarid = avatarid;
    }

    public int getJensiat() {
        return jensiat;
    }

    public void setJensiat(int jensiat) {
        this.jensiat = jensiat;
    }

    public City getState() {
        return state;
    }

    public void setState(City state) {
        this.state = state;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIsComplted() {
        return isComplted;
    }

    public void setIsComplted(int isComplted) {
        this.isComplted = isComplted;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public int getCitycode() {
        return citycode;
    }

    public void setCitycode(int citycode) {
        this.citycode = citycode;
    }

    public String getChPhone() {
        return chPhone;
    }

    public void setChPhone(String chPhone) {
        this.chPhone = chPhone;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    /**
     * Keeps the passed reference rather than a copy, so later changes to that UserLevel show up
     * through this user.
     */
    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserTokens() {
        return userTokens;
    }

    /**
     * All tokens live in one string; nothing here splits or checks its format.
     */
    public void setUserTokens(String userTokens) {
        this.userTokens = userTokens;
    }
}
