package music.widget.core;

/**
 * The same resource ids as resources.music.widget.Strings, under the name some widgets use.
 */
public class WidgetStrings extends resources.music.widget.Strings {
}
