/*
 * Sets a TextView's typeface to the font/DroidSans.ttf asset, creating a new Typeface from the
 * assets on every call.
 */
package kx.music.equalizer.player;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextUtil {
	public static void textType(AssetManager assets, TextView tv){
		Typeface font = Typeface.createFromAsset(assets, "font/DroidSans.ttf");
	    tv.setTypeface(font); 
	}

}
