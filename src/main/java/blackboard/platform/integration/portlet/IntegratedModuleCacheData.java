package blackboard.platform.integration.portlet;

/**
 * Data an integrated (portlet) module fetched from the remote system, kept in the portal's
 * per-request cache so that other modules of the same request can reuse it. Portlet providers
 * subclass it for what they fetch.
 */
public class IntegratedModuleCacheData
{
}
