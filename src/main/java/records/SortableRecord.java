package records;

import model.BaseRecord;

/**
 * A record type whose instances can be compared to each other.
 */
public abstract class SortableRecord extends BaseRecord implements Comparable{
    
    
}
