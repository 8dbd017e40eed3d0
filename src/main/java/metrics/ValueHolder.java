package metrics;

/**
 * Sum and count of the values recorded for one metric, so their mean can be taken.
 */
public class ValueHolder {
    private float sum;
    private int count;

    public void record(float value) {
        sum += value;
        count++;
    }
}
