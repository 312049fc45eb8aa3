/*
 * Gson fills these fields by name from an application reply, and the getters only read them.
 */
package oracle.cloud.paas.model;

import java.util.List;

public class Application {
    private String applicationName;
    private String state;
    private List<String> applicationUrls;

    public String getApplicationName() {
        return applicationName;
    }

    public String getState() {
        return state;
    }

    public List<String> getApplicationUrls() {
        return applicationUrls;
    }
}
