package com.teldevo.hd.free.all.videodownloader.app_activities

import com.google.gson.reflect.TypeToken
import app.media.response.GraphqlResponse

/**
 * Carries the full generic type of GraphqlResponse for Gson at runtime.
 */
internal class ResponseModelTypeToken : TypeToken<GraphqlResponse>()
