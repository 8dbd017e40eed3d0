/*
 * Keeps one BusLiveData per key string, created on first request and kept for the life of the
 * process; every caller asking with the same key shares that channel.
 */
package com.fenvaro.video.ui.widget.livedatabus;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Events between the video library's screens, one channel per key.
 */
public class LiveDataBus {
    private static final LiveDataBus instance = new LiveDataBus();
    private final Map<String, BusLiveData<Object>> channels = new HashMap<>();

    public static LiveDataBus get() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BusLiveData<T> with(String key, Class<T> type) {
        if (!channels.containsKey(key)) {
            channels.put(key, new BusLiveData<>());
        }
        return (BusLiveData<T>) channels.get(key);
    }

    /** A channel: observeEvent gets only the values set after it. */
    public static class BusLiveData<T> extends MutableLiveData<T> {
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        public void observeEvent(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
            // LiveData replays its current value to a new observer; that value's version equals
            // start, so it is skipped: observing at version 3 ignores the replay and delivers the
            // value set at 4.
            final int start = version;
            observe(owner, new Observer<T>() {
                private int seen = start;

                @Override
                public void onChanged(T value) {
                    if (version > seen) {
                        seen = version;
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
