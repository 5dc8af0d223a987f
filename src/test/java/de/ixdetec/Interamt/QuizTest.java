/*
 * Plays the quiz screens end to end with Robolectric. QuizActivity starts a QuestionActivity, and
 * a button click there starts AnswerActivity. AnswerActivity's next-question action starts the
 * following question or, after the last one, EvaluationActivity. Each screen is built from the
 * intent the previous one started, so the tests follow the same chain of intents the app uses.
 * RIGHT lets answer() pick a right or wrong button whatever order the questions come in, and the
 * asked set checks that no question repeats.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixdetec.Interamt.activity.AnswerActivity;
import de.ixdetec.Interamt.activity.EvaluationActivity;
import de.ixdetec.Interamt.activity.QuestionActivity;
import de.ixdetec.Interamt.activity.QuizActivity;
import de.ixdetec.Interamt.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /** The right answer of each question in assets/metadata/quiz.json. */
    private static final Map<String, String> RIGHT = Map.of(
            "Welche Besoldungsgruppe gehört zum höheren Dienst?", "A13",
            "Wie heißt die Bezahlung von Tarifbeschäftigten?", "Entgelt",
            "Wer befindet sich im Vorbereitungsdienst?", "Anwärter");

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the shown question, rightly or not, and returns the answer screen. */
    private static AnswerActivity answer(Intent questionIntent, boolean rightly, Set<String> asked) {
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, questionIntent).setup().get();
        String asking = text(question, R.id.questionText);
        // Set.add returns false for a repeated question, which fails the test.
        assertTrue(asked.add(asking));
        LinearLayout answers = question.findViewById(R.id.answersLayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            Button choice = (Button) answers.getChildAt(i);
            // Clicks the first button whose correctness matches the requested outcome. For a wrong
            // answer, that is the first button that is not the right one.
            if (choice.getText().toString().equals(RIGHT.get(asking)) == rightly) {
                choice.performClick();
                break;
            }
        }
        // The answer screen is built from the intent the click started.
        return Robolectric.buildActivity(AnswerActivity.class, next(question)).setup().get();
    }

    @Test
    public void aWholeRoundAsksEachQuestionOnceAndCountsTheRightAnswers() {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        // Called directly with null in place of the clicked view.
        quiz.startQuiz(null);
        Set<String> asked = new HashSet<>();

        AnswerActivity first = answer(next(quiz), true, asked);
        assertEquals("Richtig!", text(first, R.id.resultText));
        // A right answer hides the explanation, and the button label counts ahead to question 2 of
        // 3.
        assertEquals(View.GONE, first.findViewById(R.id.explanationText).getVisibility());
        assertEquals("Nächste Frage (2/3)", text(first, R.id.nextQuestionButton));
        first.nextQuestion(null);

        AnswerActivity second = answer(next(first), false, asked);
        assertEquals("Leider falsch.", text(second, R.id.resultText));
        // A wrong answer shows a non-empty explanation.
        assertTrue(text(second, R.id.explanationText).length() > 0);
        assertEquals("Nächste Frage (3/3)", text(second, R.id.nextQuestionButton));
        second.nextQuestion(null);

        AnswerActivity third = answer(next(second), true, asked);
        // After the third question, the button leads to the result instead of another question.
        assertEquals("Ergebnis", text(third, R.id.nextQuestionButton));
        third.nextQuestion(null);
        Intent result = next(third);
        assertEquals(EvaluationActivity.class.getName(), result.getComponent().getClassName());

        EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class, result).setup().get();
        // Right, wrong, right gives two of three, which earns the rating text asserted next.
        assertEquals("Von 3 haben Sie 2 richtig beantwortet.", text(evaluation, R.id.resultText));
        assertEquals("Das entspricht einer guten Kenntnis.", text(evaluation, R.id.commentText));

        // Restarting returns to QuizActivity and leaving goes to SearchActivity. Each started
        // intent is read before the next call, since next() returns them in order.
        evaluation.restartQuiz(null);
        assertEquals(QuizActivity.class.getName(), next(evaluation).getComponent().getClassName());
        evaluation.leaveQuiz(null);
        assertEquals(SearchActivity.class.getName(), next(evaluation).getComponent().getClassName());
    }

    @Test
    public void backOnAnAnswerReturnsToTheQuizStart() {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        quiz.startQuiz(null);
        AnswerActivity answer = answer(next(quiz), false, new HashSet<>());
        // Back on an answer must not return to the question. It starts QuizActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes the quiz screens above an existing instance.
        answer.onBackPressed();
        Intent back = next(answer);
        assertEquals(QuizActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
