package com.yahoo.mashebem.yoyoemojination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;

/**
 * E-mail registration. FirebaseMethods creates the account and sends the verification e-mail, then
 * calls back setLoadingBar and checkIfUsernameExists; a free username goes on to addNewUser, which
 * calls toSplash.
 */
public class RegisterActivity extends AppCompatActivity {

    private FirebaseMethods firebaseMethods;
    private EditText mEmail, mPassword, mUsername, mDescription;
    private Button mRegister;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        firebaseMethods = new FirebaseMethods(this, 2, null, null, null);

        mEmail = findViewById(R.id.register_email);
        mPassword = findViewById(R.id.register_password);
        mUsername = findViewById(R.id.register_username);
        mDescription = findViewById(R.id.register_description);
        mRegister = findViewById(R.id.register_button);
        mProgressBar = findViewById(R.id.register_progress);

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = mEmail.getText().toString().trim();
                String password = mPassword.getText().toString();
                String username = mUsername.getText().toString().trim();
                if (email.equals("") || password.equals("") || username.equals("")) {
                    return;
                }
                // After a taken username the account already exists and is signed in, so only
                // the username is checked again.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    setLoadingBar();
                    checkIfUsernameExists(username);
                } else {
                    firebaseMethods.registerNewEmail(email, password, username);
                }
            }
        });
    }

    /**
     * Shows the progress bar while the username is checked and the settings are written.
     */
    public void setLoadingBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRegister.setEnabled(false);
    }

    /**
     * Looks the username up in the users collection. A free one creates the account settings with
     * the optional business description: left empty, setup later shows the standard fragment, and
     * filled in, the business one.
     */
    public void checkIfUsernameExists(final String username) {
        FirebaseFirestore.getInstance().collection(getString(R.string.database_user))
                .whereEqualTo(getString(R.string.username), username).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots.isEmpty()) {
                            firebaseMethods.addNewUser(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                    username, mDescription.getText().toString().trim(), "");
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            mRegister.setEnabled(true);
                            Toast.makeText(RegisterActivity.this, getString(R.string.username_taken), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        mRegister.setEnabled(true);
                    }
                });
    }

    /**
     * Called by FirebaseMethods.addNewUser: back to MainActivity with a fresh task.
     */
    public void toSplash() {
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
