/*
 * Builds the server addresses the app calls, as string constants joined once when the class is
 * loaded. Two private roots, one for the API and one for audio downloads, take their scheme from
 * getprefix, and each public constant appends a fixed path to one of them. Static fields
 * initialize in textual order, so the roots are declared before the constants that read them. The
 * system property must therefore be set before URLS is first touched; changing it afterwards does
 * not alter any constant.
 */
package ir.garvorio.bahar.classes;

public class URLS {
    private static final String ROOT_URL= getprefix()+"quranapp.example/bahaardar/";
    private static final String DLROOT_URL= getprefix()+"dl.quranapp.example/hifz/audio/";
    /** The system property "bahar.urlprefix" (e.g. "http://127.0.0.1:8080/"), else "https://". */
    public static String getprefix() {
        return System.getProperty("bahar.urlprefix", "https://");
    }
    /**
     * Each endpoint constant is fixed at class load, so a test that overrides the prefix sees it
     * here only if it sets the property first.
     */
    public static final String URL_REGISTER = ROOT_URL+"v2/tryto_registerkarbar.php";
    public static final String URL_EDITUSER = ROOT_URL+"v2/tryto_editkarbar.php";
    public static final String URL_IMAGEUPLOADE =ROOT_URL+ "tryto_uploadImage.php";
    public static final String URL_REGISTERIMAGEUPLOADE =ROOT_URL+ "tryto_upimg.php";
    /**
     * Ends in a slash, so a caller can append a file name to form a full download address.
     */
    public static final String URL_PROFILE_PREFIX =ROOT_URL+ "uploads/";
    /**
     * Written out in full rather than built on ROOT_URL, so this address keeps the https scheme
     * and host regardless of the bahar.urlprefix property.
     */
    public static final String Exam_URL ="https://quranapp.example/startexam/";
    /**
     * Like the uploads prefix, this ends in a slash and expects a file name to be appended.
     */
    public static final String URL_REGISTER_PREFIX =ROOT_URL+ "mfiles/";
    public static final String URL_LOGIN = ROOT_URL+"v2/tryto_loginkarbar.php";
    public static final String URL_CHANGERAMZ = ROOT_URL+"tryto_chagepassword.php";
    public static final String URL_HAMIAN = ROOT_URL+"v3/trytoget_hamilist.php";
    public static final String URL_WORDS_PREURL = DLROOT_URL +"wordsAudio/";
    public static final String URL_DESIGNEQUIZ = ROOT_URL +"v3/tryto_designquiz.php";
    public static final String URL_DESIGNEAWARD = ROOT_URL +"v2/tryto_designaward.php";
    public static final String URL_SENDRESULT = ROOT_URL+ "v3/tryto_sendresult.php";
    public static final String URL_GETONEQUIZ = ROOT_URL+"v3/trytoget_OneQuiz.php";
    public static final String URL_GETQUIZLIST = ROOT_URL+"v3/trytoget_quizlist.php";
    public static final String URL_GET_BANNER = ROOT_URL+"v3/get_banners_list.php";
    public static final String URL_GETUSERQUIZES = ROOT_URL+"v2/trytoget_userquizlist.php";
    public static final String URL_GETUSERRESULTS = ROOT_URL+"v3/trytoget_UserEngagedQuizes.php";
    public static final String URL_GETRESULTSLIST = ROOT_URL+"v2/trytoget_resultsforonequiz.php";
    public static final String URL_GETREADYQUESTIONS = ROOT_URL+"v2/trytoget_readyqusetions.php";
    public static final String URL_GetTFFromReadyQ = ROOT_URL+"v2/trytoget_truefalsecountofrq.php";
    public static final String URL_PriceAdd = ROOT_URL+"v2/tryto_addpriceforusers.php";
    public static final String URL_SendPRequset = ROOT_URL+"v2/tryto_sendoneprequest.php";
    public static final String URL_GETRANKLIST = ROOT_URL+"v3/trytoget_scrankofusers.php";
    public static final String URL_GETUSERSCORES = ROOT_URL+"v3/trytoget_scoredetails.php";
    public static final String URL_GETQUIZFORNOTICE = ROOT_URL+"v2/trytoget_quizcountfornotice.php";
    public static final String URL_GETAWARDS = ROOT_URL+"v2/trytoget_activeawards.php";
    public static final String URL_GETWINNERS = ROOT_URL+"v2/trytoget_anawardwinners.php";
    public static final String URL_CHANGEAWARDSTATE = ROOT_URL+"v2/tryto_changeStateOfAward.php";
    public static final String URL_CHANGEQUIZSTATE = ROOT_URL+"v2/tryto_changeStateOfQuiz.php";
    public static final String URL_CHANGEREQSTATE = ROOT_URL+"v2/tryto_changePRState.php";
    public static final String URL_GetCode = ROOT_URL+"v3/trytoget_acode.php";
    public static final String URL_CheckCode = ROOT_URL+"v2/trytoget_arespofcode.php";
    public static final String URL_GETUSERPROFILE = ROOT_URL+"v2/trytoget_userforprofile.php";
    public static final String URL_GETMEDALLIST = ROOT_URL+"v2/trytoget_medallisttypes.php";
    public static final String URL_DELETEUSERFROMWINNERS = ROOT_URL+"v2/tryto_removeUserFromWinners.php";
    public static final String URL_ADDUSERTOWINNERS = ROOT_URL+"v2/tryto_addUserToWinnersOfAnAward.php";
    public static final String URL_GetNotices = ROOT_URL+"v2/trytoget_noticelist.php";
    /**
     * Both tafsir prefixes hang off the audio root, so they follow the same prefix override as the
     * other download paths.
     */
    public static final String URL_Gharaati_Tafsit = DLROOT_URL+"gharaati_tafsir/";
    public static final String URL_NasimRahmat_Tafsit = DLROOT_URL+"nasimrahmat_tafsir/";
    public static final String URL_GETTarakonesh = ROOT_URL+"v2/trytoget_tarako.php";
    public static final String URL_GETPayRequest = ROOT_URL+"v2/trytoget_payreq.php";
    public static final String URL_RegMCode = ROOT_URL+"v3/trytocehck_Mcode.php";
    public static final String URL_GETRegList = ROOT_URL+"v3/trytoget_registerlist.php";
    public static final String URL_GETOLDReg = ROOT_URL+"v3/trytoget_lastRegiterData.php";
    public static final String URL_RegisterDore = ROOT_URL+"v3/tryto_registerdore.php";
}
