/*
 * Shows the quiz result passed in through the extras "numQuestions" and "numCorrectAnswers", and
 * picks a comment from the ratio of correct answers. Its buttons and the back key lead either to
 * the search screen or to a fresh quiz.
 */
package de.ixdetec.Interamt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.ixdetec.Interamt.R;

public class EvaluationActivity extends DrawerBaseActivity {
    private static final String TAG = EvaluationActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the drawer container, which exists only after super.onCreate.
        layoutInflater.inflate(R.layout.evaluation_layout, drawerContainerLayout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //getting the total number of correctly answered and the total number of questions
            int numQuestions = bundle.getInt("numQuestions");
            // getInt yields 0 for a missing key.
            int numCorrectAnswers = bundle.getInt("numCorrectAnswers");

            TextView resultText = findViewById(R.id.resultText);
            resultText.setText("Von " + numQuestions + " haben Sie " + numCorrectAnswers + " richtig beantwortet.");

            // With 0 questions and 0 correct the ratio is NaN, which fails both threshold tests
            // and falls through to the else branch.
            double correctAnswersRatio = (double) numCorrectAnswers / numQuestions;
            Log.v(TAG, "correctAnswersRatio: " + correctAnswersRatio);

            // Example: 8 of 10 gives 0.8 and the "very good" text, 6 of 10 gives 0.6 and the
            // "good" text, and 5 of 10 gives 0.5 and hides the comment.
            if (correctAnswersRatio > 0.79f) {
                TextView congratulationText = findViewById(R.id.congratulationText);
                congratulationText.setText("Gl\u00fcckwunsch.");

                TextView commentText = findViewById(R.id.commentText);
                commentText.setText("Das entspricht einer sehr guten Kenntnis.");
            } else if (correctAnswersRatio > 0.59f) {
                TextView congratulationText = findViewById(R.id.congratulationText);
                congratulationText.setText("Gl\u00fcckwunsch.");

                TextView commentText = findViewById(R.id.commentText);
                commentText.setText("Das entspricht einer guten Kenntnis.");
            } else {
                // Kommentartext unsichtbar machen.
                TextView commentText = findViewById(R.id.commentText);
                // In this branch the congratulation text keeps whatever the layout defines.
                commentText.setVisibility(View.GONE);
            }
        }
    }

    public void leaveQuiz(View view) {
        Intent intent = new Intent(EvaluationActivity.this, SearchActivity.class);
        // CLEAR_TOP finishes the activities above an existing SearchActivity in the task, so the
        // quiz screens are dropped from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void restartQuiz(View view) {
        Intent intent = new Intent(EvaluationActivity.this, QuizActivity.class);
        // setFlags replaces all flags, so CLEAR_TOP is the only one set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Android-Zurueck-Button verhaelt sich wie leaveQuiz
        Intent intent = new Intent(EvaluationActivity.this, SearchActivity.class);
        // Back skips the quiz screens and goes to search, the same as leaveQuiz.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
