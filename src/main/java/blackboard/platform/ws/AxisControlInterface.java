/*
 * Declares one method through which implementations accept a boolean flag that allows or disallows
 * discovery.
 */
package blackboard.platform.ws;

public interface AxisControlInterface {

    public abstract void setAllowDiscovery(boolean allowDiscovery);
}
