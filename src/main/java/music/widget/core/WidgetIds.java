package music.widget.core;

/**
 * The same resource ids as resources.music.widget.Ids, under the name some widgets use.
 */
public class WidgetIds extends resources.music.widget.Ids {
}
