/*
 * Shows the splash layout, then opens WrapperActivity from a main-thread coroutine.
 */
package com.ixsatra.ixsatra

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class Splash : AppCompatActivity() {
    private val SPLASH_DISPLAY_LENGTH: Long = 1000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreen)

    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume, so WrapperActivity is started again every time this activity
        // resumes.
        GlobalScope.launch(Dispatchers.Main) {

            val intent = Intent(this@Splash, WrapperActivity::class.java)
            startActivity(intent)
        }
    }

}
