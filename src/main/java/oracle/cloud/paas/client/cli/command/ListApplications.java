/*
 * Lists applications, typing each reply row as an Application.
 */
package oracle.cloud.paas.client.cli.command;

import oracle.cloud.paas.model.Application;

public class ListApplications extends ListCommand<Application> {
    public ListApplications() {
        super(Application.class);
    }
}
