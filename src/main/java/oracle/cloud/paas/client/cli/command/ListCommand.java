package oracle.cloud.paas.client.cli.command;

import java.util.List;

import com.google.gson.reflect.TypeToken;

import oracle.cloud.paas.client.cli.Connection;

/**
 * Executor of a command that lists items of one model class.
 */
public class ListCommand<T> extends ServiceCommand {
    private final Class<T> type;

    protected ListCommand(Class<T> type) {
        this.type = type;
    }

    public List<T> getList() {
        // TypeToken keeps the element type that erasure drops, so each element becomes a T rather
        // than a map.
        return Connection.GSON.fromJson(reply, TypeToken.getParameterized(List.class, type).getType());
    }
}
