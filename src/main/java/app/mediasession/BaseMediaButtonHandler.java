package app.mediasession;

/**
 * Base of the handlers that turn media-button key events into player commands.
 */
public abstract class BaseMediaButtonHandler {
}
