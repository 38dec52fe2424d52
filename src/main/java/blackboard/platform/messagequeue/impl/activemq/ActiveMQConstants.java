/*
 * Names of configuration elements, attributes and map keys read by the ActiveMQ implementation.
 */
package blackboard.platform.messagequeue.impl.activemq;

public interface ActiveMQConstants {

    //Config elements
    static final String HANDLERS = "handlers";
    static final String HANDLER = "handler";
    static final String HANDLER_CLASS = "handlerClass";
    static final String HANDLER_THREADS = "handlerThreads";

    static final String QUEUE = "queue";
    static final String ACTIVEMQ = "activeMQ";
    static final String AUTHENTICATION = "authentication";
    static final String CLIENT = "client";
    static final String BROKER = "broker";

    /**
     * Broker attribute naming a subdirectory of the platform data directory; it is resolved by
     * hand rather than copied onto the broker bean.
     */
    static final String DATA_DIRECTORY = "dataDirectory";
    //Broker element as descendants
    static final String KAHA_PERSISTENCE = "kahaPersistence";
    static final String AMQ_PERSISTENCE = "amqPersistence";
    static final String JDBC_PERSISTANCE = "jdbcPersistence";
    static final String JDBC_STATEMENTS = "statements";

    /**
     * DIRECTORY applies to the KahaDB and AMQ persistence elements; URI and DISCOVERY_URI are
     * connector attributes parsed into java.net.URI.
     */
    static final String DIRECTORY = "directory";
    static final String TRANSPORT_CONNECTORS = "transportConnectors";
    static final String TRANSPORT_CONNECTOR = "transportConnector";
    static final String URI = "uri";
    static final String DISCOVERY_URI = "discoveryUri";

    /**
     * Keys in the config map; authentication is turned on only when both username and password are
     * non-empty.
     */
    static final String USERNAME = "username";
    static final String PASSWORD = "password";
    static final String RETRY_COUNT = "retryCount";

    /**
     * Integer strings for the connection pool; missing or invalid values fall back to 5.
     */
    static final String CONNECTION_POOL_MAX_IDLE = "maxIdleConnections";
    static final String CONNECTION_POOL_INIT = "initConnections";
}
