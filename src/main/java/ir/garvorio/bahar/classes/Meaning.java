/*
 * Carries one word entry with its position (snumber, ayenumber, wordno), Arabic and Persian forms,
 * English meaning, and separate display and typing state fields. Besides plain getters and
 * setters, it keeps a list of similar strings that starts empty and can be swapped out, plus a
 * flag set when none could be found. Display state defaults to ShowMeaningState.Show, typing state
 * to MeaningWordState.normal, and isHidden to false.
 */
package ir.garvorio.bahar.classes;

import ir.garvorio.bahar.Quiz.Utils.MeaningWordState;

import java.util.ArrayList;
import java.util.List;

public class Meaning {
    private int id;
    private int snumber;
    private int ayenumber;
    private int wordno;
    private int arabicwordid;
    private int rootid;
    private String arabicword;
    /**
     * arabicword and arabicwordLast, like persianword and persianwordLast, are separate strings;
     * neither of a pair is derived from the other.
     */
    private String arabicwordLast;
    private String persianword;
    private String persianwordLast;
    private String englishmeaning;
    private String sura;
    private String persianKForTyping;
    private String arabicKForTyping;
    /**
     * Starts as an empty list, never null, unless setSimilarList is given null.
     */
    private List<String> similarList =new ArrayList<>();
    /**
     * Kept apart from similarList, so an empty similarList and this flag can disagree; neither is
     * updated from the other.
     */
    private boolean cannotFindSimilar = false;

    /**
     * isHidden and showMeaningState are independent; changing one does not update the other.
     */
    private boolean isHidden = false;
    private MeaningWordState typigState = MeaningWordState.normal;
    private ShowMeaningState showMeaningState = ShowMeaningState.Show;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSnumber() {
        return snumber;
    }

    public void setSnumber(int snumber) {
        this.snumber = snumber;
    }

    public int getAyenumber() {
        return ayenumber;
    }

    public void setAyenumber(int ayenumber) {
        this.ayenumber = ayenumber;
    }

    public int getWordno() {
        return wordno;
    }

    public void setWordno(int wordno) {
        this.wordno = wordno;
    }

    public int getArabicwordid() {
        return arabicwordid;
    }

    public void setArabicwordid(int arabicwordid) {
        this.arabicwordid = arabicwordid;
    }

    public int getRootid() {
        return rootid;
    }

    public void setRootid(int rootid) {
        this.rootid = rootid;
    }

    public String getArabicword() {
        return arabicword;
    }

    public void setArabicword(String arabicword) {
        this.arabicword = arabicword;
    }

    public String getPersianword() {
        return persianword;
    }

    public void setPersianword(String persianword) {
        this.persianword = persianword;
    }

    public String getEnglishmeaning() {
        return englishmeaning;
    }

    public void setEnglishmeaning(String englishmeaning) {
        this.englishmeaning = englishmeaning;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public String getSura() {
        return sura;
    }

    public void setSura(String sura) {
        this.sura = sura;
    }

    public String getArabicwordLast() {
        return arabicwordLast;
    }

    public void setArabicwordLast(String arabicwordLast) {
        this.arabicwordLast = arabicwordLast;
    }

    public String getPersianKForTyping() {
        return persianKForTyping;
    }

    public void setPersianKForTyping(String persianKForTyping) {
        this.persianKForTyping = persianKForTyping;
    }

    public String getArabicKForTyping() {
        return arabicKForTyping;
    }

    public void setArabicKForTyping(String arabicKForTyping) {
        this.arabicKForTyping = arabicKForTyping;
    }

    public MeaningWordState getTypigState() {
        return typigState;
    }

    public void setTypigState(MeaningWordState typigState) {
        this.typigState = typigState;
    }

    public ShowMeaningState getShowMeaningState() {
        return showMeaningState;
    }

    public void setShowMeaningState(ShowMeaningState showMeaningState) {
        this.showMeaningState = showMeaningState;
    }

    public String getPersianwordLast() {
        return persianwordLast;
    }

    public void setPersianwordLast(String persianwordLast) {
        this.persianwordLast = persianwordLast;
    }

    public List<String> getSimilarList() {
        return similarList;
    }

    /**
     * Stores the given list reference, so the caller and this object share it afterwards.
     */
    public void setSimilarList(List<String> similarList) {
        this.similarList = similarList;
    }
    /**
     * Replaces the list with a new empty one instead of clearing it in place. A list obtained
     * earlier from getSimilarList keeps its old contents and no longer tracks this object.
     */
    public void clearSimilarList() {
        this.similarList = new ArrayList<>();
    }

    public boolean isCannotFindSimilar() {
        return cannotFindSimilar;
    }

    public void setCannotFindSimilar(boolean cannotFindSimilar) {
        this.cannotFindSimilar = cannotFindSimilar;
    }
}
