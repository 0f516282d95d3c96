/*
 * Plain holder for a user's level statistics: medal count, sath, quiz and correct-answer totals,
 * counts of first, second and third ranks, and two medal thresholds. The values arrive through the
 * nine-argument constructor or the setters and are never derived or checked against one another.
 */
package ir.garvorio.bahar.classes;

public class UserLevel {
    private int medal;
    private int sath;
    private int CountQuiz;
    private int CountCorrect;
    private int Count1Rank;
    private int Count2Rank;
    private int Count3Rank;
    private int MedalToNextLevel;
    private int MinMedalOfThisSath;

    /**
     * Only seven fields are reset here, but the two threshold fields default to zero as ints, so a
     * new empty level has all nine values at zero.
     */
    public UserLevel() {
        this.medal=0;
        this.sath=0;
        this.CountQuiz=0;
        this.CountCorrect=0;
        this.Count1Rank=0;
        this.Count2Rank=0;
        this.Count3Rank=0;
    }

    /**
     * Arguments match the field order one to one, and any values are accepted, including negatives
     * or a medal count below the minimum for this sath.
     */
    public UserLevel(int medal, int sath, int countQuiz, int countCorrect, int count1Rank, int count2Rank, int count3Rank, int medalToNextLevel, int minMedalOfThisSath) {
        this.medal = medal;
        this.sath = sath;
        CountQuiz = countQuiz;
        CountCorrect = countCorrect;
        Count1Rank = count1Rank;
        Count2Rank = count2Rank;
        Count3Rank = count3Rank;
        MedalToNextLevel = medalToNextLevel;
        MinMedalOfThisSath = minMedalOfThisSath;
    }

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public int getSath() {
        return sath;
    }

    public void setSath(int sath) {
        this.sath = sath;
    }

    public int getCountQuiz() {
        return CountQuiz;
    }

    public void setCountQuiz(int countQuiz) {
        CountQuiz = countQuiz;
    }

    public int getCountCorrect() {
        return CountCorrect;
    }

    public void setCountCorrect(int countCorrect) {
        CountCorrect = countCorrect;
    }

    public int getCount1Rank() {
        return Count1Rank;
    }

    public void setCount1Rank(int count1Rank) {
        Count1Rank = count1Rank;
    }

    public int getCount2Rank() {
        return Count2Rank;
    }

    public void setCount2Rank(int count2Rank) {
        Count2Rank = count2Rank;
    }

    public int getCount3Rank() {
        return Count3Rank;
    }

    public void setCount3Rank(int count3Rank) {
        Count3Rank = count3Rank;
    }

    public int getMedalToNextLevel() {
        return MedalToNextLevel;
    }

    public void setMedalToNextLevel(int medalToNextLevel) {
        MedalToNextLevel = medalToNextLevel;
    }

    public int getMinMedalOfThisSath() {
        return MinMedalOfThisSath;
    }

    public void setMinMedalOfThisSath(int minMedalOfThisSath) {
        MinMedalOfThisSath = minMedalOfThisSath;
    }
}
