/*
 * Mutable holder of two objects, refilled through set, whose equality is tested field by field
 * against androidx Pair instances and whose hash combines both elements.
 */
package app.cache;

import androidx.core.util.Pair;

public class ObjectPair {
    Object first;
    Object second;

    private static boolean objectsEqual(Object obj, Object obj2) {
        // Nulls match only nulls; otherwise the first argument's equals decides.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    public void set(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public boolean equals(Object obj) {
        // Only androidx Pair instances can compare equal; their first and second are checked
        // against this holder's.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair other = (Pair) obj;
        return objectsEqual(other.first, this.first) && objectsEqual(other.second, this.second);
    }

    @Override
    public int hashCode() {
        Object obj = this.first;
        int secondHash = 0;
        int firstHash = obj == null ? 0 : obj.hashCode();
        Object obj2 = this.second;
        if (obj2 != null) {
            secondHash = obj2.hashCode();
        }
        // Null elements hash as 0, so two nulls hash to 0, and so does a holder with the same
        // object in both slots, since x ^ x is 0.
        return firstHash ^ secondHash;
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
