package music.widget.core;

/**
 * The same resource ids as resources.music.widget.Layouts, under the name some widgets use.
 */
public class WidgetLayouts extends resources.music.widget.Layouts {
}
