/*
 * Declares no methods; it serves only as the type returned by NotificationStoreManagerFactory.
 */
package blackboard.platform.nautilus.service;

public interface NotificationStoreManager
{
}
