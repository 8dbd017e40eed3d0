package listener;

import named.NamedItem;

/**
 * What the preset dialogs did to the saved presets.
 */
public interface PresetListener {
    void onPresetRenamed(int position, NamedItem item, String newName);

    void onPresetAdded(NamedItem item);

    void onPresetRemoved(int position, NamedItem item);
}
