package blackboard.platform.ws;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

/**
 * Main entry point in the calling layer to the Web Services persistence layer, providing methods
 * to create, load, update and delete all of the Web Service objects.
 */
public interface WsServiceManager {
	
	//-----SERVICE AND IP FILTER UPDATE METHODS-----//
	
	/**
	 * Creates the service represented by PerService and returns the boostrapped created service object.
	 * 
	 * @param pservice service object
	 * @throws PersistenceException
	 */
	@Transaction
	WsService createService(PerService pservice) throws PersistenceException;
	
    /**
     * Updates the Web Service directly
     *
     * @throws PersistenceException
     */
    @Transaction
    WsService updateService(WsService service) throws PersistenceException;

    /**
     * Updates the Web Service directly. Updates the ip-filters for the Web Service
     * given the list of IP Filters.
     *
     * @param service   Represents the web service object
     * @param iplist    Represents the list of IP Filter objects
     * @throws PersistenceException
     */
    @Transaction
    WsService updateService(WsService service, final List<IpFilter> iplist) throws PersistenceException;

    @Transaction
    void updateClient(WsClient client) throws PersistenceException;

    /**
     * Delete and insert the ip-filters
     *
     * @param serviceName represents the WsService
     * @param iplist      the list of ip filters
     * @throws PersistenceException
     */
    @Transaction
    void updateIpFilters(String serviceName, final List<IpFilter> iplist) throws PersistenceException;

    /**
     * Replaces the IP filters of one named client of a named service with the given list.
     */
    @Transaction
    void updateClientIpFilters(String serviceName, String clientName, final List<IpFilter> iplist) throws PersistenceException;

    //-----OPERATION-RELATED OPERATIONS-----//

    /**
     * Create the ws_operation row according to the web service description and the operation name.
     *
     * @param serviceName
     * @param operationName
     * @param restriction
     * @throws PersistenceException
     */
    @Transaction
    void setOperationStatus(String serviceName, String operationName, PerService.RestrictionType restriction) throws PersistenceException;

    /**
     * Stores the secret used for sessions.
     */
    @Transaction
    void setSessionSecret(String secret);

    /**
     * Adds a client under the named service with its shared secret, description and availability
     * flag.
     */
    @Transaction
    void addClient(String serviceName, String clientName, String sharedSecret, String description, boolean available)
            throws PersistenceException;

    //-----ALLOW-UNKNOWN-CLIENTS-----//

    @Transaction
    void setAllowUnknownClients(boolean allow);

    //-----TOOL-REGISTRATION-PASSWORD-----//

    @Transaction
    void setToolRegistrationPassword(String credential);

    //-----EXPOSE-TOOL-CONSUMER-PROFILE-----//

    @Transaction
    void setExposeToolConsumerProfile(boolean expose);

    //-----SESSION UPDATE METHODS-----//

    @Transaction
    void saveSession(WsSession session);

    /**
     * Removes the stored session with the given id.
     */
    @Transaction
    void deleteSession(final String sessionId);

    //-----ONE-TIME PASSWORD OPERATIONS-----//

    @Transaction
    boolean validOnetimePassword(String password);

	/**
	 * Creates and persists a new one-time password and returns its text.
	 */
	@Transaction
	String generateOnetimePassword();

	/**
	 * Removes one-time passwords whose creation time is past their lifetime.
	 */
	@Transaction
	void deleteExpiredOnetimePasswords();
    
    //-----SESSION LOAD METHODS-----//
	
	WsSession loadSession(String sessionId) throws PersistenceException;

    /**
     * Returns every stored session.
     */
    List<WsSession> loadAllSessions();

    //-----INBOUND TICKET METHODS-----//

    String generateInboundTicket();

    /**
     * Turns a ticket from generateInboundTicket into session values.
     */
    SessionVO validateInboundTicket(String ticket);

    //-----SERVICE AND IP FILTER LOAD METHODS-----//

	public WsService getServiceById(Id serviceId);
	
	/**
	 * Retrieves a persisted web service object from the WS database. 
	 *  
	 * @param id The persisted Id for the WSClient object
	 * @return The WSClient database object
	 */
	WsClient getClientByIntId( Integer id );

	/**
	 * Retrieve a persisted web service object from the WS database. 
	 *  
	 * @param id The persisted Id for the WSClient object
	 * @return The WSClient database object
	 */
	WsClient getClientById(Id id);
	
    /**
     * Looks up a client by its name within the named service.
     */
    WsClient getClientByName(String serviceName, String clientName);

	/**
     * Returns whether or not the given service name exists.
     * 
     * @param serviceName The service name to check.
	 * @return boolean    Whether the service name exists.
	 */
	boolean doesServiceExist(String serviceName);

	/**
	 * Gets the list of services in the database.
	 * 
	 * @return List<WsService> A list of service DB objects
	 */
	List<WsService> getAllServices();

	/**
	 * Get the ws_service object given a service name which is retrieved from
	 * the perservice object.
     *
     * @param serviceName   Represents the ws_service table name
     * @return WsService    The DB object which represents the ws_service
	 */
	WsService getServiceByName(String serviceName);
	
	/**
     * Gets the list of IP addresses filters that are allowed for the given client.
     * 
     * @param serviceName The name of the service whose client you're querying for.
     * @param clientName  The name of the client.
	 * @return List<IpFilter> List of the allowable ip address filters.
	 */
	List<IpFilter> getClientIpFilters( String serviceName, String clientName);
	
	/**
     * Gets the list of IP address filters that are allowed for the given service.
     * 
     * @param name The name of the service whose ip-filters to get.
	 * @return List<IpFilter> A list of valid ip filters.
	 */
	List<IpFilter> getIpFilters( String name);
	
    //-----OPERATION LOAD METHODS-----//

    /**
     * Retrieves a list of operations associated with the service and crafts the hashtable
     * which maps the operation names to their corresponding restriction type (as a PerService
     * enum type.).
     *
     * @param serviceName   Represents the PerService's name
     * @return Hashtable    Represents map of operation names to their restriction types
     */
    Hashtable<String, PerService.RestrictionType> getRestrictedOperations(String serviceName);

    //-----CLIENT LOAD METHODS-----//

    List<WsClient> loadClients();

    /**
     * Loads the entitlements of the given client that have Tool usage.
     */
    List<WsToolEntitlements> loadToolEntitlements(Id clientId);
    
    /**
     * Loads the entitlements of the given client that have Ticket usage.
     */
    List<WsToolEntitlements> loadTicketEntitlements(Id clientId);

	/**
	 * Grants the listed entitlement ids to the client with one usage type, and returns whether the
	 * registration took place.
	 */
	@Transaction
	boolean registerEntitlements(Id clientId, String[] entitlementIds, WsToolEntitlements.UsageType usage)
			throws PersistenceException;
	    
	/**
	 * Takes the client id as a String, unlike the Id-based lookups above.
	 */
	@Transaction
    void deleteClient( String clientId ) throws PersistenceException;

    /**
     * Installs a web service archive that a plug-in package brings: the file is copied into the
     * web services folder of the system data under its own name (the last part of the package
     * entry name), replacing an earlier version.
     *
     * @param file the archive, as extracted from the package
     * @param filename the archive's entry name in the package
     */
    void installWebserviceFile(File file, String filename) throws FileSystemException;
}
