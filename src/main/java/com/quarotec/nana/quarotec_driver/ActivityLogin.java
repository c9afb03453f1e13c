/*
 * Posts the typed email and password through RequestManager.login. If the JSON reply's status is
 * "success", it records the email in the admin table of the local MEMBER.DB database, opens the
 * dashboard and closes itself. Any other status shows the server's message. A reply that is not
 * JSON, or lacks a field, shows the exception text, and a transport failure shows a fixed
 * connection message. A progress dialog covers the request from onStart to onFinish.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Logs the driver in; the email is kept in MEMBER.DB's admin table, where the other screens read it.
 */
public class ActivityLogin extends AppCompatActivity {
    private EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.btnlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String user = email.getText().toString().trim();
        String pass = password.getText().toString();
        // The email is trimmed but the password is checked and sent exactly as typed.
        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, "Email dan password harus diisi", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("password", pass);
        RequestManager.login(params, new AsyncHttpResponseHandler() {
            // Kept on the handler so that onFinish can dismiss the dialog that onStart opened.
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = ProgressDialog.show(ActivityLogin.this, null, "Login...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    if (jsonObject.getString("status").equals("success")) {
                        SQLiteDatabase db = openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
                        // Creates the table on first login. Each successful login adds another row
                        // rather than replacing one, and LocationUpdateService.getuser returns the
                        // last row its cursor reads.
                        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
                        db.execSQL("INSERT INTO admin(user) VALUES (?);", new Object[]{user});
                        db.close();
                        startActivity(new Intent(ActivityLogin.this, ActivityDashboard.class));
                        // Finishing removes the login screen from the back stack, so pressing Back
                        // on the dashboard does not return here.
                        finish();
                    } else {
                        Toast.makeText(ActivityLogin.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Also reached when status or message is missing or the body is not JSON,
                    // because the JSONObject constructor and getString throw JSONException.
                    Toast.makeText(ActivityLogin.this, "Json Response Login: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ActivityLogin.this, "Proses Gagal : tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }
}
