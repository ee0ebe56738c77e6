package image

/**
 * Image loading for the older tab engine's host callback (onImageLoadRequested); the main screen
 * asks for no image through it.
 */
class ImageLoader {

    /** One image to load: its address. */
    class Request(val url: String)
}
