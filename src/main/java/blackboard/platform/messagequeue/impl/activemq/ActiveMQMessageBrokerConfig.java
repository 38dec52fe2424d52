/*
 * Builds an ActiveMQ BrokerService from a broker XML element plus a string config map. The
 * attributes of the broker element and of the persistence, statements and connector elements are
 * copied onto matching bean properties, except the path and URI attributes, which are turned into
 * File or URI values by hand. generateBroker then adds authentication and authorization when
 * credentials are configured, picks a persistence adapter and adds one transport connector per
 * connector element. The data directory base is read once at construction and reused for every
 * relative path.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.impl.ConnectionManagerDataSource;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.AuthorizationEntry;
import org.apache.activemq.security.AuthorizationPlugin;
import org.apache.activemq.security.DefaultAuthorizationMap;
import org.apache.activemq.security.SimpleAuthenticationPlugin;
import org.apache.activemq.store.amq.AMQPersistenceAdapter;
import org.apache.activemq.store.jdbc.DefaultDatabaseLocker;
import org.apache.activemq.store.jdbc.JDBCPersistenceAdapter;
import org.apache.activemq.store.jdbc.Statements;
import org.apache.activemq.store.jdbc.adapter.OracleJDBCAdapter;
import org.apache.activemq.store.jdbc.adapter.TransactDatabaseLocker;
import org.apache.activemq.store.jdbc.adapter.TransactJDBCAdapter;
import org.apache.activemq.store.kahadb.KahaDBPersistenceAdapter;
import org.apache.commons.beanutils.BeanUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads the broker element and generates configuration
 * by processing attributes with the same name as the properties
 * of the bean.
 *
 * @see org.apache.commons.beanutils.BeanUtils#setProperty
 */
@SuppressWarnings("unchecked")
public class ActiveMQMessageBrokerConfig {

    // configuration
    private final Element _brokerElem;
    private final Map<String, String> _config;
    // utilities
    private final File _baseDataDirectory;

    /**
     * The base data directory is fetched here, so a problem getting it from the file system
     * service surfaces at construction rather than in generateBroker.
     */
    public ActiveMQMessageBrokerConfig(final Element brokerElem, final Map<String, String> config) throws Exception {
        _brokerElem = brokerElem;
        _config = config;
        _baseDataDirectory = FileSystemServiceFactory.getInstance().getVIDataDirectory();
    }

