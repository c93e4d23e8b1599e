/*
 * Lets the user pick a security question from R.array.array_question and type an answer. Each
 * spinner selection is written to preferences right away in onItemSelected, and the hint entry
 * writes null. Because of this, submitAnswer reads the question back from preferences rather than
 * from the spinner. A submit needs a non-null stored question and a non-empty answer. It then
 * saves the answer, sets isQuestionSetKey to true and opens ChangePassword so that a pattern is
 * set next.
 */
package com.zenlavex.HDvideoplayer.Security;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.HDvideoplayer.R;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

public class SecurityQuestion extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner questionSpinner;
    TextInputEditText answerField;
    Button submitButton, cancelButton;
    /**
     * Text of the most recently selected spinner item, copied to preferences in onItemSelected.
     */
    String selectedQuestion;
    TextView titleView;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_securityquestion);

        bindViews();
    }

    /**
     * Binds layout views
     */
    private void bindViews() {

        Typeface light = Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Light.otf");
        questionSpinner = findViewById(R.id.spinner1);
        // The activity itself is the selection listener. A spinner also reports its initial item
        // once its adapter is set, so the question key is written even if the user never opens the
        // list.
        questionSpinner.setOnItemSelectedListener(this);

        titleView=findViewById(R.id.securitytxt_security_title);

        answerField = findViewById(R.id.edt_answer);
        answerField.setTypeface(light);
        answerField.setHint("Enter Your Answer");

        submitButton = findViewById(R.id.btn_submit);
        cancelButton = findViewById(R.id.btn_cancel);
        backButton=findViewById(R.id.securityback);

        // Questions are loaded after the spinner is bound and its listener is set, so the first
        // reported selection reaches onItemSelected.
        loadQuestions();
        setupButtonListeners();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Actions for the submit and cancel buttons
     */
    private void setupButtonListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAnswer();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Loads security questions into the spinner
     */
    public void loadQuestions() {
        Resources res = getResources();
        // If this array contains the R.string.spinner_hint text, selecting that entry clears the
        // stored question instead of saving it.
        String[] questions = res.getStringArray(R.array.array_question);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,questions);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(spinnerArrayAdapter);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The cast holds because the adapter is built from a String array. The hint comparison
        // ignores case, and any other item is saved as the current question.
        selectedQuestion = (String) parent.getItemAtPosition(position);

        // hint item i.e select security question
        if(selectedQuestion.equalsIgnoreCase(getResources().getString(R.string.spinner_hint)))
            PrefsHelper.setString(getApplicationContext(), AppConstants.securityQuestionKey, null);
        else
            PrefsHelper.setString(getApplicationContext(), AppConstants.securityQuestionKey,selectedQuestion);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Saves the answer when a question is chosen and an answer is entered
     */
    public void submitAnswer() {
        // The gate uses the value stored in preferences, not the spinner. For example, if the hint
        // is selected, the stored value is null and only the toast is shown.
        if (PrefsHelper.getString(getApplicationContext(), AppConstants.securityQuestionKey) != null) {
            // Only emptiness is checked and the text is not trimmed, so an answer of a single
            // space is accepted and stored as typed.
            if (answerField.getText().length() > 0) {
                PrefsHelper.setString(getApplicationContext(), AppConstants.securityAnswerKey, answerField.getText().toString());
                Toast.makeText(getApplicationContext(), "Successfully set Security Question", Toast.LENGTH_LONG).show();
                // The flag is set only after the answer has been saved, so it is never true
                // without a stored answer from this path.
                PrefsHelper.setBoolean(getApplicationContext(), AppConstants.isQuestionSetKey, true);
                Intent intent = new Intent(getApplicationContext(), ChangePassword.class);
                // As in ForgotPassword, the new-task start followed by finish leaves the pattern
                // screen without this form behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            else
                Toast.makeText(getApplicationContext(), "Enter security answer" , Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(getApplicationContext(), "Enter security answer" , Toast.LENGTH_LONG).show();
    }


}
