/*
 * Turns a list of ayat and a QuizSetting into QuizQuestion objects. MakeQuestions runs build on a
 * new thread, and build dispatches on the first type code; only the four-choice branch uses every
 * code. Start, end and typing texts all come from the same word split and partLength. Four-choice
 * options are drawn from pool, which poolFor widens from the contents database when the quiz has
 * few ayat. Each question is tagged with pid, an underscore and its 1-based position at creation;
 * the four-choice list is shuffled afterwards, so those tags no longer follow the list order.
 */
package ir.garvorio.bahar.Quiz.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Meaning;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Builds the questions of an offline quiz from its ayat and the type codes of its setting, on a
 * background thread, and hands them to the listener on the main thread. Every question has the
 * aye it is about (ayeId), its type code (answerType) and a title (onvan).
 * <ul>
 * <li>Four-choice codes 1/15 (start), 17/16 (end), 2 (aye after or before), 3 (translation) and
 * 4 (sura and aye number): up to four options with trueAnswer the index of the right one. The
 * hard codes 15/16 put options with the same first word as the answer first. setting's question
 * count is met by walking the ayat in random order, round the list again when it is shorter.</li>
 * <li>Typing 80 (start), 81 (end), 82 (whole aye) and 83 (middle): questionText shows the aye with
 * the part to type as "...", answerList holds that part alone; 83 takes setting's count of random
 * ayat, the others one question per aye.</li>
 * <li>Matching 70 (start - number), 71 (end - number), 72 (start - end): questionText is the left
 * side and answerList the one right side, one question per aye.</li>
 * <li>Word order 50: per aye, answerList is its words in order. 51/52: one question whose
 * answerList is the start (end) of each aye in order.</li>
 * </ul>
 * For every kind but four-choice, trueAnswer is 0 and answerList is the answer in its right order.
 */
public class QuizMaker {
    private final List<Ayeclass> ayat;
    private final QuizSetting setting;
    private final int pid;
    private final ContentsDb cdb;
    private final TranslatesDb tdb;
    private final Context context;
    private final Random random = new Random();
    /** The ayat the wrong options are taken from. */
    private List<Ayeclass> pool;

    /**
     * Extracts one text from an aye, so the same function builds both the right answer from the
     * asked aye and the wrong options from other ayat.
     */
    private interface Part {
        String of(Ayeclass aye);
    }

    public QuizMaker(List<Ayeclass> ayat, QuizSetting setting, int pid, ContentsDb cdb, TranslatesDb tdb, Context context) {
        this.ayat = ayat;
        this.setting = setting;
        this.pid = pid;
        this.cdb = cdb;
        this.tdb = tdb;
        this.context = context;
    }

