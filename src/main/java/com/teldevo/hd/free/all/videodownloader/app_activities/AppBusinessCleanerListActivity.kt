/*
 * Shows the files of one folder model received in the intent as a single-column list, lets the
 * user tick single items or all of them, and deletes the ticked paths after a confirmation dialog.
 * initViews swaps in the model's list before setAdapter builds the adapter over that same list.
 * The checkbox handlers and deleteSelectedItems therefore read and flip isItemSelected on exactly
 * the objects the adapter draws. Confirming deletes the files, clears
 * BusinessCleanerFragment.isAllDataFetched and leaves the screen. placeholderDrawable sits in the
 * companion object, so every instance shares it, and it is overwritten whenever a model arrives.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.ads.AdLoader
import app.business.cleaner.ui.BusinessCleanerFragment
import app.download.adapter.FileAdapter
import app.model.FileItem
import app.model.FolderItem
import app.util2.LanguageHelper
import cn.pedant.SweetAlert.SweetAlertDialog

import android.util.Log

import java.io.File

class AppBusinessCleanerListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Stays null when the intent carries no "Model" extra; list then stays empty and the empty
     * layout is shown.
     */
    private var mainModel: FolderItem? = null
    /**
     * Replaced by the model's own list in initViews, so selection flags are set on the model's
     * items rather than on a copy.
     */
    private var list = ArrayList<FileItem>()
    /**
     * Assigned in both branches of setAdapter, so the select-all handlers can call
     * notifyDataSetChanged even when the list is empty.
     */
    private lateinit var fileAdapter: FileAdapter
    val TAG = "CleanerLog:"

    companion object {
        /**
         * Starts as the images icon and is replaced with the model's itemImage in initViews, for
         * all instances at once.
         */
        var placeholderDrawable = R.drawable.ic_images_icon
    }

    /**
     * Gathers the paths of ticked items; e.g. 3 of 5 ticked gives 3 paths. With none ticked it
     * shows a toast and returns before any dialog is built.
     */
    private fun deleteSelectedItems() {
        val listDelete = ArrayList<String>()

        for (mItem in list) {
            if (mItem.isItemSelected) {
                listDelete.add(mItem.itemPath)
            }
        }

        if (listDelete.size <= 0) {
            Toast.makeText(this, getString(R.string.pleasesa), Toast.LENGTH_SHORT).show()
            return
        }

        val mDeleteDialog = SweetAlertDialog(this, -1)
        mDeleteDialog.setTitleText(getString(R.string.deletewe))
        mDeleteDialog.setContentText(getString(R.string.asdtfasdre))
        mDeleteDialog.setCancelText(getString(R.string.canceklseds))
        mDeleteDialog.setCancelClickListener(BusinessDismissListener())
        mDeleteDialog.showCancelButton(true)
        mDeleteDialog.setConfirmText("Delete")
        // listDelete is built once here, so ticks changed while the dialog is open do not alter
        // what gets deleted.
        mDeleteDialog.setConfirmClickListener(DeleteBusinessFilesListener(listDelete, this))
        mDeleteDialog.show()
    }

    private fun selectAllItems() {
        for (m in list) {
            m.isItemSelected = true
        }
        // Every row's flag changed, so the whole list is redrawn.
        fileAdapter.notifyDataSetChanged()
    }

    private fun unSelectAllItems() {
        for (m in list) {
            m.isItemSelected = false
        }
        fileAdapter.notifyDataSetChanged()
    }

    private fun initBannerAds() {
        val mContainer = findViewById<LinearLayout>(R.id.bannerContainer)
        AdLoader.loadAppAdMobBanner(this, mContainer)
    }
    private fun initViews() {
        val filesAnimation = findViewById<LottieAnimationView>(ResourceIds.filesAnimation)
        filesAnimation.loop(true)
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(this)
        findViewById<CardView>(ResourceIds.cvDelete).setOnClickListener(this)
        findViewById<CheckBox>(ResourceIds.cbAll).setOnClickListener(this)
        val recyclerView = findViewById<RecyclerView>(ResourceIds.recyclerView)
        // Span count 1 gives a single column.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        mainModel = intent.getParcelableExtra<FolderItem>("Model")
        if (mainModel != null) {
            list = mainModel!!.list
            placeholderDrawable = mainModel!!.itemImage
            // The header is a fixed prefix followed by the folder's itemName.
            findViewById<TextView>(ResourceIds.tvHeader).text = "WhatsApp " + mainModel!!.itemName
        }
        setAdapter()
    }

    private fun setAdapter() {
        // The adapter is created in both branches; only the visibility of the recycler and the
        // empty layout depends on the size.
        if (list.size > 0) {
            findViewById<RecyclerView>(ResourceIds.recyclerView).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ResourceIds.emptyLayout).visibility = View.GONE
            fileAdapter = FileAdapter(this, list)
            findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = fileAdapter
        } else {
            fileAdapter = FileAdapter(this, list)
            findViewById<RecyclerView>(ResourceIds.recyclerView).visibility = View.GONE
            findViewById<ConstraintLayout>(ResourceIds.emptyLayout).visibility = View.VISIBLE

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            R.id.cvDelete -> deleteSelectedItems()
            R.id.cbAll -> {
                // The checkbox toggles before its click listener runs, so isChecked is already the
                // new state.
                if (findViewById<CheckBox>(ResourceIds.cbAll).isChecked) selectAllItems() else unSelectAllItems()
            }
        }
    }

    /**
     * Cancelling only closes the dialog; nothing is deleted.
     */
    class BusinessDismissListener : SweetAlertDialog.OnSweetClickListener {
        override fun onClick(sDialog: SweetAlertDialog?) {
            sDialog?.cancel()
        }
    }

    /**
     * Keeps the activity to log with its TAG and to leave the screen after deleting.
     */
    class DeleteBusinessFilesListener(
        private val listDelete: ArrayList<String>,
        private val activity: AppBusinessCleanerListActivity
    ) : SweetAlertDialog.OnSweetClickListener {

        /**
         * Paths that no longer exist are skipped without error; the rest are deleted one by one
         * before the dialog is cancelled.
         */
        override fun onClick(sDialog: SweetAlertDialog) {

            sDialog.dismissWithAnimation()
            for (mItem in listDelete) {
                val mFile = File(mItem)
                if (mFile.exists()) {
                    Log.d(activity.TAG, "onClick: Deleting")
                    mFile.delete()
                }
            }
            sDialog.cancel()

            // Resets the fragment's shared flag after any deletion, so it no longer reports the
            // data as fully fetched.
            BusinessCleanerFragment.isAllDataFetched = false

            // The list on screen is not refreshed; the activity is left instead.
            activity.onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView, so the language step comes ahead of layout inflation.
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_whats_app_cleaner_list)

        // initViews runs before the banner is loaded.
        initViews()
        initBannerAds()
    }
}
