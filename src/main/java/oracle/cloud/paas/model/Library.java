/*
 * A library entry from list-libraries, filled by Gson from name, specVersion and implVersion.
 */
package oracle.cloud.paas.model;

public class Library {
    private String name;
    private String specVersion;
    private String implVersion;

    public String getName() {
        return name;
    }

    public String getSpecVersion() {
        return specVersion;
    }

    public String getImplVersion() {
        return implVersion;
    }
}
