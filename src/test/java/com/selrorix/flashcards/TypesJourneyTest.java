/*
 * Plays the first category's eight types through their screens and checks the results database
 * after each answer. `row` reads a card's row for a type from the resmain table. `field` reaches
 * into a fragment found by tag, so a test can learn the correct answer and then answer right or
 * wrong on purpose. `answerQuestions` and `nextFromResult` take a four-way type to its result and
 * check that the following type is unlocked. `openTypesWithAllOpen` seeds passed Pairs answers so
 * that every type can be opened directly. `backToTypes` returns to the types screen.
 */
package com.selrorix.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.CardSet;
import com.selrorix.flashcards.util.Picture;
import com.selrorix.flashcards.util.ResultsDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Passes the eight types of the first category in order, as a learner does, and plays them again. */
public class TypesJourneyTest extends AppTest {

    /** correctcount, wrongcount, isanswered, lastpass, cardtime of a card's row for a type. */
    private int[] row(long cardId, int type) {
        // Opens the file read-only on each call and closes it before returning, so each check
        // reads what the app has written to the database so far.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("results").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT correctcount, wrongcount, isanswered, lastpass, cardtime FROM resmain WHERE cardid = ? AND typeno = ?",
                new String[] {String.valueOf(cardId), String.valueOf(type)});
        // The row must already exist: on an empty cursor, `getInt` throws instead of returning a
        // value.
        c.moveToFirst();
        int[] row = {c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4)};
        c.close();
        db.close();
        return row;
    }

    /**
     * T is taken from the caller's target type, so a field of a different type fails with a
     * ClassCastException at the call site.
     */
    private <T> T field(String tag, String name) {
        return ReflectionHelpers.getField(fragment(tag), name);
    }

    private void start(int typeButton) {
        // The type's button opens its start screen, and that screen's Start button opens the type
        // itself.
        click(typeButton);
        click(R.id.btn_Type_Start_Start);
    }

    /** Answers a four-way question type: one wrong answer, then right ones until its result shows. */
    private void answerQuestions(String tag, int type, int countId, int... answers) {
        Object question = field(tag, "question");
        int correct = ReflectionHelpers.callInstanceMethod(question, "getCorrectAnswer");
        long card = ReflectionHelpers.<Picture>callInstanceMethod(question, "getCard").getRowId();
        assertEquals("(1/5)", text(countId));
        click(answers[correct % 4]);
        later(2500);
        // After the wrong answer, the card's wrongcount is 1 and the counter still reads (1/5): a
        // wrong answer does not move the counter on.
        assertEquals(1, row(card, type)[1]);
        assertEquals("(1/5)", text(countId));
        // Loops until the type's result fragment shows. The bound of 10 makes the test fail rather
        // than loop forever if the result never appears.
        for (int i = 0; !shown(MainActivity.typeResultFragTag); i++) {
            assertTrue(i < 10);
            question = field(tag, "question");
            card = ReflectionHelpers.<Picture>callInstanceMethod(question, "getCard").getRowId();
            click(answers[ReflectionHelpers.<Integer>callInstanceMethod(question, "getCorrectAnswer") - 1]);
            later(1500);
            assertEquals(1, row(card, type)[0]);
            // Checked only while questions remain: after the (i+1)th right answer the counter
            // should read i+2, for example "(2/5)" after the first right answer.
            if (!shown(MainActivity.typeResultFragTag)) assertEquals("(" + (i + 2) + "/5)", text(countId));
        }
        nextFromResult(type);
    }

    private void nextFromResult(int type) {
        // `type_names` is indexed by type number, as `TYPE_BUTTONS` is.
        assertEquals("Type: " + context.getResources().getStringArray(R.array.type_names)[type], text(R.id.tv_Type_Result_TypeName));
        click(R.id.btn_Type_Result_Next);
        // Only valid for types 0 to 6, because `TYPE_BUTTONS` holds eight entries and this reads
        // entry `type + 1`.
        assertTrue(view(TypesTest.TYPE_BUTTONS[type + 1]).isEnabled());
    }

    /** Opens the first category's types, every one of them open: pairs passed. */
    private void openTypesWithAllOpen() {
        chooseLanguage("EN");
        launch();
        // Arguments are category, card, result (1 right), seconds and type. Each of the five cards
        // gets a right Pairs answer (type 6), so the streak becomes 7 and every type up to text
        // typing is open.
        for (long card = 1; card <= 5; card++) new ResultsDatabase(context).recordAnswer(1, card, 1, 3, 6);
        tapRow((RecyclerView) view(R.id.rv_Cats_Cats), 0);
        click(R.id.btn_Cat_Stat_Next);
    }

    /** Back from a type through its start screen. */
    private void backToTypes() {
        // The first back leaves the type for its start screen, and the second leaves that for the
        // types screen.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
    }

    @Test
    public void everyTypeRecordsItsAnswersAndPassingAllEightCompletesTheCategory() {
        chooseLanguage("EN");
        launch();
        tapRow((RecyclerView) view(R.id.rv_Cats_Cats), 0);
        click(R.id.btn_Cat_Stat_Next);

        // 0 Learn: browse, play, and leave through the end dialog
        start(R.id.ib_Types_Learn);
        assertEquals("(1/5)", text(R.id.tv_Learn_Count));
        assertEquals("Hund", text(R.id.tv_Learn_CardText));
        click(R.id.ib_Learn_Play);
        for (int card = 2; card <= 5; card++) {
            click(R.id.ib_Learn_Next);
            assertEquals("(" + card + "/5)", text(R.id.tv_Learn_Count));
        }
        click(R.id.ib_Learn_Prev);
        assertEquals("(4/5)", text(R.id.tv_Learn_Count));
        click(R.id.ib_Learn_Next);
        click(R.id.ib_Learn_Next);
        // Going from the fifth card with Next shows the end dialog instead of another card.
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(MainActivity.learnFragTag));
        // Ending Learn sets lastpass (index 3) to 1 on each of the five cards for type 0.
        for (long card = 1; card <= 5; card++) assertEquals(1, row(card, 0)[3]);
        activity.onBackPressed();
        idle();
        assertTrue(view(R.id.ib_Types_LearnTest).isEnabled());

        // 1 Learn test: a "no" with its time, then "yes" until the result
        start(R.id.ib_Types_LearnTest);
        long card = ReflectionHelpers.<Picture>getField(fragment(MainActivity.learnTestFragTag), "card").getRowId();
        // About 65.5 seconds pass before the answer: the timer shows 01:0x, and cardtime stores
        // the whole 65 seconds.
        later(65_500);
        assertTrue(text(R.id.chr_Learn_Test_Timer).startsWith("01:0"));  // ticks once a second
        click(R.id.ib_Learn_Test_No);
        assertEquals(1, row(card, 1)[1]);
        assertEquals(65, row(card, 1)[4]);
        // A bound of 12 rounds lets the "no" card come back before the result shows.
        for (int i = 0; !shown(MainActivity.typeResultFragTag); i++) {
            assertTrue(i < 12);
            card = ReflectionHelpers.<Picture>getField(fragment(MainActivity.learnTestFragTag), "card").getRowId();
            click(R.id.ib_Learn_Test_Yes);
            assertEquals(1, row(card, 1)[0]);
        }
        nextFromResult(1);

        // 2 to 5: four-way questions
        start(R.id.ib_Types_PicToText);
        answerQuestions(MainActivity.picToTextFragTag, 2, R.id.tv_Pic_To_Text_Count, R.id.btn_Pic_To_Text_Ans1,
                R.id.btn_Pic_To_Text_Ans2, R.id.btn_Pic_To_Text_Ans3, R.id.btn_Pic_To_Text_Ans4);
        start(R.id.ib_Types_TextToPic);
        answerQuestions(MainActivity.textToPicFragTag, 3, R.id.tv_Text_To_Pic_Count, R.id.iv_Text_To_Pic_Card1,
                R.id.iv_Text_To_Pic_Card2, R.id.iv_Text_To_Pic_Card3, R.id.iv_Text_To_Pic_Card4);
        start(R.id.ib_Types_VocToPic);
        answerQuestions(MainActivity.vocToPicFragTag, 4, R.id.tv_Voc_To_Pic_Count, R.id.iv_Voc_To_Pic_Card1,
                R.id.iv_Voc_To_Pic_Card2, R.id.iv_Voc_To_Pic_Card3, R.id.iv_Voc_To_Pic_Card4);
        start(R.id.ib_Types_VocToText);
        answerQuestions(MainActivity.vocToTextFragTag, 5, R.id.tv_Voc_To_Text_Count, R.id.btn_Voc_To_Text_Ans1,
                R.id.btn_Voc_To_Text_Ans2, R.id.btn_Voc_To_Text_Ans3, R.id.btn_Voc_To_Text_Ans4);

        // 6 Pairs: one wrong pair, then match every picture to its name
        start(R.id.ib_Types_Pair);
        int[] pictures = {R.id.iv_Pair_RightCardPic1, R.id.iv_Pair_RightCardPic2, R.id.iv_Pair_RightCardPic3, R.id.iv_Pair_RightCardPic4};
        int[] names = {R.id.tv_Pair_LeftCardText1, R.id.tv_Pair_LeftCardText2, R.id.tv_Pair_LeftCardText3, R.id.tv_Pair_LeftCardText4};
        CardSet round = field(MainActivity.pairFragTag, "roundCards");
        // Chooses a name button that belongs to a different card than picture 0. If name 0 matches
        // picture 0, name 1 is used; this relies on the four name ids being distinct.
        int wrongName = round.getTextCardIds()[0] == round.getImageCardIds()[0] ? 1 : 0;
        click(pictures[0]);
        click(names[wrongName]);
        later(1500);
        assertEquals(1, row(round.getImageCardIds()[0], 6)[1]);
        // A wrong pair raises wrongcount both for the picture's card and for the name's card.
        assertEquals(1, row(round.getTextCardIds()[wrongName], 6)[1]);
        for (int rounds = 0; !shown(MainActivity.typeResultFragTag); rounds++) {
            assertTrue(rounds < 4);
            round = field(MainActivity.pairFragTag, "roundCards");
            for (int i = 0; i < 4 && !shown(MainActivity.typeResultFragTag); i++) {
                int name = 0;
                while (round.getTextCardIds()[name] != round.getImageCardIds()[i]) name++;
                click(pictures[i]);
                click(names[name]);
                later(1500);
                // Index 2 is isanswered, which becomes 1 once the card's pair is matched.
                assertEquals(1, row(round.getImageCardIds()[i], 6)[2]);
            }
        }
        nextFromResult(6);

        // 7 Text typing: one wrong word, then the right ones, ending in the category's result
        start(R.id.ib_Types_TextTyping);
        EditText answer = view(R.id.et_Text_Typing_Answer);
        String word = text(R.id.tv_Text_Typing_CardText);
        // Replaces every character with x, for example "Hund" becomes "xxxx": a wrong answer of
        // the same length, which is enough to enable Next.
        answer.setText(word.replaceAll(".", "x"));
        assertTrue(view(R.id.ib_Text_Typing_Next).isEnabled());
        click(R.id.ib_Text_Typing_Next);
        // A longer wait than the 1500 used after right answers, so the wrong answer's delayed
        // steps have run before the counter is read; the counter stays at (1/5).
        later(4500);
        assertEquals("(1/5)", text(R.id.tv_Text_Typing_Count));
        for (int i = 0; !shown(MainActivity.catResultFragTag); i++) {
            assertTrue(i < 12);
            // The right word is typed in lower case, and the loop can end only if these answers
            // count as right.
            answer.setText(text(R.id.tv_Text_Typing_CardText).toLowerCase());
            click(R.id.ib_Text_Typing_Next);
            later(1500);
        }
        // The last type ends in the category result, not in a type result.
        assertEquals("Cards: 5", text(R.id.tv_Cat_Result_CardNum));

        // other categories, then the category's statistics show every type passed
        click(R.id.btn_Cat_Result_OtherCats);
        assertTrue(shown(MainActivity.catsFragTag));
        RecyclerView list = view(R.id.rv_Cats_Cats);
        ProgressBar progress = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.pb_cr_progress);
        // All eight types passed fill the category's progress bar: 8 of 8.
        assertEquals(8, progress.getProgress());
        assertEquals(8, progress.getMax());
        tapRow(list, 0);
        assertEquals("Current type: Text typing", text(R.id.tv_Cat_Stat_Type));
        assertEquals("Progress: 100%", text(R.id.tv_Cat_Stat_Progress));
    }

    @Test
    public void theCategoryResultResetsTheCategory() {
        openTypesWithAllOpen();
        ResultsDatabase results = new ResultsDatabase(context);
        start(R.id.ib_Types_TextTyping);
        for (int i = 0; !shown(MainActivity.catResultFragTag); i++) {
            assertTrue(i < 8);
            ((EditText) view(R.id.et_Text_Typing_Answer)).setText(text(R.id.tv_Text_Typing_CardText));
            click(R.id.ib_Text_Typing_Next);
            later(1500);
        }
        // Ten correct: the five seeded Pairs answers plus the five typed ones.
        assertEquals("Correct: 10", text(R.id.tv_Cat_Result_CorrectNum));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("type_7_Passed_1", false));

        // Reset clears category 1's counts, its streak and the type-7 passed flag, and then
        // returns to a type start screen.
        click(R.id.btn_Cat_Result_Reset);
        assertEquals(0, results.getCorrectCount(1, -1));
        assertEquals(0, results.getStreakCount(1, 5));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("type_7_Passed_1", true));
        assertTrue(shown(MainActivity.typeStartFragTag));
    }

    @Test
    public void aHiddenTimerStillTimesEachAnswer() {
        // The timer is hidden before launch, to show that answer times are still recorded.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Show_Timer", false).commit();
        openTypesWithAllOpen();

        start(R.id.ib_Types_LearnTest);
        long card = ReflectionHelpers.<Picture>getField(fragment(MainActivity.learnTestFragTag), "card").getRowId();
        later(5000);
        click(R.id.ib_Learn_Test_No);
        // Five seconds are stored although no timer is on screen.
        assertEquals(5, row(card, 1)[4]);

        backToTypes();
        start(R.id.ib_Types_TextTyping);
        // The text-typing fragment keeps its card in `currentCard`, unlike the learn test's
        // `card`.
        card = ReflectionHelpers.<Picture>getField(fragment(MainActivity.textTypingFragTag), "currentCard").getRowId();
        later(3000);
        ((EditText) view(R.id.et_Text_Typing_Answer)).setText(text(R.id.tv_Text_Typing_CardText).replaceAll(".", "x"));
        click(R.id.ib_Text_Typing_Next);
        assertEquals(3, row(card, 7)[4]);
    }

    @Test
    public void aReplayOfAPassedTypeKeepsItsProgressOnTheNextVisit() {
        // Types 4 and 5 are marked as passed first, so these runs are replays of passed types.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("type_4_Passed_1", true).putBoolean("type_5_Passed_1", true).commit();
        openTypesWithAllOpen();

        String[] tags = {MainActivity.vocToPicFragTag, MainActivity.vocToTextFragTag};
        int[][] answers = {{R.id.iv_Voc_To_Pic_Card1, R.id.iv_Voc_To_Pic_Card2, R.id.iv_Voc_To_Pic_Card3, R.id.iv_Voc_To_Pic_Card4},
                {R.id.btn_Voc_To_Text_Ans1, R.id.btn_Voc_To_Text_Ans2, R.id.btn_Voc_To_Text_Ans3, R.id.btn_Voc_To_Text_Ans4}};
        int[] counts = {R.id.tv_Voc_To_Pic_Count, R.id.tv_Voc_To_Text_Count};
        for (int i = 0; i < 2; i++) {
            start(TypesTest.TYPE_BUTTONS[4 + i]);
            assertEquals("(1/5)", text(counts[i]));
            Object question = field(tags[i], "question");
            click(answers[i][ReflectionHelpers.<Integer>callInstanceMethod(question, "getCorrectAnswer") - 1]);
            later(1500);
            // One right answer moves the counter to (2/5).
            assertEquals("(2/5)", text(counts[i]));
            backToTypes();
            start(TypesTest.TYPE_BUTTONS[4 + i]);
            // Leaving and opening the type again resumes at the same card, not at (1/5).
            assertEquals("(2/5)", text(counts[i]));
            backToTypes();
        }
    }

    @Test
    public void textTypingTakesOneAnswerPerCard() {
        openTypesWithAllOpen();

        start(R.id.ib_Types_TextTyping);
        long card = ReflectionHelpers.<Picture>getField(fragment(MainActivity.textTypingFragTag), "currentCard").getRowId();
        ((EditText) view(R.id.et_Text_Typing_Answer)).setText(text(R.id.tv_Text_Typing_CardText));
        click(R.id.ib_Text_Typing_Next);
        // Next is disabled right after a submit, so a second tap cannot answer the same card
        // twice.
        assertFalse(view(R.id.ib_Text_Typing_Next).isEnabled());
        later(1500);
        assertEquals(1, row(card, 7)[0]);
        assertEquals("(2/5)", text(R.id.tv_Text_Typing_Count));
    }

    @Test
    public void aTypeMayBeLeftBeforeItsDelayedStepsRun() {
        openTypesWithAllOpen();

        // learn test: an answer, left before the next card's sound plays
        start(R.id.ib_Types_LearnTest);
        // The answer is given and the type left before its delayed steps run. Letting the clock
        // run afterwards checks that those steps cause no harm and the start screen stays.
        later(1000);
        click(R.id.ib_Learn_Test_No);
        activity.onBackPressed();
        later(1000);
        assertTrue(shown(MainActivity.typeStartFragTag));
        activity.onBackPressed();
        idle();

        // text typing: right, then wrong, each left before its card slides out
        start(R.id.ib_Types_TextTyping);
        // null means the right word is typed, and "x" means every letter is replaced by x, giving
        // a wrong answer.
        for (String answer : new String[] {null, "x"}) {
            later(1000);
            String word = text(R.id.tv_Text_Typing_CardText);
            ((EditText) view(R.id.et_Text_Typing_Answer)).setText(answer == null ? word : word.replaceAll(".", answer));
            click(R.id.ib_Text_Typing_Next);
            activity.onBackPressed();
            // 4500 covers the longer wait after a wrong answer, as in the journey test.
            later(4500);
            assertTrue(shown(MainActivity.typeStartFragTag));
            // Starts the type again for the next answer in the loop.
            click(R.id.btn_Type_Start_Start);
        }
    }
}