    /**
     * No ayat, no type code, or a failure while reading the databases ends in dataDownloadFailed.
     */
    public void MakeQuestions(DataDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // The database reads run off the main thread, and the result is posted back so the
        // listener can touch views.
        new Thread(() -> {
            ArrayList<QuizQuestion> questions = null;
            try {
                questions = build();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Copied to an effectively final local so the posted lambda can use it.
            ArrayList<QuizQuestion> result = questions;
            main.post(() -> {
                if (result == null || result.isEmpty()) listener.dataDownloadFailed();
                else listener.dataDownloadedSuccessfully(result, setting);
            });
        }).start();
    }

    private ArrayList<QuizQuestion> build() {
        ArrayList<QuizQuestion> questions = new ArrayList<>();
        List<Integer> types = setting.getTypeOfQuestion();
        // An empty list makes MakeQuestions report a failure.
        if (ayat == null || ayat.isEmpty() || types == null || types.isEmpty()) return questions;
        // The user id is read once from shared storage and stored on every question.
        String uid = new SharedStorageUtils(context).getUser().getId();
        // Only the first code picks the kind of quiz; the other codes matter only for four-choice.
        int type = types.get(0);
        if (type == 50) {
            // The text shown is label(a), so word-order questions show the sura and aye number.
            for (Ayeclass a : ayat) questions.add(question(a, "کلمات آیه را به ترتیب بچینید", label(a), 0, wordsInOrder(a), type, uid, questions));
        } else if (type == 51 || type == 52) {
            ArrayList<String> parts = new ArrayList<>();
            for (Ayeclass a : ayat) parts.add(type == 51 ? start(a) : end(a));
            String title = type == 51 ? "ابتدای آیات را به ترتیب بچینید" : "انتهای آیات را به ترتیب بچینید";
            // One question for the whole list, tied to the first aye and titled with the setting's
            // qOnvan.
            questions.add(question(ayat.get(0), title, setting.getqOnvan(), 0, parts, type, uid, questions));
        } else if (type >= 70 && type <= 72) {
            for (Ayeclass a : ayat) {
                // 70 pairs the start with the label, 71 the end with the label, and 72 the start
                // with the end.
                String left = type == 71 ? end(a) : start(a);
                String right = type == 72 ? end(a) : label(a);
                questions.add(question(a, "هر آیه را به جفت آن وصل کنید", left, 0, single(right), type, uid, questions));
            }
        } else if (type >= 80 && type <= 83) {
            // Only 83 samples the setting's count, with repeats once the ayat run out; 80 to 82
            // use every aye once.
            List<Ayeclass> chosen = type == 83 ? picks(setting.getQestionCount()) : ayat;
            for (Ayeclass a : chosen) typing(a, type, uid, questions);
        } else {
            pool = poolFor(ayat);
            List<Ayeclass> chosen = picks(setting.getQestionCount());
            // Codes are dealt round-robin: codes [1, 3] with five questions give 1, 3, 1, 3, 1.
            for (int i = 0; i < chosen.size(); i++) fourChoice(chosen.get(i), types.get(i % types.size()), uid, questions);
            // Shuffled so the round-robin pattern of types does not show.
            Collections.shuffle(questions, random);
        }
        return questions;
    }

    private void typing(Ayeclass a, int type, String uid, ArrayList<QuizQuestion> questions) {
        String[] w = words(a.getAye());
        // A 7-word aye gives p = 3: type 80 shows "... " followed by words 4 to 7 and asks for
        // words 1 to 3, while 81 shows words 1 to 4 and asks for 5 to 7.
        int p = partLength(w.length);
        String shown, hidden;
        if (type == 80) {
            shown = "... " + join(w, p, w.length);
            hidden = join(w, 0, p);
        } else if (type == 81) {
            shown = join(w, 0, w.length - p) + " ...";
            hidden = join(w, w.length - p, w.length);
        } else if (type == 82) {
            shown = label(a);
            hidden = a.getAye().trim();
        } else {
            // The middle gap keeps a quarter of the words on each side, at least one: 8 words keep
            // 2 on each side and ask for words 3 to 6. Ayat of two words or fewer keep none, so
            // the whole aye is asked for.
            int keep = w.length > 2 ? Math.max(1, w.length / 4) : 0;
            shown = join(w, 0, keep) + " ... " + join(w, w.length - keep, w.length);
            hidden = join(w, keep, w.length - keep);
        }
        // trim removes the space left when one side of the shown text is empty.
        questions.add(question(a, "بخش جاافتاده آیه را بنویسید", shown.trim(), 0, single(hidden), type, uid, questions));
    }

    private void fourChoice(Ayeclass a, int type, String uid, ArrayList<QuizQuestion> questions) {
        switch (type) {
            case 2: {
                // The next aye is preferred; with none in the same sura the previous one is asked
                // for, and an aye with neither falls back to a start question.
                Ayeclass next = neighbour(a, 1);
                boolean after = next != null;
                Ayeclass other = after ? next : neighbour(a, -1);
                if (other == null) {
                    // Falls into the default case, so this question is stored as type 1.
                    fourChoice(a, 1, uid, questions);
                    return;
                }
                Part text = x -> x.getAye().trim();
                addFourChoice(a, after ? "آیه بعد را انتخاب کنید" : "آیه قبل را انتخاب کنید", text.of(a),
                        text.of(other), text, false, type, uid, questions, other);
                break;
            }
            case 3: {
                // The translation is fetched once for the asked aye and once for every candidate
                // tried; a null or blank candidate translation is skipped.
                Part translation = x -> tdb.getTarjome(x.getAyeid(), null, context, cdb);
                addFourChoice(a, "ترجمه آیه را انتخاب کنید", a.getAye().trim(), translation.of(a), translation, false, type, uid, questions, a);
                break;
            }
            case 4: {
                Part details = this::label;
                addFourChoice(a, "سوره و شماره آیه را انتخاب کنید", a.getAye().trim(), label(a), details, false, type, uid, questions, a);
                break;
            }
            case 15:
            case 16:
            case 17: {
                // 15 asks for the start, and 16 and 17 ask for the end; hard mode is on for 15 and
                // 16.
                boolean atEnd = type != 15;
                String[] w = words(a.getAye());
                int p = partLength(w.length);
                String shown = atEnd ? join(w, 0, w.length - p) + " ..." : "... " + join(w, p, w.length);
                Part part = atEnd ? this::end : this::start;
                addFourChoice(a, atEnd ? "انتهای آیه را انتخاب کنید" : "ابتدای آیه را انتخاب کنید", shown.trim(), part.of(a), part,
                        type != 17, type, uid, questions, a);
                break;
            }
            // Any other code, 1 included, asks for the start and is stored as type 1.
            default: {
                String[] w = words(a.getAye());
                int p = partLength(w.length);
                Part part = this::start;
                addFourChoice(a, "ابتدای آیه را انتخاب کنید", ("... " + join(w, p, w.length)).trim(), part.of(a), part,
                        false, 1, uid, questions, a);
                break;
            }
        }
    }

    /**
     * The right answer plus up to three other distinct options made by part from the pool, in
     * random order. Hard questions prefer options that begin with the answer's first word.
     */
    private void addFourChoice(Ayeclass a, String title, String shown, String correct, Part part, boolean hard, int type,
                               String uid, ArrayList<QuizQuestion> questions, Ayeclass answerAye) {
        // Copied before shuffling, so pool keeps its order.
        List<Ayeclass> candidates = new ArrayList<>(pool);
        Collections.shuffle(candidates, random);
        Set<String> wrong = new LinkedHashSet<>();
        List<String> similar = new ArrayList<>();
        String firstWord = words(correct)[0];
        for (Ayeclass c : candidates) {
            // Skips the asked aye and the answer's aye, matched by id.
            if (c.getAyeid() == a.getAyeid() || c.getAyeid() == answerAye.getAyeid()) continue;
            String option = part.of(c);
            // Texts equal to the right answer are skipped; equal wrong texts collapse in the
            // LinkedHashSet, which keeps the first-seen order.
            if (option == null || option.trim().isEmpty() || option.equals(correct)) continue;
            // In hard mode the whole pool is scanned, because similar options are collected
            // alongside the others.
            if (hard && words(option)[0].equals(firstWord)) similar.add(option);
            else wrong.add(option);
            // Easy mode stops as soon as three wrong options are found.
            if (!hard && wrong.size() == 3) break;
        }
        ArrayList<String> answers = new ArrayList<>();
        // Similar options fill the three wrong slots first and the rest come from wrong; a small
        // pool can leave fewer than four choices.
        for (String s : similar) if (answers.size() < 3 && !answers.contains(s)) answers.add(s);
        for (String s : wrong) if (answers.size() < 3 && !answers.contains(s)) answers.add(s);
        answers.add(correct);
        Collections.shuffle(answers, random);
        // trueAnswer is taken after the shuffle; since no option equals correct, indexOf finds its
        // only copy.
        questions.add(question(a, title, shown, answers.indexOf(correct), answers, type, uid, questions));
    }

    private QuizQuestion question(Ayeclass a, String title, String text, int trueAnswer, ArrayList<String> answers, int type,
                                 String uid, List<QuizQuestion> made) {
        // made.size() is read before the question is added, so the first question is tagged pid_1.
        return new QuizQuestion(title, text, a.getAyeid(), pid + "_" + (made.size() + 1), trueAnswer, answers, type, uid, 1);
    }

    /**
     * count ayat in random order, going round the list again while it is shorter than count.
     */
    private List<Ayeclass> picks(int count) {
        List<Ayeclass> chosen = new ArrayList<>();
        List<Ayeclass> round = new ArrayList<>();
        // A count of 0 or less gives an empty list, which ends in dataDownloadFailed. With 5 ayat
        // and count 7, all 5 come in one random order and then 2 from a fresh shuffle, so an aye
        // can appear twice.
        while (chosen.size() < count) {
            if (round.isEmpty()) {
                round.addAll(ayat);
                Collections.shuffle(round, random);
            }
            // Taking from the shuffled round means no aye repeats before the round is used up.
            chosen.add(round.remove(0));
        }
        return chosen;
    }

    /**
     * The quiz ayat, with the ayat around them added when there are too few to give three wrong
     * options each.
     */
    private List<Ayeclass> poolFor(List<Ayeclass> list) {
        // Eight or more ayat are enough on their own.
        if (list.size() >= 8) return list;
        int min = Integer.MAX_VALUE, max = 0;
        for (Ayeclass a : list) {
            min = Math.min(min, a.getAyeid());
            max = Math.max(max, a.getAyeid());
        }
        // Reads from ten ids below the lowest to ten above the highest, never below id 1: quiz ids
        // 20 to 24 ask for 10 to 34.
        List<Ayeclass> around = cdb.GetAyeListForQuiz(new String[]{"" + Math.max(1, min - 10), "" + (max + 10)});
        // Used only when it gives more ayat than the quiz list.
        return around.size() > list.size() ? around : list;
    }

    /**
     * The aye step ids away (1 next, -1 previous) when it is in the same sura, else null.
     */
    private Ayeclass neighbour(Ayeclass a, int step) {
        int id = a.getAyeid() + step;
        // Aye ids start at 1.
        if (id < 1) return null;
        List<Ayeclass> found = cdb.GetAyeListForQuiz(new String[]{"" + id, "" + id});
        // The sura check keeps a neighbour from being taken from the next or previous sura.
        if (found.isEmpty() || found.get(0).getSnumber() != a.getSnumber()) return null;
        return found.get(0);
    }

    /**
     * The aye's words from the word-by-word table, ordered by their number there, or its text
     * split at spaces when the table has none.
     */
    private ArrayList<String> wordsInOrder(Ayeclass a) {
        ArrayList<Meaning> meanings = tdb.getWordByWordByAyeId(a.getAyeid());
        ArrayList<String> list = new ArrayList<>();
        if (meanings.isEmpty()) {
            Collections.addAll(list, words(a.getAye()));
        } else {
            // Sorted by ascending wordno before the words are listed.
            Collections.sort(meanings, (m1, m2) -> Integer.compare(m1.getWordno(), m2.getWordno()));
            for (Meaning m : meanings) list.add(m.getArabicword());
        }
        return list;
    }

    private String start(Ayeclass a) {
        String[] w = words(a.getAye());
        return join(w, 0, partLength(w.length));
    }

    private String end(Ayeclass a) {
        String[] w = words(a.getAye());
        return join(w, w.length - partLength(w.length), w.length);
    }

    private String label(Ayeclass a) {
        return "سوره " + a.getSname() + " آیه " + a.getAyeNumber();
    }

    /**
     * Words asked for at a start or end: three, fewer in short ayat, at least one.
     */
    private static int partLength(int wordCount) {
        // 1 word gives 1, 5 words give 2, and 6 or more give 3; in a one-word aye the start and
        // the end are the same word.
        return Math.max(1, Math.min(3, wordCount / 2));
    }

    private static String[] words(String text) {
        // Null text gives one empty word, so callers can always read index 0.
        return text == null ? new String[]{""} : text.trim().split("\\s+");
    }

    private static String join(String[] w, int from, int to) {
        StringBuilder sb = new StringBuilder();
        // Both bounds are clamped, so an out-of-range from or to gives a shorter or empty result
        // instead of an exception.
        for (int i = Math.max(0, from); i < Math.min(w.length, to); i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(w[i]);
        }
        return sb.toString();
    }

    private static ArrayList<String> single(String s) {
        ArrayList<String> list = new ArrayList<>();
        list.add(s);
        return list;
    }
}
