package oracle.cloud.paas.client;

/**
 * Constants shared by the cloud client's tasks.
 */
public interface ClientConstants {
}
