/*
 * Checks the result rules that the types depend on, working directly against `ResultsDatabase` and
 * `CardDatabase` on the prepared deck. It covers answer counts and times, streaks, type and
 * category resets, and how the quiz, picture and pairs questions choose their cards. Before each
 * test the deck is prepared on the application context. `row` returns lastpass first, an order
 * that differs from the journey test's helper. `pass` records a right two-second answer for each
 * card given.
 */
package com.selrorix.flashcards.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The rules the types rest on: answers, streaks, resets and the question builders. */
@RunWith(RobolectricTestRunner.class)
public class ResultsDatabaseTest {
    private Context context;
    private ResultsDatabase results;
    private CardDatabase cards;

    @Before
    public void prepareDeck() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cards = new CardDatabase(context);
        cards.prepareDatabase();
        results = new ResultsDatabase(context);
    }

    /** lastpass, correctcount, wrongcount, isanswered, cardtime */
    private int[] row(long cardId, int type) {
        // Only the cursor is closed here; the database handle is left to `results`.
        SQLiteDatabase db = results.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT lastpass, correctcount, wrongcount, isanswered, cardtime FROM resmain WHERE cardid = ? AND typeno = ?",
                new String[] {String.valueOf(cardId), String.valueOf(type)});
        c.moveToFirst();
        int[] row = {c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4)};
        c.close();
        return row;
    }

    private void pass(long category, int type, long... cardIds) {
        // Arguments are category, card, result 1 (right), 2 seconds and type.
        for (long card : cardIds) results.recordAnswer(category, card, 1, 2, type);
    }

    @Test
    public void answersCountRightWrongAndSeen() {
        results.recordAnswer(1, 3, 0, 4, 2);
        results.recordAnswer(1, 3, 0, 5, 2);
        // Two wrong answers of 4 and 5 seconds give wrongcount 2 and cardtime 9, with the card not
        // answered and lastpass still 0.
        assertArrayEquals(new int[] {0, 0, 2, 0, 9}, row(3, 2));
        results.recordAnswer(1, 3, 1, 1, 2);
        // One right answer sets lastpass, correctcount and isanswered to 1 and adds 1 second,
        // making cardtime 10.
        assertArrayEquals(new int[] {1, 1, 1, 1, 10}, row(3, 2));
        // A result of -1 with 0 seconds leaves an existing row unchanged.
        results.recordAnswer(1, 3, -1, 0, 2);
        assertArrayEquals(new int[] {1, 1, 1, 1, 10}, row(3, 2));
        results.recordAnswer(1, 4, -1, 0, 0);
        // On a Learn row (type 0), the same call sets lastpass to 1 only.
        assertArrayEquals(new int[] {1, 0, 0, 0, 0}, row(4, 0));
        // `countAnswered` counts rows with isanswered set: card 3 for type 2, and none for type 0.
        assertEquals(1, results.countAnswered(1, 2));
        assertEquals(0, results.countAnswered(1, 0));
    }

    private static void assertArrayEquals(int[] expected, int[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }

    @Test
    public void theStreakIsTheHighestPassedTypePlusOneWhenEveryCardPassedIt() {
        // Traced: no passes give 0; four of five cards passing type 2 give 2; the fifth gives 3
        // (type 2 plus 1); a later wrong answer on card 5 gives 2 again; category 2 stays at 0.
        assertEquals(0, results.getStreakCount(1, 5));
        pass(1, 2, 1, 2, 3, 4);
        assertEquals(2, results.getStreakCount(1, 5));
        pass(1, 2, 5);
        assertEquals(3, results.getStreakCount(1, 5));
        results.recordAnswer(1, 5, 0, 2, 2);
        assertEquals(2, results.getStreakCount(1, 5));
        assertEquals(0, results.getStreakCount(2, 5));
    }

    @Test
    public void resettingATypeKeepsItsPassesAndResettingACategoryOrAllClearsThem() {
        pass(1, 2, 1, 2, 3, 4, 5);
        pass(2, 2, 6);
        // `resetType` clears counts and time but keeps lastpass at 1, so the streak stays 3.
        results.resetType(1, 2);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0}, row(1, 2));
        assertEquals(3, results.getStreakCount(1, 5));

        // `resetResults(1)` also clears lastpass, but only in category 1: card 6 in category 2
        // keeps its row {1, 1, 0, 1, 2}.
        results.resetResults(1);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0}, row(1, 2));
        assertArrayEquals(new int[] {1, 1, 0, 1, 2}, row(6, 2));
        // -1 clears category 2 too.
        results.resetResults(-1);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0}, row(6, 2));
    }

    @Test
    public void questionsSkipAnsweredCardsAndFallBackToTheWholeCategory() {
        // With cards 1 to 4 passed for types 2 and 3, each question must ask card 5, and its four
        // answers are distinct.
        pass(1, 2, 1, 2, 3, 4);
        pass(1, 3, 1, 2, 3, 4);
        for (int i = 0; i < 5; i++) {
            DeckInfo quiz = cards.buildQuizQuestion(1, 2);
            assertEquals(5, quiz.getCard().getRowId());
            assertEquals("Fisch", quiz.getAnswers()[quiz.getCorrectAnswer() - 1]);
            assertEquals(4, new HashSet<>(java.util.Arrays.asList(quiz.getAnswers())).size());
            ImageSet pictures = cards.buildPictureQuestion(1, 3);
            assertEquals(5, pictures.getCard().getRowId());
            assertEquals(pictures.getCard().getBitmap(), pictures.getPictures()[pictures.getCorrectAnswer() - 1]);
        }
        // Once all five cards have passed, questions draw from the whole category again, and 40
        // draws hit cards 1 to 5.
        pass(1, 2, 5);
        Set<Long> drawn = new HashSet<>();
        for (int i = 0; i < 40; i++) drawn.add(cards.buildQuizQuestion(1, 2).getCard().getRowId());
        assertEquals(5, drawn.size());
        assertEquals(1, drawn.stream().mapToLong(Long::longValue).min().getAsLong());
    }

    @Test
    public void aPairsRoundTakesTheUnansweredCardsToppedUpToFourDistinctOnes() {
        // Four of the five cards have passed Pairs, so each round holds four distinct cards,
        // always including card 5. Its names are the same cards, each showing its own name.
        pass(1, 6, 1, 2, 3, 4);
        for (int i = 0; i < 5; i++) {
            CardSet round = cards.buildMatchQuestion(1, 6);
            Set<Integer> ids = new HashSet<>();
            for (int id : round.getImageCardIds()) ids.add(id);
            assertEquals(4, ids.size());
            assertTrue(ids.contains(5));
            for (int name = 0; name < 4; name++) {
                int card = round.getTextCardIds()[name];
                assertTrue(ids.contains(card));
                assertEquals(cards.getCardByIndex(1, card).getName(), round.getTexts()[name]);
            }
        }
        assertNotEquals(0, cards.getCardByIndex(1, 5).getRowId());
        // Index 6 is past the category's five cards and gives rowId 0 instead of a card.
        assertEquals(0, cards.getCardByIndex(1, 6).getRowId());
    }
}
