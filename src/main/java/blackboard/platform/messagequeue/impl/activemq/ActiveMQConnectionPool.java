/*
 * Keeps a stack-based pool of JMS connections created from one ActiveMQ connection factory, sized
 * from two optional config entries. Callers borrow with get and hand the same connection back with
 * release. Borrowing starts the connection and returning stops it, so idle connections sit in the
 * pool stopped. shutdown closes the pool, and pool failures in get, release and shutdown reach
 * callers as MessageQueueException.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.messagequeue.MessageQueueException;
import blackboard.util.StringUtil;

import java.util.Map;

import javax.jms.Connection;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;

/**
 * Maintains an object pool of Active MQ connections.
 *
 */
public class ActiveMQConnectionPool {

    private static final int DEFAULT_MAX_IDLE = 5;
    private static final int DEFAULT_INIT_IDLE = 5;

    private final ObjectPool _pool;

    /**
     * A missing or empty entry quietly takes the default of 5, while a non-numeric one such as
     * "abc" is logged and also falls back to 5.
     */
    public ActiveMQConnectionPool(final ActiveMQConnectionFactory factory, final Map<String, String> config) {
        final String maxIdleStr = config.get(ActiveMQConstants.CONNECTION_POOL_MAX_IDLE);
        final String initIdleStr = config.get(ActiveMQConstants.CONNECTION_POOL_INIT);
        int maxIdle;
        try {
            maxIdle = StringUtil.notEmpty(maxIdleStr) ? Integer.parseInt(maxIdleStr) : DEFAULT_MAX_IDLE;
        } catch (final NumberFormatException e) {
            LogServiceFactory.getInstance().logError(ActiveMQConstants.CONNECTION_POOL_MAX_IDLE + " isn't a number, using the default value.", e);
            maxIdle =  DEFAULT_MAX_IDLE;
        }
        int initIdle;
        try {
            initIdle = StringUtil.notEmpty(initIdleStr) ? Integer.parseInt(initIdleStr) : DEFAULT_INIT_IDLE;
        } catch (final NumberFormatException e) {
            LogServiceFactory.getInstance().logError(ActiveMQConstants.CONNECTION_POOL_INIT + " isn't a number, using the default value.", e);
            initIdle =  DEFAULT_INIT_IDLE;
        }
        // maxIdle caps how many returned connections the stack keeps; a connection returned beyond
        // that cap is destroyed, which closes it.
        _pool = new StackObjectPool(new ActiveMQConnectionObjectFactory(factory), maxIdle, initIdle);
    }

    public void shutdown() throws MessageQueueException {
        try {
            _pool.close();
        } catch (final Exception e) {
            throw new MessageQueueException("Couldn't shut down connection pool.", e);
        }
    }

    /**
     * Each borrow goes through activateObject, so the connection handed out has been started; a
     * failure to create or start one is wrapped.
     */
    public Connection get() throws MessageQueueException {
        try {
            return (Connection)_pool.borrowObject();
        } catch (final Exception e) {
            throw new MessageQueueException("Couldn't get a connection from the pool.", e);
        }
    }

    /**
     * Returning runs passivateObject, which stops the connection before it is stacked for reuse.
     */
    public void release(final Connection c) throws MessageQueueException {
        try {
            _pool.returnObject(c);
        } catch (final Exception e) {
            throw new MessageQueueException("Couldn't return connection to the pool", e);
        }
    }

    /**
     * Pool lifecycle callbacks: makeObject opens a new connection, destroyObject closes it, and
     * activate and passivate start and stop it around each loan.
     */
    private static class ActiveMQConnectionObjectFactory extends BasePoolableObjectFactory {

        private ActiveMQConnectionFactory _factory;

        public ActiveMQConnectionObjectFactory(final ActiveMQConnectionFactory factory) {
            _factory = factory;
        }

        @Override
        public Object makeObject() throws Exception {
            return _factory.createConnection();
        }

        @Override
        public void destroyObject(final Object obj) throws Exception {
            Connection connection = (Connection)obj;
            connection.close();
        }

        @Override
        public void activateObject(final Object obj) throws Exception {
            Connection connection = (Connection)obj;
            connection.start();
        }

        @Override
        public void passivateObject(final Object obj) throws Exception {
            Connection connection = (Connection)obj;
            connection.stop();
        }
    }
}
