package com.teldevo.hd.free.all.videodownloader.app_activities

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the screens that app.di.ActivityModule holds.
 */
open class BaseActivity : AppCompatActivity()
