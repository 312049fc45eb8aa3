/*
 * Holds the name of a log, readable only through its getter.
 */
package oracle.cloud.paas.model;

public class Log {
    private String name;

    public String getName() {
        return name;
    }
}
