package app.widget;

import metrics.ValueHolder;

import androidx.collection.ArraySet;
import androidx.core.util.Pair;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ValueTracker {

    private boolean enabled = false;
    private final Set listeners =
            new ArraySet();
    private final Map values =
            new HashMap();

    /**
     * Sorts entries by their Float value in descending order, with equal values comparing as 0. An
     * entry whose second is not a Float fails the cast.
     */
    private final Comparator valueOrder =
            new Comparator() {

                public int compareEntries(Pair a, Pair b) {
                    float valueA = ((Float) a.second);
                    float valueB = ((Float) b.second);
                    if (valueB > valueA) return 1;
                    return valueA > valueB ? -1 : 0;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareEntries((Pair) o1, (Pair) o2);
                }
            };

    /**
     * Records the value under the metric only while enabled. A disabled tracker creates no
     * holders.
     */
    public void putValue(String metric, float value) {
        if (!enabled) {
            return;
        }
        ValueHolder holder = (ValueHolder) values.get(metric);
        // The first value for a metric creates its holder, so later calls add to that same holder.
        if (holder == null) {
            holder = new ValueHolder();
            values.put(metric, holder);
        }
        holder.record(value);
        if (metric.equals("__container")) {
            Iterator iterator = listeners.iterator();
            if (iterator.hasNext()) {
                // Listeners are not supported here: any registered entry ends in an exception.
                iterator.next();
                throw null;
            }
        }
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
