/*
 * Supplies rows to a widget collection view: each bind creates a WidgetListAdapter from the
 * application context and the binding intent, while onBind and onStart only call the superclass.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViewsService;

public class MyPlaylistWidgetService extends RemoteViewsService{

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new WidgetListAdapter(this.getApplicationContext(), intent));
	}

	@Override
	public void onStart(Intent intent, int startId) {
	     super.onStart(intent, startId);
	}
}
