/*
 * Maps a MIME type's top-level part to a track type; for example, "video/mp4" gives 2 and null
 * gives -1.
 */
package media

/** A media format. */
class Format(@JvmField val sampleMimeType: String?)

object MimeTypes {
    /** 1 audio, 2 video, 3 text, 4 image, else -1. */
    @JvmStatic
    fun getTrackType(mime: String?) = when (mime?.substringBefore('/')) {
        "audio" -> 1
        "video" -> 2
        "text" -> 3
        "image" -> 4
        else -> -1
    }

    @JvmStatic
    fun isImage(mime: String?) = mime?.substringBefore('/') == "image"
}
