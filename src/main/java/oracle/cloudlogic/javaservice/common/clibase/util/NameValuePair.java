/*
 * Holds a name and a value that never change; CommandLineArgs keeps its arguments as such pairs,
 * in order.
 */
package oracle.cloudlogic.javaservice.common.clibase.util;

public class NameValuePair<K, V> {
    private final K name;
    private final V value;

    public NameValuePair(K name, V value) {
        this.name = name;
        this.value = value;
    }

    public K getName() {
        return name;
    }

    public V getValue() {
        return value;
    }
}
