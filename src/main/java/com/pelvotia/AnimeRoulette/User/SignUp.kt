/*
 * Runs the sign-up screen: a tap on the register button checks the username, email and password
 * fields in a fixed order, and each failed check shows a toast and stops that tap. The terms
 * checkbox is checked last. Only then is RestFunctions.SingUp called, with the field texts, the
 * button and this activity. Its callback saves the returned user under "user" through Perf and
 * opens MainActivity, or shows an error toast when the result is null. Back opens Login.
 */
package com.pelvotia.AnimeRoulette.User

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.MainActivity
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Services.RestFunctions

class SignUp : AppCompatActivity() {

    // A Latin or Arabic letter, then 4 to 20 letters, digits or underscores
    private val USER_NAME_REGEX =
        "^[A-Za-z\u0621-\u064a][\u0621-\u064aA-Za-z0-9\u0660-\u0669_]{4,20}\$"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sign_up)
        title = getString(R.string.register)

        val text_terms=findViewById<TextView>(R.id.text_terms)
        text_terms.setOnClickListener()
        {
            Init().OpenBrowser(this,"https://terms.example/tos.html")
        }

        val username = findViewById<EditText>(R.id.username_register)
        val email = findViewById<EditText>(R.id.email_register)
        val password = findViewById<EditText>(R.id.password_register)
        val confirmPass = findViewById<EditText>(R.id.confirm_password_register)
        val checkbox_rules=findViewById<CheckBox>(R.id.checkbox_register)
        val registerButton = findViewById<CircularProgressButton>(R.id.register_btn)

        registerButton.setOnClickListener {
            // The checks run in this order: username not empty, email, both passwords filled,
            // passwords equal, username pattern, terms checkbox. A username of only spaces passes
            // this test but fails the pattern check later.
            if (username.text.toString().toLowerCase().isNotEmpty()) {
                // The email is checked against Patterns.EMAIL_ADDRESS as typed, but it is sent in
                // lower case.
                if (email.text.toString().toLowerCase().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.text.toString()).matches()) {
                    if (       password.text.toString().isNotEmpty()
                        && confirmPass.text.toString().isNotEmpty()
                    ) {
                        // Passwords must match exactly, letter case included; the same texts
                        // are what get sent below.
                        if (password.text.toString() == confirmPass.text.toString()) {
                            if (isValidUsername(username.text.toString())){


                                // The terms checkbox is checked only after every field has passed.
                                if (checkbox_rules.isChecked)
                                {
                                    val restFunctions = RestFunctions()



                                    // Both the password and its confirmation are sent. The
                                    // trailing lambda receives the result, and a null result is
                                    // handled as a failure.
                                    restFunctions.SingUp(
                                        username.text.toString(),
                                        email.text.toString().toLowerCase(),
                                        password.text.toString(),
                                        confirmPass.text.toString(),
                                        registerButton,
                                        this
                                    )


                                    {
                                        if (it != null) {

                                            val pref = Perf(this)
                                            // Perf stores it.user under the key "user".
                                            pref.setPrefObj("user", it.user)

                                            // This replaces the activity's own intent property
                                            // before starting MainActivity. finish() then closes
                                            // sign-up, so Back from MainActivity does not come
                                            // back here.
                                            intent = Intent(this, MainActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        } else
                                        {
                                            Toast.makeText(
                                                this,
                                                getString(R.string.unknownError),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }else{
                                    Toast.makeText(this, getString(R.string.terms), Toast.LENGTH_SHORT).show()
                                    return@setOnClickListener}
                            }else{
                                Toast.makeText(
                                        this,getString(R.string.invalid_username), Toast.LENGTH_SHORT
                                    ).show()
                                return@setOnClickListener}

                        } else {
                            Toast.makeText(
                                this,
                                getString(R.string.prompt_password_confirm), Toast.LENGTH_SHORT
                            ).show()
                            return@setOnClickListener
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.empty_values), Toast.LENGTH_SHORT)
                            .show()
                        return@setOnClickListener
                    }
                } else {
                    Toast.makeText(this, getString(R.string.empty_values), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } else {
                Toast.makeText(this, getString(R.string.empty_values), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

        }


    }

    /**
     * The pattern is compiled again on every call. matches() needs the whole string to match.
     */
    private fun isValidUsername(userName: String): Boolean {
        return USER_NAME_REGEX.toRegex().matches(userName)
    }

    override fun onBackPressed() {
        super.onBackPressed()
            // Passing 0, 0 turns off the closing animation. Login is then started and this
            // activity finished, so Back always goes to Login rather than to an earlier screen.
            overridePendingTransition(0, 0)

            startActivity(Intent(this, Login::class.java))
            finish()
    }
}
