/*
 * Groups a list of Ayeclass items under a numbered, titled entry and tracks counters and paging
 * positions for it. The list is held by reference: getAyeInJabe returns it live, and
 * setADDAyeInJabe and AddAyeToJabe append to that same list. toString returns Onvan for display.
 */
package ir.garvorio.bahar.classes;

import java.util.ArrayList;

public class JabehaClass {
    private int Id;
    private int JNumber;
    private String Onvan;
    private ArrayList<Ayeclass> AyeInJabe;
    private int Pid;
    private int Jcount;
    private boolean IsSelected = false;
    private int JCanMoroorCount;
    private int Jdays;
    private int temprevpage = 0;
    private int tempindexpage = 0;

    /**
     * Only this constructor creates its own empty list; the other stores whatever list it is
     * given.
     */
    public JabehaClass(){
        AyeInJabe = new ArrayList<>();
    }


    /**
     * Stores ayes without copying, so later appends through this object also change the caller's
     * list. A null ayes makes the add methods throw NullPointerException.
     */
    public JabehaClass(int id, int jnumber, String onvan, ArrayList<Ayeclass> ayes, int pid,int jcount){
        Id= id;
        JNumber=jnumber;
        Onvan=onvan;
        AyeInJabe=ayes;
        Pid=pid;
        Jcount=jcount;
    }

    @Override
    public String toString() {
        return this.Onvan;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getJNumber() {
        return JNumber;
    }

    public void setJNumber(int JNumber) {
        this.JNumber = JNumber;
    }

    public String getOnvan() {
        return Onvan;
    }

    public void setOnvan(String onvan) {
        Onvan = onvan;
    }

    public ArrayList<Ayeclass> getAyeInJabe() {
        return AyeInJabe;
    }

    public void setAyeInJabe(ArrayList<Ayeclass> ayeInJabe) {
        AyeInJabe = ayeInJabe;
    }

    /**
     * Appends every element of ayeInJabe after the existing ones, keeping order, and duplicates
     * are added again. For example, a list of 3 plus an argument of 2 gives 5.
     */
    public void setADDAyeInJabe(ArrayList<Ayeclass> ayeInJabe) {
        for (int i=0; i<ayeInJabe.size(); i++)
            AyeInJabe.add(ayeInJabe.get(i));
    }

    public void AddAyeToJabe(Ayeclass aye) {
        AyeInJabe.add(aye);
    }

    public int getPid() {
        return Pid;
    }

    public void setPid(int pid) {
        Pid = pid;
    }

    public int getJcount() {
        return Jcount;
    }

    public void setJcount(int jcount) {
        Jcount = jcount;
    }

    public boolean isSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }
    public int getJCanMoroorCount() {
        return JCanMoroorCount;
    }

    public void setJCanMoroorCount(int JCanMoroorCount) {
        this.JCanMoroorCount = JCanMoroorCount;
    }

    /**
     * Adds one to JCanMoroorCount, which starts at 0.
     */
    public void increaseJCanMoroor(){
        this.JCanMoroorCount = this.JCanMoroorCount+1;
    }
    public int getJdays() {
        return Jdays;
    }

    public void setJdays(int jdays) {
        Jdays = jdays;
    }

    /**
     * Unlike AyeInJabe, this list is never created here and stays null until setCanmoroorList is
     * called.
     */
    private ArrayList<Ayeclass> CanmoroorList;

    public ArrayList<Ayeclass> getCanmoroorList() {
        return CanmoroorList;
    }

    public void setCanmoroorList(ArrayList<Ayeclass> canmoroorList) {
        CanmoroorList = canmoroorList;
    }

    public int getTemprevpage() {
        return temprevpage;
    }

    public void setTemprevpage(int temprevpage) {
        this.temprevpage = temprevpage;
    }

    public int getTempindexpage() {
        return tempindexpage;
    }

    public void setTempindexpage(int tempindexpage) {
        this.tempindexpage = tempindexpage;
    }



}
