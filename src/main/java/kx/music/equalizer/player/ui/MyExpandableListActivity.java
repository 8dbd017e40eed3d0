package kx.music.equalizer.player.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.pro.R;

import swipeback.SwipeBackActivity;

public class MyExpandableListActivity extends SwipeBackActivity implements View.OnCreateContextMenuListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
	ExpandableListAdapter adapter;
	ExpandableListView expandableListView;
	boolean contentInitialized = false;


	private void ensureContentView() {
		if (expandableListView != null) {
			return;
		}
		setContentView(R.layout.expandable_list_content);
	}

	/**
	 * Get the adapter associated with this activity's ExpandableListView.
	 */
	public ExpandableListAdapter getListAdapter() {
		return adapter;
	}

	/**
	 * Get the ExpandableListView object associated with this activity. This can be used
	 * to get a handle to the list, and then attach your own
	 * listeners or set the selection without needing to
	 * implement your own listener.
	 */
	public ExpandableListView getExpandableListView() {
		ensureContentView();
		return expandableListView;
	}

	/**
	 * Set the adapter used by this activity's ExpandableListView.
	 * 
	 * @param adaptr
	 *            The new adapter.
	 */
	public void setExpandableListAdapter(ExpandableListAdapter adaptr) {
		synchronized (this) {
			ensureContentView();
			adapter = adaptr;
			expandableListView.setAdapter(adaptr);
		}
	}

	/**
	 * This method will be called when a child in the list is clicked.
	 * Subclasses should override.
	 * 
	 * @param l
	 *            The ExpandableListView where the click happened
	 * @param v
	 *            The view that was clicked
	 * @param groupPosition
	 *            The position of the group
	 * @param childPosition
	 *            The position of the child within the group
	 * @param id
	 *            The row id of the child that was clicked
	 */
	public boolean onChildClick(ExpandableListView l, View v, int groupPosition, int childPosition, long id) {  
        return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {

	}

	@Override
	public void onGroupCollapse(int groupPosition) {

	}

	public void onContentChanged() {
        super.onContentChanged();
        try {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            View emptyView = LayoutInflater.from(this).inflate(R.layout.media_picker_activity_expanding, content, false);
            expandableListView = (ExpandableListView) findViewById(R.id.exlist);
            if (expandableListView == null) {
                throw new RuntimeException(
                        "Your content must have a ExpandableListView whose id attribute is " +
                                "'android.R.id.list'");
            }
            if (emptyView != null) {
                content.addView(emptyView);
                expandableListView.setEmptyView(emptyView);
            }
            expandableListView.setOnChildClickListener(this);
            expandableListView.setOnGroupExpandListener(this);
            expandableListView.setOnGroupCollapseListener(this);
            if (contentInitialized) {
                setExpandableListAdapter(adapter);
            }
            contentInitialized = true;
        }catch (Exception e){
            Logger.debug("测试","异常##"+this.getClass().getSimpleName()+"#onContentChanged#"+e.getMessage());
            throw new RuntimeException(e);
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		ensureContentView();
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {

	}

}
