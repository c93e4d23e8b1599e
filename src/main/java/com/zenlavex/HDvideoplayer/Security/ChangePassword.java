/*
 * Lets the user set a new unlock pattern by drawing it twice. The first drawing is held in
 * firstPattern. The second must match it, ignoring case, before it is stored through PrefsHelper
 * under AppConstants.patternPasswordKey and MainActivity is opened. A mismatch shows the lock in
 * its wrong state and clears the drawing after half a second. The first drawing is kept, so the
 * user only repeats the confirmation.
 */
package com.zenlavex.HDvideoplayer.Security;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.HDvideoplayer.MainActivity;
import com.zenlavex.HDvideoplayer.R;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.MaterialLockView;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

import java.util.List;

public class ChangePassword extends AppCompatActivity {

    TextView instructionView, subtitleView;
    MaterialLockView patternLock;
    ImageView backButton;
    TextView titleView;
    /**
     * Holds the first drawn pattern string. While it is null, the next detected pattern counts as
     * the first drawing; once it is set, each detected pattern is treated as a confirmation.
     */
    String firstPattern=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        bindViews();
        setupPatternListener();
    }

    /**
     * Binds layout views
     */
    private void bindViews() {
        instructionView=findViewById(R.id.txt);
        subtitleView=findViewById(R.id.txt_subtitle);
        patternLock=findViewById(R.id.changepattern_lock);
        backButton=findViewById(R.id.passwordback);
        titleView=findViewById(R.id.txt_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Pattern Lock Listener: the pattern must be drawn twice before it is saved
     */
    private void setupPatternListener() {

        patternLock.setOnPatternListener(new MaterialLockView.OnPatternListener() {

            @Override
            public void onPatternStart() {
                super.onPatternStart();
                titleView.setText("Pattern Recognizing..");
            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                // First drawing: remember its string form and clear the widget so the same view
                // can take the confirmation drawing.
                if(firstPattern==null)
                {
                    patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    instructionView.setText("Redraw Your Pattern");
                    firstPattern=SimplePattern;
                    patternLock.clearPattern();
                }
                else if(firstPattern!=null){
                    // Confirmation matched: the pattern is saved, MainActivity is started, and
                    // finish removes this screen so back does not return to it.
                    if (firstPattern.equalsIgnoreCase(SimplePattern)) {
                        patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        PrefsHelper.setString(getApplicationContext(), AppConstants.patternPasswordKey, SimplePattern);
                        startActivity(new Intent(ChangePassword.this, MainActivity.class));
                        finish();
                    } else {
                        patternLock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        // The 500 ms delay keeps the wrong state visible before clearing.
                        // firstPattern is not reset here, so every later drawing is still checked
                        // against the first one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternLock.clearPattern();
                            }
                        }, 500);
                    }
                }

                super.onPatternDetected(pattern, SimplePattern);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending first drawing when the activity is destroyed.
        firstPattern=null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen. The super call still runs and its result is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
