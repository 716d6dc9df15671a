/*
 * Runs a contact screen that checks four text fields and posts them to the server through
 * RestFunctions, showing a success toast only when the reply is true. A "isDelete" extra fills in
 * the subject and message with a profile-deletion request before the user edits them. Checking
 * happens on each button press, and the request is sent only when every field passes. The toolbar
 * up arrow goes back like the system back button.
 */
package com.pelvotia.AnimeRoulette

import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Services.RestFunctions

class ContactForm : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_form)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val name = findViewById<EditText>(R.id.your_name)
        val email = findViewById<EditText>(R.id.your_email)
        val subject = findViewById<EditText>(R.id.your_subject)
        val message = findViewById<EditText>(R.id.your_message)
        val extras: Bundle? = intent.extras
        // A missing Bundle gives null and a missing key gives false, so either way isDelete stays
        // false unless the launcher set it to true.
        val isDelete = extras?.getBoolean("isDelete") == true
        val postMessage = findViewById<Button>(R.id.post_message)
        // The prefilled text stays editable, so the user can still change the deletion request
        // before sending.
        if(isDelete){
            subject.setText(getString(R.string.delete_profile), TextView.BufferType.EDITABLE);
            message.setText(getString(R.string.delete_request), TextView.BufferType.EDITABLE);
        }
        // All four checks run even after one fails, so every bad field gets its error at once;
        // each failure calls requestFocus, so focus ends on the last bad field in form order
        // (message, then subject, email, name).
        postMessage.setOnClickListener {
            val name_value = name.text.toString()
            val email_value = email.text.toString()
            val subject_value = subject.text.toString()
            val message_value = message.text.toString()
            var cancel = false;
            if (name_value.isEmpty()) {
                name.error = getString(R.string.enter)+" "+getString(R.string.contact_form_name)
                name.requestFocus()
                cancel = true;
            }
            // isValidEmail also rejects empty text, so a blank email gets the same error as a
            // malformed one.
            if (!isValidEmail(email_value)) {
                email.error = getString(R.string.enter)+" "+getString(R.string.contact_form_email)
                email.requestFocus()
                cancel = true;
            }
            if (subject_value.isEmpty()) {
                subject.error = getString(R.string.enter)+" "+getString(R.string.contact_form_subject)
                subject.requestFocus()
                cancel = true;
            }
            if (message_value.isEmpty()) {
                message.error = getString(R.string.enter)+" "+getString(R.string.contact_form_message)
                message.requestFocus()
                cancel = true;
            }
            // A single failed check blocks the request, so a partly filled form never reaches the
            // server.
            if (!cancel) {
                val rest = RestFunctions();
                rest.ContactForm(name_value,
                    email_value,
                    subject_value,
                    message_value,
                    ) fn@{ contactObj ->
                    // The server answers "false" when it refuses the message, so only true is done.
                    if (contactObj == true) {
                        val alert = Alert();
                        // Any reply other than true gives no message at all, so the user sees no
                        // feedback when the server refuses.
                        alert.showToasterSucess(this,
                            getString(R.string.done),
                            getString(R.string.contact_posted)
                        )
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home)
        {
            // Returning true tells the toolbar the up arrow was handled here, so super never sees
            // it.
            onBackPressed()
            //Defined from AppCompatActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

// True when the text is a non-empty, well-formed e-mail address
fun isValidEmail(email: String): Boolean =
    email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
