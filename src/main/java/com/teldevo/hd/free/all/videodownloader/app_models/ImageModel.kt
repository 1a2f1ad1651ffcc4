package com.teldevo.hd.free.all.videodownloader.app_models

/**
 * One page of the Instagram viewer. For a video, videoUrl is what gets downloaded and imageUrl is
 * its cover; for an image, imageUrl is downloaded and videoUrl is "".
 */
class ImageModel {
    /**
     * Only when this is true does the viewer show a play button and read videoUrl.
     */
    var isVideo = false
    var videoUrl: String? = null
    var imageUrl: String? = null
    var thumbnail: String? = null
    var id: String? = null
}
