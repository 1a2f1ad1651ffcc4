/*
 * Lists the files of one folder item passed in the launching intent as a one-column list, and
 * deletes the ones the user selects after a confirmation dialog. initViews reads the "Model"
 * extra, takes its file list, image and name, then setAdapter shows either the list or the empty
 * layout. Selection lives in each FileItem's own flag in the shared list. The checkbox handlers
 * set those flags and refresh the adapter, and deleteSelectedItems reads them to build the paths
 * handed to DeleteFilesConfirmListener.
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
import app.download.adapter.WhatsAppCleanerAdapter
import app.model.FileItem
import app.model.FolderItem
import app.util2.LanguageHelper
import cn.pedant.SweetAlert.SweetAlertDialog

/**
 * One click handler serves the back icon, the delete card and the select-all checkbox, all
 * registered in initViews.
 */
class AppWhatsAppCleanerListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * setAdapter assigns this in both branches, so the select-all handlers can call
     * notifyDataSetChanged even when the list is empty.
     */
    private lateinit var cleanerAdapter: WhatsAppCleanerAdapter
    /**
     * Public so DeleteFilesConfirmListener can log under the same tag.
     */
    val TAG = "CleanerLog:"

    private var mainModel: FolderItem? = null
    /**
     * Starts empty and is replaced by the model's list when one arrives; the adapter gets this
     * same list, so flag changes made here show up in it.
     */
    private var list = ArrayList<FileItem>()

    companion object {
        // Shared by every instance; initViews overwrites it with the model's image, and it keeps
        // the images icon until a model is received.
        var placeholderDrawable = R.drawable.ic_images_icon
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the language is set before the layout is inflated.
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_whats_app_cleaner_list)
        initViews()
        initBannerAds()
    }

    private fun initViews() {
        findViewById<LottieAnimationView>(ResourceIds.filesAnimation).loop(true)

        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(this)

        findViewById<CardView>(ResourceIds.cvDelete).setOnClickListener(this)

        findViewById<CheckBox>(ResourceIds.cbAll).setOnClickListener(this)
        findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager = GridLayoutManager(this, 1)

        // Null when the intent has no "Model" extra; the list then stays empty and setAdapter
        // shows the empty layout.
        mainModel = intent.getParcelableExtra("Model")

        if (mainModel != null) {
            list = mainModel!!.list
            placeholderDrawable = mainModel!!.itemImage
            // For an itemName of "Images" the header reads "WhatsApp Images".
            findViewById<TextView>(ResourceIds.tvHeader).text = "WhatsApp " + mainModel!!.itemName
        }
        setAdapter()
    }

    private fun setAdapter() {
        // With five files the recycler is shown and the empty layout hidden; with zero the reverse
        // happens.
        if (list.size > 0) {
            findViewById<RecyclerView>(ResourceIds.recyclerView).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ResourceIds.emptyLayout).visibility = View.GONE
            cleanerAdapter = WhatsAppCleanerAdapter(this, list)
            findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = cleanerAdapter
        } else {
            // Creates the adapter without attaching it, so cleanerAdapter is still initialised for
            // later select-all clicks.
            cleanerAdapter = WhatsAppCleanerAdapter(this, list)
            findViewById<RecyclerView>(ResourceIds.recyclerView).visibility = View.GONE
            findViewById<ConstraintLayout>(ResourceIds.emptyLayout).visibility = View.VISIBLE
        }

    }

    private fun initBannerAds() {
        AdLoader.loadAppAdMobBanner(this, findViewById<LinearLayout>(R.id.bannerContainer))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.cvDelete -> {
                deleteSelectedItems()
            }
            R.id.cbAll -> {
                // The checkbox has already toggled when the click arrives, so isChecked is the new
                // state.
                if (findViewById<CheckBox>(ResourceIds.cbAll).isChecked)
                    selectAllItems()
                else unSelectAllItems()
            }
        }
    }

    /**
     * Marks every item and redraws the whole list, since any row may change.
     */
    private fun selectAllItems() {
        for (fileItem: FileItem in list) {
            fileItem.setItemSelected(true)
        }
        cleanerAdapter.notifyDataSetChanged()
    }

    private fun unSelectAllItems() {
        for (fileItem: FileItem in list) {
            fileItem.setItemSelected(false)
        }
        cleanerAdapter.notifyDataSetChanged()
    }

    /**
     * Gathers the paths of the selected items; with four items and two selected, two paths are
     * passed on.
     */
    private fun deleteSelectedItems() {
        val listDelete = arrayListOf<String>()
        for (fileItem: FileItem in list) {
            if (fileItem.isItemSelected) {
                listDelete.add(fileItem.itemPath)
            }
        }

        // If nothing is selected, a toast is shown instead of the dialog.
        if (listDelete.size > 0) {

            val alertDialog = SweetAlertDialog(this, -1)
            alertDialog.setTitleText(getString(R.string.erewrwee))
            alertDialog.setContentText(getString(R.string.sdrdwerggg))
            alertDialog.setCancelText(getString(R.string.cancelss))
            alertDialog.setCancelClickListener(CancelClickListener())
            alertDialog.showCancelButton(true)
            alertDialog.setConfirmText(getString(R.string.delete))
            // The listener gets the paths and this activity, so it can log with TAG and close this
            // screen after deleting.
            alertDialog.setConfirmClickListener(DeleteFilesConfirmListener(listDelete, this))
            alertDialog.show()
        } else {
            Toast.makeText(this, getString(R.string.pawlersdsd), Toast.LENGTH_SHORT).show()

        }

    }

}
