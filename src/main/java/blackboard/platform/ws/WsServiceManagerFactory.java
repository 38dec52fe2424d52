/*
 * Each getInstance call builds a new WsServiceManagerImpl and returns what
 * TransactionInterfaceFactory makes of it for the WsServiceManager interface.
 */
package blackboard.platform.ws;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.ws.impl.WsServiceManagerImpl;

/**
 * Factory for accessing a WsServiceManager
 */
public class WsServiceManagerFactory
{
    public static final WsServiceManager getInstance()
    {
        return TransactionInterfaceFactory.getInstance(WsServiceManager.class, new WsServiceManagerImpl());
    }
}
