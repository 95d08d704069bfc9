/*
 * Handles phone sign-in, with the username asked for up front and used only if this turns out to
 * be a first sign-in. The click handler needs both fields, then starts PhoneAuthProvider
 * verification with a 60-second timeout. When verification completes, it signs in with the
 * credential it was given, and onSignedIn checks the Realtime Database settings node for that uid
 * to choose between the returning and new-user paths. The push token goes to Firestore through
 * LoginActivity.storeToken, while account existence is judged by the Realtime Database node.
 */
package com.yahoo.mashebem.yoyoemojination;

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
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;

import java.util.concurrent.TimeUnit;

/**
 * Sign-in by phone number. The number is verified by PhoneAuthProvider and signed in with the
 * credential it reports; a failure shows a message. Once signed in, a user without account settings
 * gets them through FirebaseMethods.addNewUser, which calls toSplash; a known user goes straight to
 * toSplash.
 */
public class PhoneLogin extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private FirebaseMethods firebaseMethods;
    private EditText mPhone, mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        mAuth = FirebaseAuth.getInstance();
        // Built with this activity and 2, the same arguments RegisterActivity uses, so addNewUser
        // can call back toSplash here.
        firebaseMethods = new FirebaseMethods(this, 2, null, null, null);

        mPhone = findViewById(R.id.phone_number);
        mUsername = findViewById(R.id.phone_username);
        Button login = findViewById(R.id.phone_button);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number goes to PhoneAuthProvider exactly as typed, apart from trimming.
                String phone = mPhone.getText().toString().trim();
                String username = mUsername.getText().toString().trim();
                // A returning user must also fill in the username, although their existing
                // settings are kept and the typed name is not written.
                if (phone.equals("") || username.equals("")) {
                    return;
                }
                // Sign-in goes ahead only from onVerificationCompleted, so the credential comes
                // from the provider itself rather than from a code typed on this screen.
                PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, PhoneLogin.this,
                        new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                                mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            // The username captured at click time is carried
                                            // through the asynchronous callbacks to onSignedIn.
                                            onSignedIn(username);
                                        } else {
                                            Toast.makeText(PhoneLogin.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onVerificationFailed(@NonNull FirebaseException e) {
                                // A verification failure shows the same auth_failed message as a
                                // failed sign-in, so the two cannot be told apart on screen.
                                Toast.makeText(PhoneLogin.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * A first sign-in has no settings node yet; addNewUser creates it with an empty description.
     */
    private void onSignedIn(final String username) {
        // A current user is present here because onSignedIn is only called after a successful
        // sign-in task.
        final String uid = mAuth.getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child(getString(R.string.database_user_account_settings))
                .child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An existing node means a returning user: only the token is refreshed, and
                // nothing else about the account is changed.
                if (dataSnapshot.exists()) {
                    LoginActivity.storeToken(PhoneLogin.this);
                    toSplash();
                } else {
                    // The empty fourth argument matches the one RegisterActivity passes.
                    // addNewUser then calls toSplash itself.
                    firebaseMethods.addNewUser(uid, username, "", "");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // If the read is cancelled, the user stays signed in but remains on this screen;
                // another click starts verification again.
                Toast.makeText(PhoneLogin.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Back to MainActivity with a fresh task; also called by FirebaseMethods.addNewUser.
     */
    public void toSplash() {
        Intent intent = new Intent(PhoneLogin.this, MainActivity.class);
        // Clears the back stack so Back does not return to phone sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
