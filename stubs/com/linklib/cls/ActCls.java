// Stand-in for the outside library com.linklib, which no registry serves: runs tasks on worker
// threads, keeps the listeners and asks the data server for values by key.
package com.linklib.cls;

import android.content.Context;

import com.linklib.interfaces.OnActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.OKHttpUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ActCls {
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final List<OnActListener> actListeners = new CopyOnWriteArrayList<>();

    public Future<?> submitTask(Runnable task) {
        return workers.submit(task);
    }

    public String getOthMethodVal(String key) {
        return OKHttpUtils.getIns().getUrlStr(HostUtil.Ins().getCurDataHost() + "/" + key);
    }

    public void addActListener(OnActListener listener) {
        actListeners.add(listener);
    }

    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    public int getActListenerNum() {
        return actListeners.size();
    }

    public void release(Context context) {
        actListeners.clear();
        workers.shutdownNow();
    }
}
