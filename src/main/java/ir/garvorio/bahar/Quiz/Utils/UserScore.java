/*
 * Collects one user's score figures and counters. Two construction paths fill different parts of
 * the object.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * A user's scores (all time, this and last week, this and last month), award balance and counts
 * of unseen pay requests (own and, for admins, everyone's).
 */
public class UserScore {
    private int allScore;
    private int thisWeekScore;
    private int prevWeekScore;
    private int thisMonthScore;
    private int prevMonthScore;
    private int userCash;
    private int unSeenPR;
    private int unSeenPRForAdmin;

    /**
     * Everything starts at zero. Only the five score fields have setters, so userCash and both
     * unseen counts stay zero on an object made this way.
     */
    public UserScore() {
    }

    /**
     * Sets the total, cash and both counts. The four week and month scores stay zero until their
     * setters are called.
     */
    public UserScore(int allScore, int userCash, int unSeenPR, int unSeenPRForAdmin) {
        this.allScore = allScore;
        this.userCash = userCash;
        this.unSeenPR = unSeenPR;
        this.unSeenPRForAdmin = unSeenPRForAdmin;
    }

    public int getAllScore() {
        return allScore;
    }

    public void setAllScore(int allScore) {
        this.allScore = allScore;
    }

    public int getThisWeekScore() {
        return thisWeekScore;
    }

    public void setThisWeekScore(int thisWeekScore) {
        this.thisWeekScore = thisWeekScore;
    }

    public int getPrevWeekScore() {
        return prevWeekScore;
    }

    public void setPrevWeekScore(int prevWeekScore) {
        this.prevWeekScore = prevWeekScore;
    }

    public int getThisMonthScore() {
        return thisMonthScore;
    }

    public void setThisMonthScore(int thisMonthScore) {
        this.thisMonthScore = thisMonthScore;
    }

    public int getPrevMonthScore() {
        return prevMonthScore;
    }

    public void setPrevMonthScore(int prevMonthScore) {
        this.prevMonthScore = prevMonthScore;
    }

    public int getUserCash() {
        return userCash;
    }

    public int getUnSeenPR() {
        return unSeenPR;
    }

    public int getUnSeenPRForAdmin() {
        return unSeenPRForAdmin;
    }
}
