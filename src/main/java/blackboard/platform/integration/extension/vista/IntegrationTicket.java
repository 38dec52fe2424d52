package blackboard.platform.integration.extension.vista;

/**
 * Integration ticket for the Vista integration.
 */
public interface IntegrationTicket extends com.webct.platform.sdk.integration.common.IntegrationTicket
{
}
