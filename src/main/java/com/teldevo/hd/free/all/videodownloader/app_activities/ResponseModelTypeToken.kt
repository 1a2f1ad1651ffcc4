package com.teldevo.hd.free.all.videodownloader.app_activities

import com.google.gson.reflect.TypeToken
import com.teldevo.hd.free.all.videodownloader.app_models.app_graph.ResponseModel

/**
 * Carries the full generic type of ResponseModel for Gson at runtime.
 */
internal class ResponseModelTypeToken : TypeToken<ResponseModel>()
