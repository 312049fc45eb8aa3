/*
 * Lists libraries, typing each reply row as a Library.
 */
package oracle.cloud.paas.client.cli.command;

import oracle.cloud.paas.model.Library;

public class ListLibraries extends ListCommand<Library> {
    public ListLibraries() {
        super(Library.class);
    }
}
