/*
 * Shows a consent screen on first launch and skips it on later ones. A boolean under
 * FirstInstallKey in FirstTimePrefs defaults to true; when it is already false, initViews opens
 * the landing screen and finishes at once, otherwise tapping the agree card stores false and moves
 * on. Back closes the whole task.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import app.resource.ids.ResourceIds
import app.util2.AppUtils
import app.util2.LanguageHelper
import com.teldevo.hd.free.all.videodownloader.R

class AppPrivacyPolicyActivity : AppCompatActivity() {

    private lateinit var sharedPreferences: SharedPreferences
    private var isFirstInstall: Boolean = false

    private fun initViews(){

        // Access SharedPreferences
        sharedPreferences = getSharedPreferences("FirstTimePrefs", Context.MODE_PRIVATE)

        // Check if it's the first install
        isFirstInstall = sharedPreferences.getBoolean("FirstInstallKey",true)

        //  Intent to launch the next activity if not the first install
        if (!isFirstInstall) {
            // initViews carries on after finish(), so the listeners below are still attached on
            // this path.
            val intent = Intent(this, AppLandingActivity::class.java)
            startActivity(intent)
            finish()
        }


        findViewById<CardView>(ResourceIds.cvAgree).setOnClickListener {
            // Update SharedPreferences to mark that it's not the first install
            sharedPreferences.edit().putBoolean("FirstInstallKey",false).apply()

            isFirstInstall = false

            // Continue to the landing screen
            val intent = Intent(this, AppLandingActivity::class.java)
            startActivity(intent)
            finish()
        }

        findViewById<TextView>(ResourceIds.tvPrivacyPolicy).setOnClickListener {
            AppUtils.goToPrivacyPolicy(this@AppPrivacyPolicyActivity)
        }
    }

    /**
     * finishAffinity also closes activities below this one in the same task, so back exits rather
     * than revealing them.
     */
    override fun onBackPressed() {
        finish()
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_privacy_policy)
        initViews()
    }
}
