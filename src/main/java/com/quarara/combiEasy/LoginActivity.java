/*
 * Login screen. When StartActivity refused the previous login, its "error" extra picks the message
 * shown. On login, the typed user name and the md5 of the password are written through
 * DatabaseHelper, and StartActivity is started to log in to the server with that account. Back
 * leaves the app for the home screen instead of returning to StartActivity.
 */
package com.quarara.combiEasy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {

    EditText username, password;
    TextView error;
    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        error = (TextView) findViewById(R.id.error);
        login = (Button) findViewById(R.id.login);

        // the word StartActivity got back from the server when it refused the login
        String word = getIntent().getStringExtra("error");
        // The extra is absent on a first open, so the error view keeps its layout text. Any word
        // other than the two matched ones, compared case-insensitively, shows the connection-error
        // message.
        if (word != null) {
            if (word.equalsIgnoreCase("autherr"))      error.setText(R.string.pw_wrong);
            else if (word.equalsIgnoreCase("usererr")) error.setText(R.string.not_user);
            else                                       error.setText(R.string.err_conn_mess);
        }

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is not, so its leading or trailing
                // spaces go into the hash.
                String user = username.getText().toString().trim();
                String pass = password.getText().toString();
                DatabaseHelper helper = new DatabaseHelper(LoginActivity.this);
                helper.delete();
                // Only the md5 digest of the password reaches the database, never the typed text.
                helper.insert(user, DatabaseHelper.md5(pass));
                // StartActivity does the server login with the stored account
                Intent i = new Intent(LoginActivity.this, StartActivity.class);
                // If StartActivity is already in the task, CLEAR_TOP drops the activities above
                // it, and finish() then removes this screen as well.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // StartActivity lies beneath and would open this screen again: go to the home screen
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }
}
