// Stands in for the app's own server: the online quiz endpoints (design, approval, lists, one quiz, ready-made questions and their marking, results, leaderboards, ranks, the dashboard's counters).
package ir.garvorio.bahar.stubs.server;

final class QuizRoutes {
    private QuizRoutes() {
    }

    static void register(ReplacementServer server) {
        Quizzes qz = server.state().onlineQuizzes;
        Accounts ac = server.state().accounts;
        server.api("v3/tryto_designquiz.php", (ex, in) -> qz.design(ac.bearer(ex), in));
        server.api("v2/tryto_changeStateOfQuiz.php", (ex, in) -> qz.changeState(ac.bearer(ex), in));
        server.api("v3/trytoget_quizlist.php", (ex, in) -> qz.list(ac.bearer(ex), Quizzes.ACTIVE));
        server.api("v2/trytoget_userquizlist.php", (ex, in) -> qz.list(ac.bearer(ex), Quizzes.DESIGNED));
        server.api("v3/trytoget_UserEngagedQuizes.php", (ex, in) -> qz.list(ac.bearer(ex), Quizzes.TAKEN));
        server.api("v3/trytoget_OneQuiz.php", (ex, in) -> qz.one(ac.bearer(ex), in));
        server.api("v2/trytoget_readyqusetions.php", (ex, in) -> qz.readyQuestions(ac.bearer(ex), in));
        server.api("v2/trytoget_truefalsecountofrq.php", (ex, in) -> qz.markReadyAnswers(ac.bearer(ex), in));
        server.api("v3/tryto_sendresult.php", (ex, in) -> qz.sendResult(ac.bearer(ex), in));
        server.api("v2/trytoget_resultsforonequiz.php", (ex, in) -> qz.results(ac.bearer(ex), in));
        server.api("v3/trytoget_scrankofusers.php", (ex, in) -> qz.ranks(ac.bearer(ex), in));
        server.api("v3/trytoget_scoredetails.php", (ex, in) -> qz.scores(ac.bearer(ex)));
    }
}
