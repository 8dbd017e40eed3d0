/*
 * Hosts embedded child activities through a LocalActivityManager and forwards each lifecycle
 * callback of this AppCompatActivity to it. Child state is saved and restored under the
 * "android:states" bundle key. onCreate also styles the navigation bar by platform level:
 * transparent and drawn under on Lollipop and later, translucent on KitKat. Dispatch failures in
 * pause, resume and stop are logged and finish the activity.
 */
package kx.music.equalizer.player.ui;

import android.app.LocalActivityManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import kx.music.equalizer.player.util.Logger;

public class MyActivityGroup extends AppCompatActivity {
    public LocalActivityManager localActivityManager;

    /**
     * Defaults to single-activity mode.
     */
    public MyActivityGroup(){
        this(true);
    }

    public MyActivityGroup(boolean singleActivityMode) {
        // The manager is created in the constructor, so it exists before onCreate dispatches to
        // it.
        localActivityManager = new LocalActivityManager(this, singleActivityMode);
    }
    /**
     * 获取管理类  
     */
    public final LocalActivityManager getGroupActivityManager() {
        return localActivityManager;
    }
    /** 当前类启动的时候，开启子类的LocalActivityManager管理器 */   
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);  
        // State saved by onSaveInstanceState under the same key; it stays null on a first start.
        Bundle state = null;  
        if(bundle != null){
            // 从保存的bundle获取
            state = bundle.getBundle("android:states");
        }
        if(null != localActivityManager){
            // 获取保存的Activity的实例对象
            localActivityManager.dispatchCreate(state);
        }
        // On Lollipop and later, the layout extends under the navigation bar and the bar is
        // painted transparent; on KitKat the translucent-navigation flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /** 当类销毁的时候，分发释放对应的组类下面的局部Activity */
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(null != localActivityManager){
                // isFinishing tells the children whether they are finishing too.
                localActivityManager.dispatchDestroy(isFinishing());
            }
        }catch (Throwable t){
            Logger.debug("MyActivityGroup","onDestroy##"+t.getMessage());
        }
    }
    /** 当类暂停的时候， 分发暂停其对应的组类下面的局部Activity */
    protected void onPause() {
        super.onPause();  
        try {
            if(null != localActivityManager){  
                // A failure while pausing the children finishes this activity.
                localActivityManager.dispatchPause(isFinishing());  
            }
        }catch (Throwable t){
            Logger.debug("MyActivityGroup","onPause异常##"+t.getMessage());
            finish();
        }
    }     
    /** 当类重新开始的时候，分发重新显示对应组类里面的局部Activity */ 
    protected void onResume() {
        super.onResume();
        try {
            if(null != localActivityManager){
                localActivityManager.dispatchResume();
            }
        }catch (Throwable t){
            Logger.debug("测试","--异常#MyActivityGroup#onResume#"+t.getMessage());
            finish();
        }
    }

    /** 当类被装载到恢复状态引用的时候，创建保存由LocalActivityManager的当前对应组类里面所有状态的对象 */  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back.
        Bundle state = localActivityManager.saveInstanceState();
        if(null != state){
            outState.putBundle("android:states", state);
        }
    }

    /** 当停止类的时候 */
    protected void onStop() {
        super.onStop();
        try {
            if(null != localActivityManager){
                localActivityManager.dispatchStop();
            }
        }catch (Throwable t){
            Logger.debug("MyActivityGroup","onStop##"+t.getMessage());
            finish();
        }
    }

}
