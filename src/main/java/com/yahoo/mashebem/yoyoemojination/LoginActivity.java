/*
 * Signs a user in with e-mail and password and, on success, saves the device's push token before
 * returning to MainActivity. The click handler trims only the e-mail and ignores a click while
 * either field is empty. After a successful FirebaseAuth task, storeToken and then toSplash run.
 * storeToken is static and reads the current user, so it only works once someone is signed in;
 * PhoneLogin calls it with its own context.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;

/**
 * E-mail and password sign-in. On success it goes back to MainActivity; a failed sign-in shows a
 * message and stays here.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the click handler that uses it can run.
     */
    private FirebaseAuth mAuth;
    private EditText mEmail, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();

        mEmail = findViewById(R.id.login_email);
        mPassword = findViewById(R.id.login_password);
        Button login = findViewById(R.id.login_button);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the e-mail is trimmed, so leading or trailing spaces in the password are
                // part of it.
                String email = mEmail.getText().toString().trim();
                String password = mPassword.getText().toString();
                // An empty field makes the click do nothing, without any message.
                if (email.equals("") || password.equals("")) {
                    return;
                }
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // The token is written before toSplash finishes this activity,
                                    // and navigation does not wait for the Firestore write to
                                    // complete.
                                    storeToken(LoginActivity.this);
                                    toSplash();
                                } else {
                                    Toast.makeText(LoginActivity.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Stores this device's push token for the signed-in user, as account creation does: sign-out
     * removes it.
     */
    static void storeToken(Context context) {
        // The note_token field of the user's document, keyed by uid, is set to a one-element list
        // holding this device's token. Any earlier list in that field is replaced, not extended.
        FirebaseFirestore.getInstance().collection(context.getString(R.string.database_user))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .update(context.getString(R.string.note_token), Collections.singletonList(FirebaseInstanceId.getInstance().getToken()));
    }

    /**
     * Back to MainActivity with a fresh task; also called by FirebaseMethods.addNewUser.
     */
    public void toSplash() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Together these flags clear the back stack, so Back from MainActivity does not return to
        // the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