    /**
     * @return the configuration
     * @throws Exception generally a configuration exception
     */
    public BrokerService generateBroker() throws Exception {
        BrokerService broker = new BrokerService();
        // Attributes are applied first so that persistent and useJmx values set in the XML are
        // already in effect when the checks below read them.
        populateFromElementAttributes(broker, _brokerElem, Arrays.asList(new String[] { ActiveMQConstants.DATA_DIRECTORY }));
        if (_brokerElem.hasAttribute(ActiveMQConstants.DATA_DIRECTORY)) {
            // The attribute is relative to the platform data directory, e.g. dataDirectory="mq"
            // becomes the mq folder under that base.
            File dataDir = new File(_baseDataDirectory, _brokerElem.getAttribute(ActiveMQConstants.DATA_DIRECTORY));
            broker.setDataDirectoryFile(dataDir);
        }
        if (broker.isUseJmx()) {
            // With JMX on, a management context is installed that does not create its own JMX
            // connector.
            ManagementContext mctx = new ManagementContext();
            mctx.setCreateConnector(false);
            broker.setManagementContext(mctx);
        }
        // plugins
        List<BrokerPlugin> plugins = new ArrayList<BrokerPlugin>();
        String username = _config.get(ActiveMQConstants.USERNAME);
        String password = _config.get(ActiveMQConstants.PASSWORD);
        // Both values must be non-empty; otherwise the plugin list stays empty and no plugins are
        // set on the broker.
        if (StringUtil.notEmpty(username) && StringUtil.notEmpty(password)) {
            SimpleAuthenticationPlugin authenticationPlugin = new SimpleAuthenticationPlugin();
            // One user is created in the admins group; the two entries below use the > wildcard so
            // that group gets read, write and admin rights on every queue and every topic.
            authenticationPlugin.setUsers(Arrays.asList(new AuthenticationUser(username, password, "admins")));
            plugins.add(authenticationPlugin);
            AuthorizationEntry queues = new AuthorizationEntry();
            queues.setQueue(">");
            queues.setRead("admins");
            queues.setWrite("admins");
            queues.setAdmin("admins");
            AuthorizationEntry topics = new AuthorizationEntry();
            topics.setTopic(">");
            topics.setRead("admins");
            topics.setWrite("admins");
            topics.setAdmin("admins");
            DefaultAuthorizationMap map = new DefaultAuthorizationMap(Arrays.asList(new AuthorizationEntry[]{queues, topics}));
            AuthorizationPlugin authorizationPlugin = new AuthorizationPlugin(map);
            plugins.add(authorizationPlugin);
        }
        if (!plugins.isEmpty()) {
            broker.setPlugins(plugins.toArray(new BrokerPlugin[plugins.size()]));
        }
        // persistence
        if (broker.isPersistent()) {
            // JDBC
            Element jdbcElem = XmlUtil.getFirstNamedElement(_brokerElem, ActiveMQConstants.JDBC_PERSISTANCE);
            // The three persistence elements are checked in the order JDBC, KahaDB, AMQ, and each
            // one found replaces the adapter set before it, so with several present the last wins,
            // e.g. JDBC plus KahaDB ends with KahaDB.
            if (jdbcElem != null) {
                JDBCPersistenceAdapter jdbc = new JDBCPersistenceAdapter();
                populateFromElementAttributes(jdbc, jdbcElem, null);
                // Only the first statements child is used; its attributes are copied onto a new
                // Statements bean that is then given to the adapter.
                Element statementsElem = XmlUtil.getFirstNamedElement(jdbcElem, ActiveMQConstants.JDBC_STATEMENTS);
                if (statementsElem != null) {
                    Statements statements = new Statements();
                    populateFromElementAttributes(statements, statementsElem, null);
                    jdbc.setStatements(statements);
                }
                // do the data source
                BbDatabase db = BbDatabase.getDefaultInstance();
                ConnectionManager cm = db.getConnectionManager();
                jdbc.setDataSource(new ConnectionManagerDataSource(cm));
                // SQL Server and Oracle get a matching adapter and locker; for any other database
                // the adapter and locker stay as the attribute copy left them.
                if (db.isSqlServer()) {
                    jdbc.setAdapter(new TransactJDBCAdapter());
                    jdbc.setDatabaseLocker(new TransactDatabaseLocker());
                } else if (db.isOracle()) {
                    jdbc.setAdapter(new OracleJDBCAdapter());
                    jdbc.setDatabaseLocker(new DefaultDatabaseLocker());
                }
                broker.setPersistenceAdapter(jdbc);
            }
            // KahaDB
            Element kahaElem = XmlUtil.getFirstNamedElement(_brokerElem, ActiveMQConstants.KAHA_PERSISTENCE);
            if (kahaElem != null) {
                KahaDBPersistenceAdapter kaha = new KahaDBPersistenceAdapter();
                populateFromElementAttributes(kaha, kahaElem, Arrays.asList(new String[] { ActiveMQConstants.DIRECTORY }));
                // As with the broker, the directory attribute is resolved under the platform data
                // directory instead of being copied as a string.
                if (kahaElem.hasAttribute(ActiveMQConstants.DIRECTORY)) {
                    File dataDir = new File(_baseDataDirectory, kahaElem.getAttribute(ActiveMQConstants.DIRECTORY));
                    kaha.setDirectory(dataDir);
                }
                broker.setPersistenceAdapter(kaha);
            }
            // AMQ
            Element amqElem = XmlUtil.getFirstNamedElement(_brokerElem, ActiveMQConstants.AMQ_PERSISTENCE);
            if (amqElem != null) {
                AMQPersistenceAdapter amq = new AMQPersistenceAdapter();
                populateFromElementAttributes(amq, amqElem, Arrays.asList(new String[] { ActiveMQConstants.DIRECTORY }));
                if (amqElem.hasAttribute(ActiveMQConstants.DIRECTORY)) {
                    File dataDir = new File(_baseDataDirectory, amqElem.getAttribute(ActiveMQConstants.DIRECTORY));
                    amq.setDirectory(dataDir);
                }
                broker.setPersistenceAdapter(amq);
            }
        }
        // transport connectors
        Element transportConnectors = XmlUtil.getFirstNamedElement(_brokerElem, ActiveMQConstants.TRANSPORT_CONNECTORS);
        if (transportConnectors != null) {
            // getElementsByTagName matches connector elements at any depth below the
            // transportConnectors element, not only its direct children.
            NodeList connectors = transportConnectors.getElementsByTagName(ActiveMQConstants.TRANSPORT_CONNECTOR);
            int length = connectors.getLength();

            for (int i = 0; i < length; ++i) {
                Element connectorElem = (Element)connectors.item(i);
                TransportConnector connector = new TransportConnector();
                populateFromElementAttributes(connector, connectorElem, Arrays.asList(new String[] { ActiveMQConstants.URI, ActiveMQConstants.DISCOVERY_URI }));
                if (connectorElem.hasAttribute(ActiveMQConstants.URI)) {
                    // A malformed URI throws URISyntaxException, which escapes generateBroker and
                    // stops the whole broker from being built.
                    connector.setUri(new URI(connectorElem.getAttribute(ActiveMQConstants.URI)));
                }
                if (connectorElem.hasAttribute(ActiveMQConstants.DISCOVERY_URI)) {
                    connector.setDiscoveryUri(new URI(connectorElem.getAttribute(ActiveMQConstants.DISCOVERY_URI)));
                }
                broker.addConnector(connector);
            }
        }
        return broker;
    }

    /**
     * Populate the object with the values from the element attributes.
     *
     * @param bean
     * @param element
     * @param ignoredAttributes - ignore these attributes
     * @throws Exception
     */
    public static void populateFromElementAttributes(final Object bean, final Element element, List<String> ignoredAttributes)
	throws Exception {
        // Each attribute name is used as a property name and its string value is converted by
        // BeanUtils to the property's type; a null ignore list means every attribute is applied.
        for(Attr attribute : getAttributes(element)){
            if (ignoredAttributes != null && ignoredAttributes.contains(attribute.getName())) {
                continue;
            }
            BeanUtils.setProperty(bean, attribute.getName(), attribute.getValue());
        }
    }

    /**
     * Copies the DOM attribute map into a list so it can be walked with a for-each loop; the order
     * is the DOM implementation's map order.
     */
    private static List<Attr> getAttributes(final Element elem) throws Exception {
        List<Attr> result = new ArrayList<Attr>();
        NamedNodeMap attrs = elem.getAttributes();
        int length = attrs.getLength();
        for (int i = 0; i < length; ++i) {
            result.add((Attr)attrs.item(i));
        }
        return result;
    }

}
