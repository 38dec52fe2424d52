package blackboard.platform.forms.service;

import blackboard.platform.forms.service.impl.FormManagerImpl;

/**
 * A factory for transaction form manager objects.
 */
public class TransactionFormManagerFactory
{

    /**
     * Returns the same implementation class as FormManagerFactory, so the connection-taking
     * methods and the plain FormManager methods live in one class.
     */
    public static TransactionFormManager getInstance()
    {
        // A new instance on every call, so callers never share one.
        return new FormManagerImpl();
    }
}
