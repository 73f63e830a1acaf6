/*
 * Holds a labelled key/value pair and orders items by ascending priority, so sorting puts the
 * lowest priority number first.
 */
package app.util;

public class PrioritizedItem implements Comparable {
    public String label;
    public String key;
    public String value;
    public Integer priority;

    public PrioritizedItem(String label, String key, String data, int priority) {
        this.label = label;
        this.key = key;
        this.value = data;
        this.priority = priority;
    }

    @Override
    public int compareTo(Object val) {
        Integer thisval = priority;
        // Comparing against an object that is not a PrioritizedItem throws ClassCastException.
        Integer anotherval = ((PrioritizedItem)val).priority;
        return thisval.compareTo(anotherval);
    }
}
