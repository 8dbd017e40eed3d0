package net.fenvaro.android.xmlparser.update;

import androidx.annotation.Keep;

/**
 * The update list of one app, as read from its JSON file: the newest version and what it brings.
 */
@Keep
public class UpdateResult {
    public Integer versionCode;
    public String versionName;
    public String description;
}
