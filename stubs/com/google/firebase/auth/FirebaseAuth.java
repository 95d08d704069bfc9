// Stand-in for FirebaseAuth of firebase-auth, which the registries here do not serve. Written from
// the app's calls: a plain sign-in service with e-mail/password and phone accounts held in memory.
// No user is signed in at start. Task listeners run on the main looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    // Accounts by e-mail address.
    private final Map<String, Account> accounts = new HashMap<>();
    // Accounts by phone number.
    private final Map<String, FirebaseUser> phoneAccounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Test support: removes every account and signs out. */
    public static synchronized void resetForTesting() {
        FirebaseAuth auth = getInstance();
        synchronized (auth) {
            auth.accounts.clear();
            auth.phoneAccounts.clear();
            auth.currentUser = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Creates the account and signs it in; fails for a taken address or a password under 6 characters. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseException("The password must be at least 6 characters."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        Account account = new Account(password, new FirebaseUser(uid, email, null));
        accounts.put(email, account);
        return signIn(account.user);
    }

    /** Fails for an unknown address or a wrong password. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = accounts.get(email);
        if (account == null || !account.password.equals(password)) {
            return Tasks.forException(new FirebaseException("The email address or the password is wrong."));
        }
        return signIn(account.user);
    }

    /** Signs in the account of the verified number, created on its first sign-in. */
    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        FirebaseUser user = phoneAccounts.get(credential.phoneNumber);
        if (user == null) {
            String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
            user = new FirebaseUser(uid, null, credential.phoneNumber);
            phoneAccounts.put(credential.phoneNumber, user);
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }
}
