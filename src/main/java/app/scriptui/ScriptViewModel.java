package app.scriptui;

import Hc.x0_2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.I_2;

import java.io.File;

/**
 * 持有后台任务的ViewModel基类
 *
 */
public abstract class ScriptViewModel extends AndroidViewModel {

    
    /**
     * Only the last job passed to setJob is kept; cancelAndDelete and onCleared act on that one.
     */
    private x0_2 job;

    
    private final I_2 _loading = new I_2();
    
    private final I_2 _result = new I_2();

    /**
     * 构造函数
     *
     * @param application 应用上下文
     */
    public ScriptViewModel(Application application) {
        super(application);
    }

    /**
     * 取消任务并删除文件
     *
     * @param url 要删除的文件路径
     */
    public final void cancelAndDelete(String url) {
        // 取消任务协程
        if (job != null) {
            // With no job set, this step is skipped and only the file is handled.
            x0_2.a_2.a(job, null, 1, null);
        }
        // 如果有删除文件的路径，删除文件
        if (url != null && new File(url).exists()) {
            // A null or missing path leaves the file system untouched.
            new File(url).delete();
        }
    }

    
    @Override
    protected void onCleared() {
        super.onCleared();
        // 取消任务
        if (job != null) {
            x0_2.a_2.a(job, null, 1, null);
        }
    }

    protected final x0_2 getJob() {
        return job;
    }

    public final I_2 getLoading() {
        return _loading;
    }

    public final I_2 getResult() {
        return _result;
    }

    protected final void setJob(x0_2 job) {
        this.job = job;
    }

}
