/*
 * Checks a drawn unlock pattern against the one saved in preferences. On a match it opens the
 * screen named by the Activity extra of the starting intent. A wrong pattern shows the Wrong
 * display and clears the grid. When no pattern is saved, the grid is cleared and the user is asked
 * to set one first. The forgot-password button opens ForgotPassword and closes this screen.
 */
package com.zenlavex.HDvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.HDvideoplayer.Security.ForgotPassword;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.InterstitialAdManager;
import com.zenlavex.HDvideoplayer.Utils.MaterialLockView;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

import java.util.List;

public class PatternLoakActivity extends AppCompatActivity {
    TextView titleText;
    Button forgotPasswordButton;
    private MaterialLockView patternLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_loak);
        titleText = findViewById(R.id.private_title);
        patternLock = findViewById(R.id.privatepattern_lock);
        forgotPasswordButton = findViewById(R.id.btn_forgotpassword);
        forgotPasswordButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(PatternLoakActivity.this, ForgotPassword.class);
                // finish() removes this lock screen, so pressing Back from the reset screen does
                // not return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PatternLoakActivity.this.startActivity(i);
                finish();
            }
        });
        this.patternLock.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                super.onPatternStart();
                PatternLoakActivity.this.titleText.setText("Pattern Recognizing..");
            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String pattrenString) {
                try {
                    // Read on every attempt, so a pattern changed elsewhere applies at once. A
                    // null result means none has been saved.
                    String reg_pattern = PrefsHelper.getString(PatternLoakActivity.this, AppConstants.patternPasswordKey);
                    Log.e("Constraints", "onPatternDetected");
                    if (reg_pattern != null) {
                        // The comparison ignores case, so two encodings that differ only in letter
                        // case count as a match.
                        if (!reg_pattern.equalsIgnoreCase(pattrenString)) {
                            PatternLoakActivity.this.titleText.setText("Enter Correct Pattern");
                            PatternLoakActivity.this.patternLock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            PatternLoakActivity.this.patternLock.clearPattern();
                        } else {
                            PatternLoakActivity.this.patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            // The 200 ms delay leaves the Correct display visible before the
                            // screen changes.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Only the values HiddenFolder and SplashActivity open another
                                    // screen. Any other value keeps this screen open, though the
                                    // interstitial check below still runs.
                                    if (PatternLoakActivity.this.getIntent().getStringExtra("Activity").equals("HiddenFolder")) {
                                        PatternLoakActivity.this.startActivity(new Intent(PatternLoakActivity.this, HiddenVideoActivity.class));
                                        PatternLoakActivity.this.finish();
                                    } else if (PatternLoakActivity.this.getIntent().getStringExtra("Activity").equals("SplashActivity")) {
                                        PatternLoakActivity.this.startActivity(new Intent(PatternLoakActivity.this, MainActivity.class));
                                        PatternLoakActivity.this.finish();
                                    }
                                    // Runs after every match, whichever branch above was taken.
                                    if (!SplashActivity.interstitialShown) {
                                        InterstitialAdManager.showInterstitial(0);
                                    }
                                }
                            }, 200);
                        }
                    } else {
                        PatternLoakActivity.this.patternLock.clearPattern();
                        Toast.makeText(PatternLoakActivity.this, "Please Set Pattern First!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    PatternLoakActivity.this.patternLock.clearPattern();
                }
                // Called last on every path, including after a failure, so the lock view's own
                // handling always runs.
                super.onPatternDetected(pattern, pattrenString);
            }
        });
    }
}
