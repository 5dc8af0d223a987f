/*
 * Shows the feedback for one quiz answer and passes the quiz state on to the next step. The whole
 * quiz, both counters, the question index, the chosen answer index and the list of already
 * answered question indices all arrive as intent extras. onCreate checks whether the chosen answer
 * is marked "korrekt" and shows the matching reaction text. nextQuestion then starts
 * QuestionActivity while fewer than numQuestions are answered, and EvaluationActivity otherwise,
 * adding one to the correct count if this answer was right.
 */
package de.ixdetec.Interamt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.ixdetec.Interamt.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends Activity {

    /**
     * Full quiz as JSON. Each question object has "frage", an "antworten" array of objects with a
     * boolean "korrekt", and a "reaktion" object with "richtig", "falsch" and "erklaerung".
     */
    private JSONArray quizDataArray;
    private int numQuestions;
    /**
     * Counts correct answers before this one; the current answer is added only when the count is
     * passed on in nextQuestion.
     */
    private int numCorrectAnswers;
    private int currentQuestion;
    private int selectedAnswer;

    /**
     * Question indices parsed from the answeredQuestions extra; its size decides between the next
     * question and the result.
     */
    private ArrayList<Integer> answeredQuestions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_layout);

        answeredQuestions = new ArrayList<>();
        // This local string shadows the field of the same name and holds the list in
        // ArrayList.toString form until it is parsed further down.
        String answeredQuestions = "";

        // Bitte Intent Daten wieder in Komfortablen Request verwandeln
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                this.quizDataArray = new JSONArray(extras.getString("quizDataArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.numQuestions = extras.getInt("numQuestions");
            this.numCorrectAnswers = extras.getInt("numCorrectAnswers");
            answeredQuestions = extras.getString("answeredQuestions");
            this.currentQuestion = extras.getInt("currentQuestion");
            this.selectedAnswer = extras.getInt("selectedAnswer");
        }

        try {
            // currentQuestion and selectedAnswer index into the quiz and its "antworten" array;
            // both are 0 when the extras are missing.
            JSONObject questionObject = quizDataArray.getJSONObject(currentQuestion);
            TextView questionTextView = findViewById(R.id.questionText);
            questionTextView.setText(questionObject.getString("frage"));

            JSONArray answersArray = questionObject.getJSONArray("antworten");
            boolean correct = answersArray.getJSONObject(selectedAnswer).getBoolean("korrekt");

            // Setze Feedback entsprechend ob Spieler richtig lag
            if (correct) {
                ((TextView) findViewById(R.id.resultText)).setText(questionObject.getJSONObject("reaktion").getString("richtig"));
                ((TextView) findViewById(R.id.resultText)).setTextColor(getResources().getColor(R.color.correct_answer_green));
                findViewById(R.id.explanationText).setVisibility(View.GONE); // Hier existiert keine Erklärung
            } else {
                ((TextView) findViewById(R.id.resultText)).setText(questionObject.getJSONObject("reaktion").getString("falsch"));
                ((TextView) findViewById(R.id.resultText)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.explanationText)).setText(questionObject.getJSONObject("reaktion").getString("erklaerung"));
            }

            // Button anpassen entsprechend ob das die letzte frage war oder nicht
            int numQuestionsAnswered = 0;
            // Parses the "[a, b, c]" form produced by ArrayList.toString by stripping the
            // brackets, splitting on ", " and converting each part. Example: "[3, 0, 5]" becomes
            // 3, 0 and 5, so numQuestionsAnswered is 3, and with numQuestions 5 the button reads
            // "Nächste Frage (4/5)".
            if (answeredQuestions.length() > 0) {
                answeredQuestions = answeredQuestions.substring(1, answeredQuestions.length() - 1);
                String[] answeredQuestionsArray = answeredQuestions.split(", ");

                for (String answeredQuestion : answeredQuestionsArray) {
                    this.answeredQuestions.add(Integer.parseInt(answeredQuestion));
                }

                numQuestionsAnswered = this.answeredQuestions.size();
            }
            // Once the list holds numQuestions entries the button reads "Ergebnis", matching the
            // branch nextQuestion takes.
            if (numQuestionsAnswered < numQuestions) {
                ((Button) findViewById(R.id.nextQuestionButton)).setText("Nächste Frage (" + (numQuestionsAnswered + 1) + "/" + numQuestions + ")");
            } else {
                ((Button) findViewById(R.id.nextQuestionButton)).setText("Ergebnis");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the next-question button. Both targets receive the quiz and numQuestions;
     * only QuestionActivity also gets the answered list, and neither gets currentQuestion or
     * selectedAnswer.
     */
    public void nextQuestion(View view) {
        if (answeredQuestions.size() < numQuestions) {
            // Nur wenn noch nicht alle Fragen beantwortet wurden
            Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
            intent.putExtra("quizDataArray", quizDataArray.toString());
            intent.putExtra("numQuestions", numQuestions);

            try {
                // Re-reads the chosen answer's "korrekt" flag so the running total includes this
                // question; if the lookup throws, numCorrectAnswers is not put into the intent at
                // all.
                if (quizDataArray.getJSONObject(currentQuestion).getJSONArray("antworten").getJSONObject(selectedAnswer).getBoolean("korrekt"))
                    intent.putExtra("numCorrectAnswers", numCorrectAnswers + 1);
                else
                    intent.putExtra("numCorrectAnswers", numCorrectAnswers);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Passed on as the same bracketed string that onCreate parses.
            intent.putExtra("answeredQuestions", answeredQuestions.toString());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), EvaluationActivity.class);
            intent.putExtra("quizDataArray", quizDataArray.toString());
            intent.putExtra("numQuestions", numQuestions);

            try {
                // Same correctness check as above, so the count handed to the evaluation includes
                // the last question.
                if (quizDataArray.getJSONObject(currentQuestion).getJSONArray("antworten").getJSONObject(selectedAnswer).getBoolean("korrekt"))
                    intent.putExtra("numCorrectAnswers", numCorrectAnswers + 1);
                else
                    intent.putExtra("numCorrectAnswers", numCorrectAnswers);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            startActivity(intent);
        }
    }

    /**
     * Methode wird vom Smartphone bei Hardware Back Taste oder Zurücktaste in Toolbar ausgeführt
     */
    @Override
    public void onBackPressed() {
        // Vorgang abbrechen und vom Quiz Start neu los gehen
        Intent intent = new Intent(this, QuizActivity.class);
        // With CLEAR_TOP, if QuizActivity is already on the back stack the quiz screens above it
        // are finished instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
