package media;

/**
 * The kind of media sent to a renderer.
 */
public enum MediaType {
    VIDEO, AUDIO, IMAGE
}
