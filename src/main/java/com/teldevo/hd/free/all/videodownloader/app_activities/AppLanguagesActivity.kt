/*
 * Shows the available locales in a list that a search box filters by name, and applies a tapped
 * locale to the app. The list from LanguageHelper is kept in listItems; each text change rebuilds
 * listItemsNew from it and swaps in a fresh adapter. Picking an entry sets the default Locale,
 * updates the base context's resources, stores the code under MY_PREFS_APP_LANGUAGE, then leaves
 * through onBackPressed, which opens the landing screen instead of returning to the previous one.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.ids.ResourceIds
import app.download.adapter.LanguageAdapter
import app.listeners.FlagSelectListener
import app.model.FlagItem
import app.util2.LanguageHelper
import com.teldevo.hd.free.all.videodownloader.R
import java.util.Locale

class AppLanguagesActivity : AppCompatActivity() , TextWatcher, View.OnClickListener {
    private lateinit var sharedPref: SharedPreferences
    /**
     * Full locale list, assigned once in initViews; every filter pass reads from it and leaves it
     * unchanged.
     */
    private var listItems: ArrayList<FlagItem> = ArrayList()
    /**
     * Filtered subset, the same list object reused and refilled on every text change.
     */
    private var listItemsNew: ArrayList<FlagItem> = ArrayList()

    private fun initViews(){
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(ResourceIds.ivClear).setOnClickListener(this)
        findViewById<EditText>(ResourceIds.editText).addTextChangedListener(this)

        // Must be set before any adapter callback can fire, since the selection listener writes
        // the chosen code here.
        sharedPref = getSharedPreferences("MY_PREFS", MODE_PRIVATE)
        listItems = LanguageHelper.getAvailableLocales()

        val languageAdapter = LanguageAdapter(this, listItems, object : FlagSelectListener {
            override fun onFlagSelected(flagItem: FlagItem?) {
                if (flagItem != null) {
                    val flagCode = flagItem.flagCode

                    // The code is used as the language part only, with no country or variant.
                    val locale = Locale(flagCode)
                    Locale.setDefault(locale)
                    val config = Configuration()
                    config.locale = locale
                    baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
                    // Persists the code so the choice outlives the process; apply() writes in the
                    // background and does not block the tap.
                    sharedPref.edit().putString("MY_PREFS_APP_LANGUAGE", flagCode).apply()
                    Toast.makeText(this@AppLanguagesActivity, getString(com.teldevo.hd.free.all.videodownloader.R.string.lang_toast), Toast.LENGTH_SHORT).show()
                    // Goes through the overridden onBackPressed, so a fresh landing screen is
                    // started after the locale has been changed.
                    onBackPressed()

                }
            }

        })
        findViewById<RecyclerView>(ResourceIds.rvLanguages).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ResourceIds.rvLanguages).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(ResourceIds.rvLanguages).adapter = languageAdapter
    }
    /**
     * Replaces normal back navigation: starts AppLandingActivity with the new-task flag and
     * finishes this screen, both for the back key and after a language is picked.
     */
    override fun onBackPressed() {
        val i = android.content.Intent(this, AppLandingActivity::class.java)
        i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
        finish()
    }


    /**
     * Only the clear icon is handled; emptying the field fires onTextChanged, which restores the
     * full list.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.ivClear -> {
                findViewById<EditText>(ResourceIds.editText).setText("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(com.teldevo.hd.free.all.videodownloader.R.layout.activity_app_languages)
        initViews()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Matches case-insensitively on flagName with the trimmed text, e.g. typing " En" keeps any
     * name containing "en"; blank or whitespace-only text copies the whole list back.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        try {
            listItemsNew.clear()
            // Keep only the languages whose name contains the typed text
            val textLowerCase = s.toString().lowercase(Locale.getDefault())
            if (textLowerCase.trim().isNotEmpty()) {
                for (item in listItems) {
                    if (item.flagName.lowercase(Locale.getDefault()).contains(textLowerCase.trim())) {
                        listItemsNew.add(item)
                        Log.d("SIZENW IN", "" + listItemsNew.size)
                    }
                }
            } else {
                listItemsNew.addAll(listItems)
            }
            // A new layout manager and adapter are installed on each change rather than notifying
            // the existing adapter.
            findViewById<RecyclerView>(ResourceIds.rvLanguages).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
            // When nothing matches, no adapter is set, so the list keeps whatever adapter it
            // already had.
            if (listItemsNew.size > 0) {
                // Selection handling here repeats the one in initViews step for step.
                val languageAdapter = LanguageAdapter(this, listItemsNew, object : FlagSelectListener {
                    override fun onFlagSelected(flagItem: FlagItem?) {
                        if (flagItem != null) {
                            val flagCode = flagItem.flagCode

                            val locale = Locale(flagCode)
                            Locale.setDefault(locale)
                            val config = Configuration()
                            config.locale = locale
                            baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
                            sharedPref.edit().putString("MY_PREFS_APP_LANGUAGE", flagCode).apply()
                            Toast.makeText(this@AppLanguagesActivity, getString(com.teldevo.hd.free.all.videodownloader.R.string.lang_toast), Toast.LENGTH_SHORT).show()
                            onBackPressed()

                        }
                    }

                })
                findViewById<RecyclerView>(ResourceIds.rvLanguages).adapter = languageAdapter
            }
        } catch (e: Exception) {}
    }

    override fun afterTextChanged(s: Editable?) {}
}
