/*
 * Holds the settings and per-user state of one quiz as a mutable bean, filled either by the full
 * constructor or by the no-arg constructor plus setters. The question types are kept twice: as a
 * list of integer codes and as a display string that MakeTypesStringForShow builds from that list.
 * The constructor and setTypeOfQuestion refresh that string. Participation is derived in the
 * constructor from a previous-score sentinel. The page mode and the scoring flag are stored as
 * ints but exposed as a QuizPage constant and a boolean, and GetQTypeListFromDashedStr turns
 * dash-separated type codes into a code list without touching the instance.
 */
package ir.garvorio.bahar.Quiz.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuizSetting {

    private int id;
    private int qestionCount;
    /**
     * Display text for typeOfQuestion; the constructor and setTypeOfQuestion rebuild it from the
     * code list, so a value passed to the constructor for it is replaced.
     */
    private String typeOfQuestionString;//انواع سوالات
    private String qOnvan;
    private int pid;
    private int startId;
    private int endId;
    private boolean hasTiming;
    private int qTime;
    private int trueCount;
    private int falseCount;
    private int localOrGlobal;
    private int manualOrAuto;
    private String dateExpire = "";
    /**
     * Ordinal of a QuizPage constant, not the constant itself; getCartOrPage indexes
     * QuizPage.values() with it, so the default 0 reads as the first constant.
     */
    private int cartOrPage;
    private int saveQuestions;
    private int fullOrLimit;
    private String StartAyeText;
    /**
     * Read through isHasScoring, where only 1 counts as true; the constructor stores its int
     * argument unchecked, so a value such as 2 would read as false.
     */
    private int hasScoring; //0-1
    private int groupId;
    private int toTypingCount;

    public int getToTypingCount() {
        return toTypingCount;
    }

    public void setToTypingCount(int toTypingCount) {
        this.toTypingCount = toTypingCount;
    }

    private String EndAyeText;
    /**
     * Kept as strings starting at "0"; the constructor never assigns timeSpent or remainingTime,
     * so they keep that value until a setter runs.
     */
    private String timeSpent = "0";
    private String JsonStrinOfObject;
    private List<Integer> typeOfQuestion;

    private String uid;
    private String dateStart = "";
    private String description;
    private int Ostan;
    private int age;
    private int mahfoozat;
    private int issubmited;
    private int grade;
    private int resultcount;
    private String uniqde_id;
    private int ispublic;
    private int multipleresult;
    private int designer;
    /**
     * Derived in the constructor from prevscore, but setSherkat can change it on its own without
     * touching prevscore.
     */
    private boolean isSherkat;
    private String quizcreatedate;
    private String FinishClockShamsi;
    private boolean hasGift;
    private boolean hasAnswer;
    private QuizScores scores;
    private int newscore;
    /**
     * When the constructor gets the -1000 sentinel, prevscore and prevgrade keep their default 0,
     * so a 0 here does not show whether the user took part; isSherkat does.
     */
    private int prevscore;
    private int prevgrade;
    private String remainingTime = "0";
    private int helpCount;
    private boolean usedHelp = false;

    /**
     * Leaves every field at its default, with typeOfQuestion null and typeOfQuestionString null,
     * until setters fill them.
     */
    public QuizSetting() {
    }

    /**
     * Copies the arguments into fields, but trueCount, falseCount, grade, newscore, helpCount,
     * timeSpent, remainingTime, JsonStrinOfObject and FinishClockShamsi are not among them and
     * keep their defaults. typeOfQuestion must be non-null, because the display string is built by
     * iterating it.
     */
    public QuizSetting(int id, int qestionCount, String typeOfQuestionString, String qOnvan, int pid, int startId, int
            endId, boolean hasTiming, int qTime, int localOrGlobal, int manualOrAuto, String dateExpire,
                       String quizcreatedate, int cartOrPage, int saveQuestions, int fullOrLimit, String startAyeText,
                       String endAyeText, String uid, String dateStart, String description, int ostan, int age, int
                               mahfoozat, int issubmited, List<Integer> typeOfQuestion, int resultcount, String
                               uniqde_id, int ispublic, int multipleresult, int designer,int prevscore,int
                               prevgrade,
                       boolean hasGift,boolean hasAnswer,QuizScores scores, int hasScoring, int groupId, int toTypingCount) {
        this.id = id;
        this.qestionCount = qestionCount;
        this.typeOfQuestionString = typeOfQuestionString;
        this.qOnvan = qOnvan;
        this.pid = pid;
        this.startId = startId;
        this.endId = endId;
        this.hasTiming = hasTiming;
        this.qTime = qTime;
        this.localOrGlobal = localOrGlobal;
        this.manualOrAuto = manualOrAuto;
        this.dateExpire = dateExpire;
        this.quizcreatedate = quizcreatedate;
        this.cartOrPage = cartOrPage;
        this.saveQuestions = saveQuestions;
        this.fullOrLimit = fullOrLimit;
        this.StartAyeText = startAyeText;
        this.EndAyeText = endAyeText;
        this.uid = uid;
        this.dateStart = dateStart;
        this.description = description;
        this.Ostan = ostan;
        this.age = age;
        this.mahfoozat = mahfoozat;
        this.issubmited = issubmited;
        this.typeOfQuestion = typeOfQuestion;
        this.resultcount = resultcount;
        this.uniqde_id = uniqde_id;
        this.multipleresult = multipleresult;
        this.ispublic = ispublic;
        this.designer = designer;
        // -1000 marks a quiz the user has not taken part in
        this.isSherkat = prevscore != -1000;
        this.hasGift = hasGift;
        this.hasAnswer = hasAnswer;
        this.scores = scores;
        // Skipping the copy keeps the sentinel out of prevscore, so code reading it never sees
        // -1000 from this constructor.
        if(prevscore!=-1000){
            this.prevscore =prevscore;
            this.prevgrade = prevgrade;
        }
        // Runs after typeOfQuestion is assigned and overwrites the typeOfQuestionString argument
        // stored earlier; a null list throws NullPointerException here.
        this.typeOfQuestionString = MakeTypesStringForShow(typeOfQuestion);
        this.hasScoring = hasScoring;
        this.groupId = groupId;
        this.toTypingCount = toTypingCount;
        this.usedHelp = false;
    }

    public int getQestionCount() {
        return qestionCount;
    }

    public void setQestionCount(int qestionCount) {
        this.qestionCount = qestionCount;
    }

    public List<Integer> getTypeOfQuestion() {
        return typeOfQuestion;
    }

    public void setTypeOfQuestion(List<Integer> typeOfQuestion) {
        // Rebuilding the string here keeps it in step with the list; setTypeOfQuestionString alone
        // can make the two differ until the next call to this setter.
        this.typeOfQuestion = typeOfQuestion;
        this.typeOfQuestionString = MakeTypesStringForShow(typeOfQuestion);
    }

    /**
     * Concatenates one checkmark-prefixed label per code, in list order. Codes without a branch
     * add nothing, repeated codes add their label again, and an empty list yields an empty string.
     * For example [3, 1] gives the label for 3 followed by the label for 1, while [1, 99] gives
     * only the label for 1.
     */
    private String MakeTypesStringForShow(List<Integer> typeOfQuestion) {
        String result = "";
        for (int t : typeOfQuestion) {
            if (t == 1)
                result += "✅  ابتدای آیات ";
            else if (t == 2)
                result += "✅  آیات قبل و بعد ";
            else if (t == 3)
                result += "✅  ترجمه آیات ";
            else if (t == 4)
                result += "✅  مشخصات آیات ";
            else if (t == 17)
                result += "✅  انتهای آیات ";
            else if (t == 15)
                result += "✅  ابتدای آیات (سخت) ";
            else if (t == 16)
                result += "✅  انتهای آیات (سخت) ";
            else if (t == 50)
                result += "✅  چینش کلمات ";
            else if (t == 51)
                result += "✅  چینش ابتدای آیات ";
            else if (t == 52)
                result += "✅  چینش انتهای آیات ";
            else if (t == 70)
                result += "✅  وصل ابتدا و شماره آیات ";
            else if (t == 71)
                result += "✅  وصل انتها و شماره آیات ";
            else if (t == 72)
                result += "✅  وصل ابتدا و انتهای آیات ";
            else if (t == 80)
                result += "✅  تایپی ابتدای آیات ";
            else if (t == 81)
                result += "✅  تایپی انتهای آیات ";
            else if (t == 82)
                result += "✅  تایپی تایپ کل آیات ";
            else if (t == 83)
                result += "✅  تایپی میان آیات ";
        }
        return result;
    }

    public String getqOnvan() {
        return qOnvan;
    }

    public void setqOnvan(String qOnvan) {
        this.qOnvan = qOnvan;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getStartId() {
        return startId;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public int getEndId() {
        return endId;
    }

    public void setEndId(int endId) {
        this.endId = endId;
    }

    public boolean isHasTiming() {
        return hasTiming;
    }

    public void setHasTiming(boolean hasTiming) {
        this.hasTiming = hasTiming;
    }

    public int getqTime() {
        return qTime;
    }

    public void setqTime(int qTime) {
        this.qTime = qTime;
    }

    public int getTrueCount() {
        return trueCount;
    }

    public void setTrueCount(int trueCount) {
        this.trueCount = trueCount;
    }

    public int getFalseCount() {
        return falseCount;
    }

    public void setFalseCount(int falseCount) {
        this.falseCount = falseCount;
    }

    /**
     * Returns localOrGlobal; the getter and setter names differ from the field name but read and
     * write the same value.
     */
    public int getIsOnline() {
        return localOrGlobal;
    }

    public void setIsOnline(int localOrGlobal) {
        this.localOrGlobal = localOrGlobal;
    }

    public int getManualOrAuto() {
        return manualOrAuto;
    }

    public void setManualOrAuto(int manualOrAuto) {
        this.manualOrAuto = manualOrAuto;
    }

    public String getDateExpire() {
        return dateExpire;
    }

    public void setDateExpire(String dateExpire) {
        this.dateExpire = dateExpire;
    }

    /**
     * Maps the stored ordinal back to a constant; a value outside 0 to values().length - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public QuizPage getCartOrPage() {
        return QuizPage.values()[cartOrPage];
    }

    /**
     * Stores only the ordinal, so reordering the QuizPage constants changes which constant
     * existing stored values map to; a null argument throws NullPointerException.
     */
    public void setCartOrPage(QuizPage cartOrPage) {
        this.cartOrPage = cartOrPage.ordinal();
    }

    public int getSaveQuestions() {
        return saveQuestions;
    }

    public void setSaveQuestions(int saveQuestions) {
        this.saveQuestions = saveQuestions;
    }

    public int getFullOrLimit() {
        return fullOrLimit;
    }

    public void setFullOrLimit(int fullOrLimit) {
        this.fullOrLimit = fullOrLimit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartAyeText() {
        return StartAyeText;
    }

    public void setStartAyeText(String startAyeText) {
        StartAyeText = startAyeText;
    }

    public String getEndAyeText() {
        return EndAyeText;
    }

    public void setEndAyeText(String endAyeText) {
        EndAyeText = endAyeText;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    public String getTypeOfQuestionString() {
        return typeOfQuestionString;
    }

    public void setTypeOfQuestionString(String typeOfQuestionString) {
        this.typeOfQuestionString = typeOfQuestionString;
    }

    public String getJsonStrinOfObject() {
        return JsonStrinOfObject;
    }

    public void setJsonStrinOfObject(String jsonStrinOfObject) {
        JsonStrinOfObject = jsonStrinOfObject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getOstan() {
        return Ostan;
    }

    public void setOstan(int ostan) {
        Ostan = ostan;
    }

    public int getIssubmited() {
        return issubmited;
    }

    public void setIssubmited(int issubmited) {
        this.issubmited = issubmited;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getResultcount() {
        return resultcount;
    }

    public void setResultcount(int resultcount) {
        this.resultcount = resultcount;
    }

    public String getUniqde_id() {
        return uniqde_id;
    }

    public void setUniqde_id(String uniqde_id) {
        this.uniqde_id = uniqde_id;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public int getMultipleresult() {
        return multipleresult;
    }

    public void setMultipleresult(int multipleresult) {
        this.multipleresult = multipleresult;
    }

    public int getDesigner() {
        return designer;
    }

    public void setDesigner(int designer) {
        this.designer = designer;
    }

    public boolean isSherkat() {
        return isSherkat;
    }

    public void setSherkat(boolean sherkat) {
        isSherkat = sherkat;
    }

    public String getQuizcreatedate() {
        return quizcreatedate;
    }

    public void setQuizcreatedate(String quizcreatedate) {
        this.quizcreatedate = quizcreatedate;
    }

    public String getFinishClockShamsi() {
        return FinishClockShamsi;
    }

    public void setFinishClockShamsi(String finishClockShamsi) {
        FinishClockShamsi = finishClockShamsi;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public boolean isHasAnswer() {
        return hasAnswer;
    }

    public void setHasAnswer(boolean hasAnswer) {
        this.hasAnswer = hasAnswer;
    }

    public QuizScores getScores() {
        return scores;
    }

    public void setScores(QuizScores scores) {
        this.scores = scores;
    }

    public int getNewscore() {
        return newscore;
    }

    public void setNewscore(int newscore) {
        this.newscore = newscore;
    }

    public int getPrevscore() {
        return prevscore;
    }

    public void setPrevscore(int prevscore) {
        this.prevscore = prevscore;
    }

    public int getPrevgrade() {
        return prevgrade;
    }

    public void setPrevgrade(int prevgrade) {
        this.prevgrade = prevgrade;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int getHelpCount() {
        return helpCount;
    }

    public void setHelpCount(int helpCount) {
        this.helpCount = helpCount;
    }

    /**
     * Parses a type string without reading or changing the instance, so callers that want the
     * display string updated must pass the result to setTypeOfQuestion. A null argument throws
     * NullPointerException at the switch.
     */
    public List<Integer> GetQTypeListFromDashedStr(String qtype) {
        List<Integer> qestionTypes = new ArrayList<Integer>();

        // Codes 50 to 83 are recognized only as an exact single-code string ending in a dash, such
        // as "71-", which gives a one-element list.
        switch (qtype) {
            case "50-":
                qestionTypes.add(50);
                break;
            case "51-":
                qestionTypes.add(51);
                break;
            case "52-":
                qestionTypes.add(52);
                break;
            case "70-":
                qestionTypes.add(70);
                break;
            case "71-":
                qestionTypes.add(71);
                break;
            case "72-":
                qestionTypes.add(72);
                break;
            case "80-":
                qestionTypes.add(80);
                break;
            case "81-":
                qestionTypes.add(81);
                break;
            case "82-":
                qestionTypes.add(82);
                break;
            case "83-":
                qestionTypes.add(83);
                break;
            default:
                // Codes 1 to 24, including 15, 16 and 17, are found by substring search, and the
                // leading "-" makes each code need a dash on both sides. For "13-2-" the text
                // "-13-2-" contains "-13-" and "-2-" but neither "-1-" nor "-3-", so the result is
                // [2, 13]. Results come out ascending whatever the input order, with duplicates
                // collapsed. A code with no trailing dash, or a code of 25 or above inside a
                // longer string, is not matched.
                for (int i = 1; i < 25; i++) {
                    if (("-" + qtype).contains("-" + i + "-"))
                        qestionTypes.add(i);
                }
                break;

        }

        return qestionTypes;
    }

    public boolean isUsedHelp() {
        return usedHelp;
    }

    public void setUsedHelp(boolean usedHelp) {
        this.usedHelp = usedHelp;
    }

    public boolean isHasScoring() {
        return hasScoring==1;
    }

    public void setHasScoring(boolean hasScoring) {
        // Writes only 1 or 0, so values set through here always read back consistently in
        // isHasScoring.
        this.hasScoring = hasScoring?1:0;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
