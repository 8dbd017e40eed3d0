package music.widget.core;

/**
 * The same resource ids as resources.music.widget.Drawables, under the name some widgets use.
 */
public class WidgetDrawables extends resources.music.widget.Drawables {
}
