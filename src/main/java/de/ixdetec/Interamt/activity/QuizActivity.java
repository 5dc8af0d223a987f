/*
 * Start screen of the quiz. Its button loads the bundled questions and opens the first question
 * with no answers counted yet.
 */
package de.ixdetec.Interamt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import de.ixdetec.Interamt.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

public class QuizActivity extends DrawerBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater.inflate(R.layout.quiz_layout, drawerContainerLayout);
    }

    public void startQuiz(View view) {
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream is = getAssets().open("metadata/quiz.json")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // file as one token.
            JSONArray quizDataArray = new JSONArray(new Scanner(is, "UTF-8").useDelimiter("\\A").next());

            Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
            // Parsed once here to check the syntax and count the questions, then passed on as
            // text.
            intent.putExtra("quizDataArray", quizDataArray.toString());
            intent.putExtra("numQuestions", quizDataArray.length());
            intent.putExtra("numCorrectAnswers", 0);
            // An empty list in the bracketed form QuestionActivity parses, so the quiz starts at
            // question 0.
            intent.putExtra("answeredQuestions", "[]");
            startActivity(intent);
        } catch (IOException | JSONException e) {
            // On failure only a log entry is written, and no screen opens.
            Log.e("QuizActivity", "Could not load the quiz", e);
        }
    }
}
