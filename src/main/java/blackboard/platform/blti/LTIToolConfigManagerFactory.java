package blackboard.platform.blti;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.blti.impl.LTIToolConfigManagerImpl;

/**
 * Factory for {@link LTIToolConfigManager} instances.
 */
public class LTIToolConfigManagerFactory
{
    /**
     * Built once at class initialization from a single LTIToolConfigManagerImpl. Every
     * getInstance() call returns this same object.
     */
    private static final LTIToolConfigManager INSTANCE = TransactionInterfaceFactory.getInstance(
            LTIToolConfigManager.class, new LTIToolConfigManagerImpl());

    /**
     * Return an instance of the LTIToolConfigManager.
     */
    public static LTIToolConfigManager getInstance()
    {
        return INSTANCE;
    }
}
