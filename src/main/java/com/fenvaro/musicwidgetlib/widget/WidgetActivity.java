/*
 * Lists the available home-screen music widget styles in a two-column grid and, when one is
 * tapped, asks the launcher to pin that widget; on Android versions below O, on launchers that
 * cannot pin, or if the pin request throws, it instead opens a dialog that pages through widget
 * preview images with a description for each. Toolbar and page colours and the pro flag come from
 * the launching intent's extras, with library defaults. The add dialog keeps its page, radio
 * button, description and arrow icons in step through the shared currentPage field. A gift menu
 * item is shown or hidden each time the options menu is prepared, and onDestroy releases the gift
 * view and any open dialog.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.musicwidgetlib.utils.AppStateUtils;
import com.fenvaro.musicwidgetlib.utils.LogUtils;
import com.fenvaro.musicwidgetlib.utils.StatusBarUtils;
import com.fenvaro.musicwidgetlib.utils.WidgetDataUtils;
import com.fenvaro.musicwidgetlib.utils.WidgetStatistics;
import com.umeng.analytics.MobclickAgent;

import resources.music.widget.Anims;
import resources.music.widget.Colors;
import resources.music.widget.Drawables;
import resources.music.widget.Ids;
import resources.music.widget.Layouts;
import resources.music.widget.Menus;
import resources.music.widget.Strings;
import resources.music.widget.Styles;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.PromotionUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class WidgetActivity extends AppCompatActivity
		implements WidgetAdapter.OnItemClickListener, View.OnClickListener {

	private Toolbar toolbar;
	private GiftSwitchView giftView;
	/**
	 * Filled once in initAdapter with one item per widget id, in the same order as the grid
	 * positions that onItemClick switches on.
	 */
	private List<WidgetItem> widgetList = new ArrayList<>();
	private GridView gridView;
	private WidgetAdapter adapter;
	/**
	 * itemWidth is computed in initView and handed to the adapter, so initView must run before
	 * initAdapter.
	 */
	private int screenWidth,itemWidth,itemSpacing;

	//主色调等界面参数
	private int primaryColor,pageColor;
	/**
	 * Read from the "pro_or_ad" extra; when true, the gift menu item stays hidden.
	 */
	private boolean isPro;

	private int[] widgetIds;
	private String[] widgetNames;
	private int[] widgetDescIds;
	private int[] previewIds;
	/**
	 * Index of the page shown in the add dialog, shared by the page listener and both arrow
	 * buttons; reset to 0 each time the dialog opens.
	 */
	private int currentPage = 0;

	private LinearLayout widgetLayout;
	/**
	 * Keeps the most recent dialog so onDestroy can dismiss it if it is still showing when the
	 * activity goes away.
	 */
	private Dialog addDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData runs before setContentView and initView because initView applies the
		// primaryColor and pageColor that it reads.
		initData();
		setContentView(Layouts.widget_activity);
		initView();
		initAdapter();
		WidgetStatistics.record(this);
	}
	private void initData() {
		if(getIntent() != null){
			String action = getIntent().getAction();
			// This action only produces a log line; colours and flags are read the same way
			// whatever the action is.
			if(action != null && action.equals("kx.music.equalizer.player.MusicService.add_widget")){
				LogUtils.log("测试--",this.getClass().getSimpleName()+"#从桌面快捷键打开#");
			}
			primaryColor = getIntent().getIntExtra("primaryColor", getResources().getColor(Colors.music8colorPrimary));
			pageColor = getIntent().getIntExtra("pageColor", getResources().getColor(Colors.music8pagercolor));
			isPro = getIntent().getBooleanExtra("pro_or_ad",false);
			LogUtils.log("测试--","WidgetActivity#getData#primaryColor=" + primaryColor);

			StatusBarUtils.setStatusBarColor(this, primaryColor,true);
		}

        // These arrays are read by index: widgetIds and widgetNames for grid positions, previewIds
        // and widgetDescIds for dialog pages.
        widgetIds = WidgetDataUtils.WIDGET_IDS;
		widgetNames = WidgetDataUtils.WIDGET_NAMES;
		widgetDescIds = WidgetDataUtils.WIDGET_DESC_IDS;
		previewIds = WidgetDataUtils.PREVIEW_IDS;
	}

	private void initView() {
		gridView = findViewById(Ids.gridView);
        widgetLayout = findViewById(Ids.ll_widget);
		toolbar = findViewById(Ids.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(Strings.slide_widget);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setBackgroundColor(primaryColor);
		widgetLayout.setBackgroundColor(pageColor);

		screenWidth = AppStateUtils.getScreenWidth(this);
		itemSpacing = AppStateUtils.dp2px(this,10.0f);
		// Leaves three gaps, at the left, middle and right of the two columns; for example, a 1080
		// px screen with 30 px spacing gives (1080 - 90) / 2 = 495 px per item.
		itemWidth = (screenWidth - itemSpacing * 3)/2;
		gridView.setVerticalSpacing(itemSpacing);
		gridView.setHorizontalSpacing(itemSpacing);

		// Inflated without a parent, so this layout is never on screen here; only its giftView is
		// kept, for onPrepareOptionsMenu and for release in onDestroy.
		View layout = LayoutInflater.from(this).inflate(Layouts.layout_toolbar_gift_item, null);
		giftView = layout.findViewById(Ids.iv_gift_cover);
	}

	private void initAdapter() {
		// The bound comes from widgetIds, and the same index is read from widgetNames, so
		// widgetNames must be at least as long.
		for (int i = 0; i < widgetIds.length; i++) {
			WidgetItem widgetItem = new WidgetItem();
			widgetItem.setWidgetId(widgetIds[i]);
			widgetItem.setName(widgetNames[i]);
			widgetList.add(widgetItem);
		}
		adapter = new WidgetAdapter(this, widgetList,itemWidth);
		gridView.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
	}

	private void showWidgetAddDialog(){
		LogUtils.log("WidgetActivity","#showWidgetAddDialog# 展示添加Widget对话框!");
		final Dialog dialog = new Dialog(this, Styles.widget_theme);
		addDialog = dialog;
		dialog.show();
		final Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);//点击其他区域消失

		window.setContentView(Layouts.widget_dialog_add);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Assigning flags replaces whatever the window already had, leaving only the dim-behind
		// flag; a dimAmount of 0.5 darkens the content behind the dialog by half.
		wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wl.dimAmount = 0.5f;//灰暗的程度
		window.setGravity(Gravity.CENTER);
		window.setAttributes(wl);


		RadioGroup rg = dialog.findViewById(Ids.rg_widget);
		TextView text = (TextView) dialog.findViewById(Ids.tv_detail);
		ImageView next = (ImageView) dialog.findViewById(Ids.iv_right);
		ImageView previous = (ImageView) dialog.findViewById(Ids.iv_left);
		final ZoomImageView image = (ZoomImageView) dialog.findViewById(Ids.image_show);
		final ViewPager viewPager = dialog.findViewById(Ids.view_pager);
		viewPager.setAdapter(new WidgetPagerAdapter(this, previewIds));
		viewPager.setCurrentItem(0);
		currentPage = 0;
		// The dialog always opens on page 0, so the first description, the first radio button and
		// the dimmed previous arrow are set before any paging happens.
		text.setText(getString(widgetDescIds[0]));

		int rb1 = Ids.rb_widget1;
		int rb2 = Ids.rb_widget2;
		int rb3 = Ids.rb_widget3;
		int rb4 = Ids.rb_widget4;
		// Page index maps to a radio button, one per page.
		final int[] rbId = {rb1,rb2,rb3,rb4,Ids.rb_widget5};
		rg.check(rb1);

		previous.setImageResource(Drawables.widget_previous1_off);

		// Swiping keeps the radio group, the description and both arrow icons in step with the
		// page; rbId has five entries, so the pager can have at most five pages.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				text.setText(getString(widgetDescIds[currentPage]));
				rg.check(rbId[currentPage]);
				if(currentPage == 0){
					previous.setImageResource(Drawables.widget_previous1_off);
				}else {
					previous.setImageResource(Drawables.widget_previous1);
				}
				// The next arrow stays lit while a later page exists; with five descriptions,
				// pages 0 to 3 light it and page 4 dims it.
				if(currentPage < (widgetDescIds.length-1)){
					next.setImageResource(Drawables.widget_next1);
				}else {
					next.setImageResource(Drawables.widget_next1_off);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentPage--;
				// Clamps at the first page, so pressing previous on page 0 keeps the page at 0 and
				// leaves the arrow dimmed.
				if(currentPage <=0){
					currentPage = 0;
					previous.setImageResource(Drawables.widget_previous1_off);
				}else {
					previous.setImageResource(Drawables.widget_previous1);
				}
				// When the page changes, setCurrentItem also fires onPageSelected, which repeats
				// these updates; the updates below also cover the clamped case, where the page
				// stays the same and no callback fires.
				viewPager.setCurrentItem(currentPage);
				next.setImageResource(Drawables.widget_next1);
				rg.check(rbId[currentPage]);
				text.setText(getString(widgetDescIds[currentPage]));
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				currentPage++;

				// Clamps at the last preview: with five previews, pressing next on page 4 gives 5,
				// which is reset to 4, and the next arrow is dimmed.
				if(currentPage >= (previewIds.length-1)){
					currentPage = previewIds.length-1;
					next.setImageResource(Drawables.widget_next1_off);
				}else {
					next.setImageResource(Drawables.widget_next1);
				}
				viewPager.setCurrentItem(currentPage);

				previous.setImageResource(Drawables.widget_previous1);

				rg.check(rbId[currentPage]);

				text.setText(getString(widgetDescIds[currentPage]));

			}
		});
	}

	/**
	 * 添加Widget
	 */
	private void requestPinWidget(Class clazz,RemoteViews appWidget){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		ComponentName myComponentName = new ComponentName(this, clazz);
		//判断当前的launcher是否支持该特性
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Pinning needs both launcher support and no flag from AppStateUtils; otherwise it
			// falls back to the preview dialog.
			if (appWidgetManager.isRequestPinAppWidgetSupported() && !AppStateUtils.isPinWidgetUnsupported()) {
				try {
					LogUtils.log("","##createWidget");
					// The callback activity is looked up by name, so a missing class throws here
					// and is handled by the fallback in the catch block.
					Class<?> clz = Class.forName("kx.music.equalizer.player.MainActivity");
					Intent pinnedShortcutCallbackIntent = new Intent(this, clz);
					// Apps targeting Android 12 or later must state whether a PendingIntent is
					// mutable, so FLAG_IMMUTABLE is set next to FLAG_UPDATE_CURRENT.
					PendingIntent successCallback =  PendingIntent.getActivity(this,
							0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					Bundle bundle = new Bundle();
					// "appWidgetPreview" is the extra key that AppWidgetManager reads to show the
					// RemoteViews as the pin prompt's preview.
					bundle.putParcelable("appWidgetPreview",appWidget);
					appWidgetManager.requestPinAppWidget(myComponentName, bundle, successCallback);
				} catch (Throwable t) {
					LogUtils.log("WidgetActivity", "异常createWidget###" +t.getMessage());
					showWidgetAddDialog();
				}
			}else {
				showWidgetAddDialog();
			}
		}else{
			showWidgetAddDialog();
		}
	}


	@Override
	public void onItemClick(int position, int viewId) {

		// The grid position selects the widget provider class and its RemoteViews preview; viewId
		// is not used, and positions other than 0 to 4 do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			switch (position){
				case 0:
					requestPinWidget(Widget4x4Grid.class,Widget4x4Grid.getInstance().createRemoteViews(this,""));
					break;
				case 1:
					requestPinWidget(Widget4x4List.class,Widget4x4List.getInstance().createRemoteViews(this,""));
					break;
				case 2:
					requestPinWidget(Widget2x2Transparent.class,Widget2x2Transparent.getInstance().createViews(this,""));
					break;
				case 3:
					requestPinWidget(Widget4x1Transparent.class,Widget4x1Transparent.getInstance().createRemoteViews(this,""));
					break;
				case 4:
					requestPinWidget(Widget4x1White.class,Widget4x1White.getInstance().createRemoteViews(this,""));
					break;
			}
		}else{
			showWidgetAddDialog();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// overridePendingTransition is called right after finish() so that the slide-out
				// animation replaces the default exit transition.
				WidgetActivity.this.finish();
				overridePendingTransition(Anims.activity_wi_slide_left_in,Anims.activity_wi_slide_right_out);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(Menus.widget_toolbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(Ids.ml_menu_gift);
		// The gift item is visible only when the promotion feature is enabled, PromotionUtils does
		// not ask to hide it, and the user is not pro.
		if (PromotionUtils.isGiftMenuEnabled(this)) {
			if(PromotionUtils.shouldHideGift() || isPro){
				menuItem.setVisible(false);
			}else {
				menuItem.setVisible(true);
				PromotionUtils.setupGiftMenu(this,menuItem, giftView);
			}
		}else {
			menuItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Ends with the same slide-out transition as the toolbar's home button.
		super.onBackPressed();
		WidgetActivity.this.finish();
		overridePendingTransition(Anims.activity_wi_slide_left_in,Anims.activity_wi_slide_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (giftView != null) {
			// Releases the gift view and then closes a still-open dialog, because a dialog left
			// showing after its activity is destroyed leaks its window.
			giftView.release();
		}
		if (addDialog != null && addDialog.isShowing()) {
			addDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports each resume and pause to the analytics agent so that it can measure time spent
		// on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// No view id is handled, so every click falls through to default.
		switch (v.getId()) {
			default:
				break;
		}
	}

}
