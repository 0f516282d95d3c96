/*
 * Callbacks QuizMaker posts on the main thread; each MakeQuestions call ends in one of them.
 */
package ir.garvorio.bahar.Quiz.Utils;

import java.util.ArrayList;

/**
 * Gets the questions QuizMaker built for a quiz setting, or word that they could not be built.
 */
public interface DataDownloadListener {
    void dataDownloadedSuccessfully(ArrayList<QuizQuestion> questions, QuizSetting setting);
    void dataDownloadFailed();
}
