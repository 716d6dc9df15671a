/*
 * Signs a user in with an email and password typed into the layout. The email is lowercased and
 * passed with the password, the progress button and this activity to RestFunctions.Login. Its
 * callback gets a UserModel or null. On success the user is saved through Perf under "user" and
 * MainActivity replaces this screen. Two links open password recovery, which stays on top of
 * Login, or sign-up, which replaces Login.
 */
package com.pelvotia.AnimeRoulette.User

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.MainActivity
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.UserModel

class Login : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        title = getString(R.string.title_activity_login)

        val email:EditText = findViewById(R.id.email_login)
        val password:EditText = findViewById(R.id.password_login)

        val loginBtn: CircularProgressButton = findViewById(R.id.login_btn)
        val registerBtn: Button = findViewById(R.id.login_register_btn)

        val forgetPass: TextView = findViewById(R.id.forget_pass)

        forgetPass.setOnClickListener {
            // Login is not finished here, so back from recovery returns to this screen.
            startActivity(Intent(this, PasswordRecovery::class.java))
        }

        registerBtn.setOnClickListener {
            // This assigns the activity's own intent property, not a local. Finishing keeps Login
            // from staying under SignUp.
            intent = Intent(this, SignUp::class.java)
            startActivity(intent)
            finish()
        }

        loginBtn.setOnClickListener {
            // Lowercasing cannot change emptiness, and nothing trims the text, so a lone space
            // counts as filled in.
            if (email.text.toString().lowercase().isNotEmpty() && password.text.toString().isNotEmpty()){

                val restFunctions = RestFunctions()
                restFunctions.Login(email.text.toString().lowercase(), password.text.toString(), loginBtn, this) { response: UserModel? ->

                    if (response != null){
                        // The user is stored before MainActivity starts.
                        Perf(this).setPrefObj("user", response.user)
                        intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    else Toast.makeText(this, this@Login.getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
                }
            }
            else Toast.makeText(this, this@Login.getString(R.string.empty_values), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition animation is turned off. MainActivity then opens and Login finishes, so
        // back always leads to MainActivity.
        overridePendingTransition(0, 0);
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
