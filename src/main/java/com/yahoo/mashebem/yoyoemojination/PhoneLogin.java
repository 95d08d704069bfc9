package com.yahoo.mashebem.yoyoemojination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;

/**
 * Written in place of the missing screen (gaps.md 1.13): sign-in by phone number. The Auth
 * stand-in in stubs/ has no phone provider (no PhoneAuthProvider or signInWithCredential), so a
 * number cannot be verified here and a signed-out user gets the failure message. Once someone is
 * signed in, a user without account settings gets them through FirebaseMethods.addNewUser, which
 * calls toSplash; a known user goes straight to toSplash.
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
        firebaseMethods = new FirebaseMethods(this, 2, null, null, null);

        mPhone = findViewById(R.id.phone_number);
        mUsername = findViewById(R.id.phone_username);
        Button login = findViewById(R.id.phone_button);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mPhone.getText().toString().trim();
                String username = mUsername.getText().toString().trim();
                if (phone.equals("") || username.equals("")) {
                    return;
                }
                if (mAuth.getCurrentUser() == null) {
                    Toast.makeText(PhoneLogin.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                } else {
                    onSignedIn(username);
                }
            }
        });
    }

    /**
     * A first sign-in has no settings node yet; addNewUser creates it with an empty description.
     */
    private void onSignedIn(final String username) {
        final String uid = mAuth.getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child(getString(R.string.database_user_account_settings))
                .child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    toSplash();
                } else {
                    firebaseMethods.addNewUser(uid, username, "", "");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Back to MainActivity with a fresh task; also called by FirebaseMethods.addNewUser.
     */
    public void toSplash() {
        Intent intent = new Intent(PhoneLogin.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
