/*
 * Shows the stored security question and checks the typed answer against the stored answer,
 * ignoring case. On a match it opens ChangePassword and closes itself; otherwise a toast asks for
 * the correct answer and the screen stays open. The cancel and back buttons both just finish. Both
 * values are read through PrefsHelper under the keys that SecurityQuestion writes.
 */
package com.zenlavex.HDvideoplayer.Security;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlavex.HDvideoplayer.R;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

public class ForgotPassword extends AppCompatActivity {

    protected EditText questionField;
    protected TextInputEditText answerField;
    protected Button submitButton;
    Button cancelButton;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_forgot_password);
        bindViews();
    }

    /**
     * Binds layout views
     */
    private void bindViews() {

        backButton=findViewById(R.id.back);
        // One light font, loaded from assets, is shared by the question and answer fields.
        Typeface light = Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Light.otf");

        questionField = findViewById(R.id.edt_question);
        questionField.setTypeface(light);
        // Fills the question field from preferences under securityQuestionKey. SecurityQuestion
        // saves the chosen question under this key.
        questionField.setText(PrefsHelper.getString(getApplicationContext(),AppConstants.securityQuestionKey));


        answerField=findViewById(R.id.forgetedt_answer);
        answerField.setTypeface(light);



        submitButton = findViewById(R.id.forgatbtn_submit);
        cancelButton=findViewById(R.id.forgatbtn_cancel);

        //Submit Button Action
        setupSubmitListener();

        //Cancel Button Action
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Action to be performed if user click on submit button
     */
    private void setupSubmitListener() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Case is ignored, so a stored answer "Paris" is accepted when typed as "paris".
                // If the stored answer is null, the comparison is false and the toast is shown.
                if(answerField.getText().toString().equalsIgnoreCase(PrefsHelper.getString(getApplicationContext(),AppConstants.securityAnswerKey)))
                {
                    Intent intent = new Intent(getApplicationContext(),ChangePassword.class);
                    // ChangePassword is started with the new-task flag. The following finish
                    // removes this prompt, so back from the pattern screen does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                else
                    Toast.makeText(getApplicationContext(),"Enter correct answer",Toast.LENGTH_LONG).show();
            }
        });
    }
}
