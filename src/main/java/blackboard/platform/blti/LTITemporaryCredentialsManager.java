/*
 * Declares the temporary LTI credential operations, namely creating credentials, checking a tool
 * proxy's key and nonce, and deleting expired entries, with a factory built around one
 * LTITemporaryCredentialsManagerImpl instance.
 */
package blackboard.platform.blti;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.blti.LTITemporaryCredentials;
import blackboard.platform.blti.impl.LTITemporaryCredentialsManagerImpl;

public interface LTITemporaryCredentialsManager
{
    public static final IFactory<? extends LTITemporaryCredentialsManager> Factory = SingletonFactory
            .getFactory(new LTITemporaryCredentialsManagerImpl());

    public LTITemporaryCredentials create();

    public boolean validateToolProxy(String key, String nonce) throws Exception;

    public void deleteExpired();
}
