/*
 * Shows the first quiz question that is not yet in the answeredQuestions extra, with one button
 * per answer. Choosing an answer opens AnswerActivity with the quiz state and this question added
 * to the answered ones.
 */
package de.ixdetec.Interamt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixdetec.Interamt.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends Activity {

    private String quizData;
    private int numQuestions;
    private int numCorrectAnswers;
    /**
     * The question on screen: the lowest index that is not in answeredQuestions.
     */
    private int currentQuestion;
    private ArrayList<Integer> answeredQuestions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_layout);

        Bundle extras = getIntent().getExtras();
        // The quiz travels between screens as JSON text and is parsed again on each question.
        quizData = extras.getString("quizDataArray");
        numQuestions = extras.getInt("numQuestions");
        numCorrectAnswers = extras.getInt("numCorrectAnswers");

        // Same "[a, b]" form that AnswerActivity parses and passes on.
        String answered = extras.getString("answeredQuestions", "[]");
        // Strips the brackets and splits the rest: "[0, 2]" becomes "0" and "2", while "[]" gives
        // one empty string, which the length check skips.
        for (String index : answered.substring(1, answered.length() - 1).split(", ")) {
            if (index.length() > 0) {
                answeredQuestions.add(Integer.parseInt(index));
            }
        }

        try {
            JSONArray quizDataArray = new JSONArray(quizData);
            // Skips answered indices in order; with 0, 1 and 3 answered, question 2 is shown. Once
            // every question is answered, the index reaches the array length and getJSONObject
            // throws JSONException.
            while (answeredQuestions.contains(currentQuestion)) {
                currentQuestion++;
            }
            JSONObject questionObject = quizDataArray.getJSONObject(currentQuestion);
            ((TextView) findViewById(R.id.questionText)).setText(questionObject.getString("frage"));

            LinearLayout answersLayout = findViewById(R.id.answersLayout);
            // Each answer object needs an antwort string; a button's position is the answer index
            // passed on.
            JSONArray answersArray = questionObject.getJSONArray("antworten");
            for (int i = 0; i < answersArray.length(); i++) {
                // Copied into a final local so that each listener keeps its own index; the loop
                // variable cannot be captured.
                final int selectedAnswer = i;
                Button answerButton = new Button(this);
                answerButton.setText(answersArray.getJSONObject(i).getString("antwort"));
                answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectAnswer(selectedAnswer);
                    }
                });
                answersLayout.addView(answerButton);
            }
        } catch (JSONException e) {
            // A parse error is only printed, and the screen stays partly or wholly empty.
            e.printStackTrace();
        }
    }

    private void selectAnswer(int selectedAnswer) {
        // ArrayList.toString produces the bracketed, comma-separated form that the parsing above
        // expects.
        answeredQuestions.add(currentQuestion);

        Intent intent = new Intent(getApplicationContext(), AnswerActivity.class);
        intent.putExtra("quizDataArray", quizData);
        intent.putExtra("numQuestions", numQuestions);
        // Passed on unchanged; this screen never alters the count.
        intent.putExtra("numCorrectAnswers", numCorrectAnswers);
        intent.putExtra("currentQuestion", currentQuestion);
        intent.putExtra("selectedAnswer", selectedAnswer);
        intent.putExtra("answeredQuestions", answeredQuestions.toString());
        // The activity is not finished, so it stays on the back stack.
        startActivity(intent);
    }
}
