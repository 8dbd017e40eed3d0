/*
 * Base ViewModel that holds one coroutine Job, set by subclasses through setJob, and exposes two
 * LiveData holders for loading and result. The job is cancelled when the ViewModel is cleared, or
 * on demand by cancelAndDelete, which also removes a file by path.
 */
package app.scriptui;

import kotlinx.coroutines.Job;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.io.File;

/**
 * 持有后台任务的ViewModel基类
 *
 */
public abstract class ScriptViewModel extends AndroidViewModel {

    
    /**
     * Only the last job passed to setJob is kept, so an earlier one is not cancelled by this
     * class.
     */
    private Job job;

    
    private final MutableLiveData _loading = new MutableLiveData();
    
    private final MutableLiveData _result = new MutableLiveData();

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
            // Passing null cancels with the default cancellation cause.
            job.cancel(null);
        }
        // 如果有删除文件的路径，删除文件
        if (url != null && new File(url).exists()) {
            // The delete result is ignored; a null path or a missing file is skipped.
            new File(url).delete();
        }
    }

    
    @Override
    protected void onCleared() {
        super.onCleared();
        // 取消任务
        if (job != null) {
            job.cancel(null);
        }
    }

    protected final Job getJob() {
        return job;
    }

    public final MutableLiveData getLoading() {
        return _loading;
    }

    public final MutableLiveData getResult() {
        return _result;
    }

    protected final void setJob(Job job) {
        this.job = job;
    }

}
