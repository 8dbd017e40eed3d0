/*
 * Same list base as the media list screen, but its empty-state view comes from the query_activity
 * layout. The first call to getListView or setListAdapter loads list_content_simple.
 * onContentChanged then finds the ListView, adds the empty view, forwards item clicks to
 * onListItemClick and reattaches any stored adapter.
 */
package kx.music.equalizer.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import kx.music.equalizer.player.pro.R;

import swipeback.SwipeBackActivity;

public class MyQueryListActiivty extends SwipeBackActivity{
    protected ListView listView;
    protected ListAdapter adapter;
	private Handler handler = new Handler();
    /**
     * Flips to true after the first onContentChanged, so later content changes put the saved
     * adapter on the new list.
     */
    private boolean adapterSet=false;	

	private Runnable focusRunnable = new Runnable() {
		public void run() {
			listView.focusableViewAvailable(listView);
		}
	};
  
	/**
	 * Loading the layout runs onContentChanged, which sets listView or throws if the layout has no
	 * list.
	 */
	private void ensureContentView() {
		if (listView != null) {
			return;
		}
		setContentView(R.layout.list_content_simple);
	}

	public ListView getListView() {
		ensureContentView();
		return listView;
	}

	public void setListAdapter(ListAdapter adptr) {
       synchronized (this) {
			ensureContentView();
			adapter = adptr;
			listView.setAdapter(adptr);
           // Sets a divider height of 1 pixel.
           getListView().setDividerHeight(1);
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			onListItemClick((ListView) parent, view, position, id);
		}

		};


	public void onContentChanged() {
		super.onContentChanged();
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// Inflated against the content root for its layout params, then added to that root and
		// used as the list's empty view.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.query_activity, content, false);
		listView = (ListView) findViewById(R.id.list);
		if (listView == null) {
			throw new RuntimeException(
					"Your content must have a ListView whose id attribute is " +
							"'android.R.id.list'");
		}
		if (emptyView != null) {
			content.addView(emptyView);
			listView.setEmptyView(emptyView);
		}
		listView.setOnItemClickListener(itemClickListener);
        if(adapterSet){
            setListAdapter(adapter);
        }
		// The focus notice runs on a later main-thread pass and is cancelled in onDestroy.
		handler.post(focusRunnable);
        adapterSet=true;
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(focusRunnable);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Ensures the list exists before saved view state is restored into it.
		ensureContentView();
		super.onRestoreInstanceState(state);
	}


}
