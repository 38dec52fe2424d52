/*
 * Keeps the web-service configuration in the database: services, client programs, their IP
 * filters, per-operation restrictions and tool entitlements, plus inbound login tickets, sessions
 * and one-time passwords. Most writes persist through a DAO and then call reloadOtherNodes, which
 * stamps the system registry so the configuration change can be seen across the cluster. Service
 * and client names are turned into integer primary keys by getWebservicePK1 and getClientPK1, with
 * 0 meaning not found. Entitlements are cached per client in a static table shared by all
 * instances. Tickets made by generateInboundTicket are checked by validateInboundTicket with a MAC
 * from WebserviceConfiguration.
 */
package blackboard.platform.ws.impl;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.ws.IpFilter;
import blackboard.platform.ws.PerService;
import blackboard.platform.ws.PerService.RestrictionType;
import blackboard.platform.ws.SessionVO;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WebserviceLogger;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsIpFilter;
import blackboard.platform.ws.WsOnetimePassword;
import blackboard.platform.ws.WsOperations;
import blackboard.platform.ws.WsService;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsSession;
import blackboard.platform.ws.WsToolEntitlements;
import blackboard.platform.ws.WsToolEntitlements.UsageType;
import blackboard.util.StringUtils;
import blackboard.util.UuidFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class WsServiceManagerImpl implements WsServiceManager {
	private final static WebserviceLogger LOG = WebserviceLogger.getInstance();
	
    /**
     * Maps a PerService description onto a new WsService row. Logging None becomes OFF, Common
     * becomes COMMON and any other value becomes INDIVIDUAL. A null or AllowAny default
     * restriction becomes ANY, and every other restriction becomes TOOL. The row is persisted, the
     * service is registered with WebserviceConfiguration and the change marker is bumped, in that
     * order.
     */
    public WsService createService(PerService perService) {
    	WsService wsService = new WsService();
        wsService.set_name(perService.name);
        wsService.set_activeFlag(perService.active);
        wsService.set_discoverableFlag(perService.isDiscoverable);
        if (perService.logging.equals(PerService.LogType.None))
            	wsService.set_loggingType(WsService.LogType.OFF);	
    	else if (perService.logging.equals(PerService.LogType.Common))
        		wsService.set_loggingType(WsService.LogType.COMMON);
        else
        		wsService.set_loggingType(WsService.LogType.INDIVIDUAL);
        wsService.set_sslRequiredFlag(perService.isSslRequired);
        // The null check lets a service with no default restriction fall through to ANY instead of
        // failing in the comparison.
        if (null != perService.defaultRestrict && perService.defaultRestrict != PerService.RestrictionType.AllowAny)
        	wsService.set_auth_restriction_ind(WsService.AuthRestrictionType.TOOL);
        else
        	wsService.set_auth_restriction_ind(WsService.AuthRestrictionType.ANY);
        
        WsServiceDAO.get().persist(wsService);
        WebserviceConfiguration.registerService(perService);
        reloadOtherNodes();
        return wsService;
    }
    
    
    public List<WsService> getAllServices() {
        return WsServiceDAO.get().loadAll();
    }

    
    /**
     * Returns null when loading fails; getWebservicePK1 reads that null as "not found" and returns
     * 0.
     */
    public WsService getServiceByName(String serviceName) {
    	try { 
    		return WsServiceDAO.get().loadByName(serviceName); 
    	} catch (PersistenceException e) {
    		LOG.logError("getServiceByName: error loading " + serviceName, e);
    		return null;
    	}
    }

    
    public WsService getServiceById(Id id) {
    	try { 
    		return WsServiceDAO.get().loadById(id);
    	} catch (PersistenceException e) {
    		LOG.logError("Failed to load a webservice by id " + id.toExternalString(), e);
    		return null;
    	}
    }
    
    
    /**
     * Only a PersistenceRuntimeException is caught, and it gives null rather than an empty list.
     */
    public List<WsClient> loadClients() { 
    	try { 
    		return WsClientDAO.get().loadAll();
    	} catch (PersistenceRuntimeException e) {
    		LOG.logError("loadClients: error loading list of clients", e);
    		return null;
    	}
    }
    
    
    /**
     * The Integer is unboxed before the Id is built, so a null id throws a NullPointerException
     * that is not caught here.
     */
    public WsClient getClientByIntId(Integer id) {
    	try {
    		return getClientById(Id.generateId(WsClient.DATA_TYPE, id.intValue()));
    	} catch (PersistenceException pe) {
    		LOG.logError("getClientByIntId: Failed to generated id for " + id, pe);
    		return null;
    	}
    }
    
    
    public WsClient getClientById(Id id) {
    	try { 
    		return WsClientDAO.get().loadById(id);
    	} catch (PersistenceException e) {
    		LOG.logError("getClientById: error loading " + id, e);
    		return null;
    	}
    }
    
    
    /**
     * A client program is found by its vendor and program pair; null is returned when the load
     * fails.
     */
    public WsClient getClientByName(String vendor, String program) {
    	try { 
    		return WsClientDAO.get().loadByProgram(vendor, program);
    	} catch (PersistenceException e) {
    		LOG.logError("getClientByName: error loading " + vendor + "." + program, e);
    		return null;
    	}
    }

    
    public WsService updateService(WsService wsService) {
        WsServiceDAO.get().persist(wsService);
        reloadOtherNodes();
        return wsService;
    }
    
    /**
     * The service row is written first, then the filters are looked up again by the service name.
     * If that name finds no service, updateIpFilters logs the problem and returns without
     * throwing.
     */
    public WsService updateService(WsService wsService, List<IpFilter> ipfilters) throws PersistenceException {
        // Update the Webservice
        updateService(wsService);
        
        // Now update the IP Filters
        updateIpFilters(wsService.get_name(), ipfilters);
        
        return wsService;
    }
    
    /**
     * A load failure returns false, the same answer as a missing service.
     */
    public boolean doesServiceExist(String serviceName) {
    	try { 
    		return WsServiceDAO.get().doesServiceExists(serviceName);
    	} catch (PersistenceException e) {
    		LOG.logError("failed in doesServiceExist " + serviceName, e);
    		return false;
    	}
    }
        
    /**
     * Replaces rather than merges: every existing filter of the service is deleted, then each
     * given filter is stored. A null or empty list leaves the service with no filters. Both
     * branches bump the change marker, and an unknown service name only logs and returns.
     */
    public void updateIpFilters(String webservice, List<IpFilter> ipFilters) throws PersistenceException {
        // delete all old IP filters for the service
    	int pk1;
    	pk1 = getWebservicePK1(webservice);
    	if (pk1 == 0) {
    		LOG.logError("updateIpFilters: webservice " + webservice + " not found - not saving filters");
    		return;
    	}
        WsIpFilterDAO.get().deleteAllByWebserviceFk(Id.generateId(WsService.DATA_TYPE, pk1));
       
        if(ipFilters != null && ipFilters.size() != 0) {
        	// Create and persist new WsIpFilter objects for each IpFilter
        	Iterator<IpFilter> i = ipFilters.iterator();
        	int wsI = 0;
        	while (i.hasNext()) {
        		IpFilter filter = i.next();
        		// The counter gives each filter its position, so three filters are stored with
        		// indexes 0, 1 and 2. The service key is set and the client key is null.
        		WsIpFilter wsIpFilter = filter.getDbObject(wsI, Id.generateId(WsService.DATA_TYPE, pk1), null);
        		WsIpFilterDAO.get().persist(wsIpFilter);
        		++wsI;
        	}
            reloadOtherNodes();
        } else
        	reloadOtherNodes();
        
    }
    
    
    /**
     * Same replace-all steps as updateIpFilters, but the filters are keyed to a client program
     * found by vendor and program.
     */
    public void updateClientIpFilters(String vendor, String program, List<IpFilter> ipFilters) throws PersistenceException {
        // delete all old IP filters for the client program
    	int pk1;
    	pk1 = getClientPK1(vendor, program);
    	if (pk1 == 0) {
    		LOG.logError("updateClientIpFilters: client program " + vendor + "." + program + " not found - not saving filters");
    		return;
    	}
        WsIpFilterDAO.get().deleteAllByClientFk(Id.generateId(WsClient.DATA_TYPE, pk1));
       
        if(ipFilters != null && ipFilters.size() != 0) {
        	// Create and persist new WsIpFilter objects for each IpFilter
        	Iterator<IpFilter> i = ipFilters.iterator();
        	int wsI = 0;
        	while (i.hasNext()) {
        		IpFilter filter = i.next();
        		// Here the service key is null and the client key is set, the reverse of the
        		// service-filter case.
        		WsIpFilter wsIpFilter = filter.getDbObject(wsI, null, Id.generateId(WsClient.DATA_TYPE, pk1));
        		WsIpFilterDAO.get().persist(wsIpFilter);
        		++wsI;
        	}
            reloadOtherNodes();
        } else
        	reloadOtherNodes();
        
    }
    
    
    /**
     * Called after each configuration write in this class. The value written is the current time
     * in milliseconds, so it differs on each call.
     */
    private void reloadOtherNodes() {
    	// notify cluster nodes of config change
    	SystemRegistryUtil.setString("webservices_last_config_change", "" + System.currentTimeMillis());
    	// reset the cached config change marker on this node
    	WebserviceConfiguration.clearLastChange();
    }
    
    
    /**
     * The secret is stored in the registry exactly as given.
     */
    public void setSessionSecret(String secret) {
    	SystemRegistryUtil.setString("webservices_session_secret", secret);
    	reloadOtherNodes();
    }

    
    public void setAllowUnknownClients(boolean allowUnknown) {
    	SystemRegistryUtil.setBoolean("webservices_allow_unknown_clients", allowUnknown);
    	reloadOtherNodes();
    }

    
    public void setToolRegistrationPassword(String toolRegPassword) {
    	SystemRegistryUtil.setString("webservices_tool_registration_password", toolRegPassword);
    	reloadOtherNodes();
    }
    
     
    public void setExposeToolConsumerProfile(boolean exposeToolConsumerProfile) {
    	SystemRegistryUtil.setBoolean("webservices_expose_tool_consumer_profile", exposeToolConsumerProfile);
    	reloadOtherNodes();
    }

    
    /**
     * Returns null when the client is unknown, when loading fails and also when it has no filters,
     * so callers cannot tell "no filters" from an error. Otherwise each stored row is wrapped in
     * an IpFilter, keeping load order.
     */
    public List<IpFilter> getClientIpFilters(String vendor, String program) {
        // fetch all IP filters for the client program
    	int pk1 = getClientPK1(vendor, program);
    	if (pk1 == 0) {
    		LOG.logError("getClientIpFilters: client program " + vendor + "." + program + " not found - not loading filters");
    		return null;
    	}
    	try { 
	        List<WsIpFilter> rawFilters = WsIpFilterDAO.get().loadAllByClientId(Id.generateId(WsClient.DATA_TYPE, pk1));
	        if (null == rawFilters || 0 == rawFilters.size())
	        	return null;
	        List<IpFilter> filters = new ArrayList<IpFilter>(rawFilters.size());
        	Iterator<WsIpFilter> i = rawFilters.iterator();
    		while (i.hasNext()) {
    			WsIpFilter rawFilter = i.next();
        		filters.add(new IpFilter(rawFilter));
        	}
    	        return filters;
    	} catch (PersistenceException pe) {
    		LOG.logError("getClientIpFilters: failed to read filters for " + vendor + "." + program, pe);
    		return null;
    	}
    }
       
    
    /**
     * Service counterpart of getClientIpFilters. It returns null in the same three cases: unknown
     * service, failed load or no filters.
     */
    public List<IpFilter> getIpFilters(String webservice) {
        // fetch all IP filters for the service
    	int pk1 = getWebservicePK1(webservice);
    	if (pk1 == 0) {
    		LOG.logError("getIpFilters: webservice " + webservice + " not found - not loading filters");
    		return null;
    	}
    	try { 
	        List<WsIpFilter> rawFilters = WsIpFilterDAO.get().loadAllByWebserviceId(Id.generateId(WsService.DATA_TYPE, pk1));
	        if (null == rawFilters || 0 == rawFilters.size())
	        	return null;
	        List<IpFilter> filters = new ArrayList<IpFilter>(rawFilters.size());
        	Iterator<WsIpFilter> i = rawFilters.iterator();
    		while (i.hasNext()) {
    			WsIpFilter rawFilter = i.next();
        		filters.add(new IpFilter(rawFilter));
        	}
    	        return filters;
    	} catch (PersistenceException pe) {
    		LOG.logError("getIpFilters: failed to read filters for " + webservice, pe);
    		return null;
    	}
    }
        
    
    /**
     * Builds a map from operation name to restriction. A disabled operation is Block whatever its
     * stored restriction. An enabled one maps ANY to AllowAny, DEFAULT to AllowDefault and
     * anything else to AllowToolOnly. If two rows share a name, the later one wins. Null is
     * returned when there are no rows, the service is unknown or loading fails.
     */
    public Hashtable<String, RestrictionType> getRestrictedOperations(String webservice) {
        // fetch all operation restrictions for the service
    	int pk1 = getWebservicePK1(webservice);
    	if (pk1 == 0) {
    		LOG.logError("getInvalidOperations: webservice " + webservice + " not found - not loading invalid operations");
    		return null;
    	}
    	try { 
	        List<WsOperations> rawOperations = WsOperationsDAO.get().loadAllByWebserviceId(pk1);
	        if (null == rawOperations || 0 == rawOperations.size())
	        	return null;
	        Hashtable<String, RestrictionType> operations = new Hashtable<String, PerService.RestrictionType>(rawOperations.size());
	        RestrictionType restrict;
        	Iterator<WsOperations> i = rawOperations.iterator();
    		while (i.hasNext()) {
    			WsOperations rawFilter = i.next();
    			if (rawFilter.get_enabledFlag()) {
    				WsOperations.AuthRestrictionType opRestrict = rawFilter.get_auth_restriction_ind();
    				if (opRestrict == WsOperations.AuthRestrictionType.ANY)
    					restrict = RestrictionType.AllowAny;
    				else if (opRestrict == WsOperations.AuthRestrictionType.DEFAULT)
    					restrict = RestrictionType.AllowDefault;
    				else
    					restrict = RestrictionType.AllowToolOnly;
    			} else
    				restrict = RestrictionType.Block;
    			
        		operations.put(rawFilter.get_operation_name(), restrict);
        	}
    	        return operations;
    	} catch (PersistenceException pe) {
    		LOG.logError("getInvalidOperations: failed to read filters for " + webservice, pe);
    		return null;
    	}
    }
    
    
    /**
     * Upserts one operation row, so it is the reverse of the mapping in getRestrictedOperations.
     * Block is stored as disabled with DEFAULT. AllowAny is stored as ANY, AllowDefault as DEFAULT
     * and any other value, null included, as TOOL. For example, AllowToolOnly stored here reads
     * back as AllowToolOnly.
     */
    public void setOperationStatus(String webservice, String operation, RestrictionType restrict) {
    	WsOperationsDAO dao = WsOperationsDAO.get();
    	int pk1 = getWebservicePK1(webservice);
    	if (pk1 == 0) {
    		LOG.logError("Failed to set operation status for " + operation + " because " + webservice + " is not known");
    		return;
    	}
    	// An existing row for this service and operation name is updated; otherwise a new one is
    	// created.
    	WsOperations op = dao.loadByName(pk1, operation);
    	if (null == op)
    		op = new WsOperations();
		if (restrict == RestrictionType.Block) {
			op.set_enabledFlag(false);
			op.set_auth_restriction_ind(WsOperations.AuthRestrictionType.DEFAULT);
		} else {
			op.set_enabledFlag(true);
			if (restrict == RestrictionType.AllowAny)
				op.set_auth_restriction_ind(WsOperations.AuthRestrictionType.ANY);
			else if (restrict == RestrictionType.AllowDefault)
				op.set_auth_restriction_ind(WsOperations.AuthRestrictionType.DEFAULT);
			else
				op.set_auth_restriction_ind(WsOperations.AuthRestrictionType.TOOL);
		}
		// Name and service key are set on loaded rows too, so one persist call covers both the
		// insert and the update case.
		op.set_operation_name(operation);
		op.set_ws_service_pk1(pk1);
		dao.persist(op);
		reloadOtherNodes();
    }
    
    
    /**
     * New clients are stored with re-registration turned off, and the password is saved as the
     * shared secret.
     */
    public void addClient(String clientVendorId, String clientProgramId, String password, String description, boolean available) {
    	WsClient newClient = new WsClient();
    	newClient.set_program_id(clientProgramId);
    	newClient.set_vendor_id(clientVendorId);
    	newClient.set_shared_secret(password);
    	newClient.set_description(description);
    	newClient.set_allow_reregister_ind(false);
    	newClient.set_available_ind(available);
    	WsClientDAO.get().persist(newClient);
    	reloadOtherNodes();
    }
    
    
    public void updateClient(WsClient wsClient) {
    	WsClientDAO.get().persist(wsClient);
    	reloadOtherNodes();
    }
    
    
    /**
     * Returns 0 when the name is unknown, so 0 must never be a real primary key for this lookup to
     * work.
     */
    private int getWebservicePK1(String webservice) {
    	WsService ws = getServiceByName(webservice);
    	if (null != ws) {
	    	Id wsId = ws.getId();
	    	return ProxyToolUtil.getInstance().idToInteger(wsId);
    	} else 
    		return 0;
    }
    
    
    private int getClientPK1(String vendor, String program) {
    	WsClient cl = getClientByName(vendor, program);
    	if (null != cl) {
	    	Id clId = cl.getId();
	    	return ProxyToolUtil.getInstance().idToInteger(clId);
    	} else
    		return 0;
    }

    
	/**
	 * The linked proxy tool is deleted before the client. A RuntimeException while doing so is
	 * only logged, and the client is still deleted. A PersistenceException from building the Id or
	 * from deleting the client reaches the caller.
	 */
	public void deleteClient(String clientExternalId) throws PersistenceException {
	    Id clid;
	    
	    clid = Id.generateId(WsClient.DATA_TYPE, clientExternalId);
	    
	    try {
		    ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByWsClientId(clid);
		    if (null != pt)
		    	ProxyToolManagerFactory.getInstance().deleteTool(pt.getId());		    	
	    } catch (RuntimeException e) {
	    	LOG.logError("Failed to delete proxy tool.", e);
	    }
	    WsClientDAO.get().deleteById(clid);
	    reloadOtherNodes();
	}
	
	
	// Entitlement caching business
	private static Hashtable<Id, List<WsToolEntitlements>> cachedEntitlements = new Hashtable<Id, List<WsToolEntitlements>>();
	
	/**
	 * The cache maps a client Id to all of its entitlements of every usage type. Swapping in a new
	 * empty table makes the next load for every client read the database again.
	 */
	public static void clearEntitlementCache() {
		cachedEntitlements = new Hashtable<Id, List<WsToolEntitlements>>();
	}
	
	
	/**
	 * The following list of methods manages and uses entitlements for registering tools
	 * and tickets
	 * 
	 */
	public boolean registerEntitlements(Id clientId, String[] entitlements, UsageType usage) throws PersistenceException {
		// Replaces a client's entitlements of one usage type only. Null, empty and repeated
		// strings are skipped, so ["a", "", "a", null, "b"] stores just "a" and "b". A null array
		// only deletes. The method always returns true when no exception is thrown.
		WsToolEntitlementsDAO dao = WsToolEntitlementsDAO.get();
		int clid = ProxyToolUtil.getInstance().idToInteger(clientId);
		
		// remove any matching entitlements for this client
		dao.deleteAllForClient(clid, usage);
		
		// now add them all
		Set<String> added = new HashSet<String>();
		for (int i = 0; null != entitlements && i < entitlements.length; ++i) {
			String ent = entitlements[i];
			
			// dont't do null, empty or redundant items
			if (null == ent || ent.length() <= 0 || added.contains(ent))
				continue;
			
			WsToolEntitlements te = new WsToolEntitlements();
			te.set_entitlement_uid(ent);
			te.set_ws_client_pk1(clid);
			te.set_usage(usage);
			dao.persist(te);
			
			added.add(ent);
		}
		
		reloadOtherNodes();

		return true;
	}

	
	/**
	 * Filters entitlements by the given usage type. If an item is of the requested usage type
	 * then it is added to the list in loading order
	 * 
	 * @param allEnts - a list of all entitlements
	 * @param usage - the usage type to pick out from the list
	 * @return list of entitlements of the given type
	 */
	public List<WsToolEntitlements> filterEntitlements(List<WsToolEntitlements> allEnts, UsageType usage)
	{
		// Returns an empty list, never null, when the input is null or nothing matches.
		List<WsToolEntitlements> ents = new ArrayList<WsToolEntitlements>();
		if (null != allEnts)
			for (WsToolEntitlements ent : allEnts)
				if (ent.get_usage().equals(usage))
						ents.add(ent);
		
		return ents;
	}
	
	
	/**
	 * Loads the tool entitlements for the specified client. All entitlements of the client
	 * are loaded from the DB once, cached, and then filtered down to the tool ones.
	 */
	public List<WsToolEntitlements> loadToolEntitlements(Id clientId) {
		// On a cache miss, all of the client's entitlements are loaded and cached, not only the
		// tool ones. If the load fails, nothing is cached, an empty list comes back and the next
		// call tries again.
		List<WsToolEntitlements> ents = cachedEntitlements.get(clientId);
		if (null == ents) {
			try {
				WsToolEntitlementsDAO dao = WsToolEntitlementsDAO.get();
				int clid = ProxyToolUtil.getInstance().idToInteger(clientId);
				ents = dao.loadByClientId(clid);
				cachedEntitlements.put(clientId, ents);
			} catch (PersistenceException pe) {
				LOG.logError("Failed to load tool entitlements for " + clientId, pe);
			}
		}
		
		return filterEntitlements(ents, UsageType.Tool);
	}
	
	
	/**
	 * Loads the ticket entitlements for the specified client. All entitlements of the client
	 * are loaded from the DB once, cached, and then filtered down to the ticket ones.
	 */
	public List<WsToolEntitlements> loadTicketEntitlements(Id clientId) {
		// Shares the same cache entry as loadToolEntitlements, so one database read serves both
		// the tool and the ticket lookups.
		List<WsToolEntitlements> ents = cachedEntitlements.get(clientId);
		if (null == ents) {
			try {
				WsToolEntitlementsDAO dao = WsToolEntitlementsDAO.get();
				int clid = ProxyToolUtil.getInstance().idToInteger(clientId);
				ents = dao.loadByClientId(clid);
				cachedEntitlements.put(clientId, ents);
			} catch (PersistenceException pe) {
				LOG.logError("Failed to load tool entitlements for " + clientId, pe);
			}
		}
		
		return filterEntitlements(ents, UsageType.Ticket);
	}
	
	
	/**
	 * Escapes a user name so it holds no colon and cannot add ticket fields. Backslashes are
	 * doubled first, so backslashes added later are not doubled again. Underscores are escaped so
	 * that the "__" used for a colon stays distinct from underscores in the name. For example,
	 * "a_b:c" becomes "a\_\b__c".
	 */
	private String encodeUserid(String originalUserid)
	{
		String enc = StringUtils.replace(originalUserid, "\\", "\\\\");
		enc = StringUtils.replace(enc, "_", "\\_\\");
		enc = StringUtils.replace(enc, ":", "__");
		return enc;	
	}
	
	
	/**
	 * Reverses encodeUserid by undoing its steps in the opposite order. For example, "a\_\b__c"
	 * becomes "a\_\b:c" and then "a_b:c".
	 */
	private String decodeUserid(String encodedUserid)
	{
		String org = StringUtils.replace(encodedUserid, "__", ":");
		org = StringUtils.replace(org, "\\_\\", "_");
		org = StringUtils.replace(org, "\\\\", "\\");
		return org;	
	}
	
	
	/**
	 * Used both as the SessionVO lifetime in seconds and, times 1000, as the window in
	 * milliseconds in which a ticket's timestamp is accepted.
	 */
	private static final long TICKET_LIFETIME_SECONDS = 300;	// 5 minutes
	
	/**
	 * Inbound tickets are strings of the following format
	 * 
	 * <milliseconds>:<unique id>:<raw id>:<encoded userid>:<end>:<sig>:<mac>
	 * 
	 * @return the ticket, or "N/A" if there is no current user
	 */
	public String generateInboundTicket()
	{
		// Taken before the session is built, and used as the first ticket field that
		// validateInboundTicket checks for age.
		long now = System.currentTimeMillis();
		Context c = ContextManagerFactory.getInstance().getContext();
		Id me = c.getUserId();
		if (null == me || me.equals(Id.UNSET_ID))
			return "N/A";
		else {
			SessionVO session = new SessionVO(TICKET_LIFETIME_SECONDS); 
			session.setLoginType("U");	// blackboard user
			session.setRawId(me.getExternalString());
			session.setUserid(c.getUser().getUserName());
			String encodedUserid = encodeUserid(session.getUserid());
			// Signing comes after the raw id and user id are set, and the signature is read for
			// the sixth field only afterwards.
			session.silentSign();
			
			String baseTicket = now + ":" + session.getUniqueId() + ":" + session.getRawId() + ":" + encodedUserid + ":" +
				session.getEndTime() + ":" + session.getSignature();
			
			// The MAC covers the six fields exactly as joined here, including the encoded user id.
			// Validation must rebuild the same string to match it.
			String mac = WebserviceConfiguration.getMac(baseTicket);
			
			return baseTicket + ":" + mac;
		}
	}
	
	
	/**
	 * Returns a rebuilt SessionVO only if every check passes, and null otherwise. The checks run
	 * in order: exactly seven fields, MAC match, timestamp within the lifetime, numeric end time
	 * and finally session.validate().
	 */
	public SessionVO validateInboundTicket(String ticket)
	{
		String[] parts = ticket.split(":");
		
		// String.split drops trailing empty strings, so a ticket whose last field is empty splits
		// into fewer than seven parts and is rejected.
		if (parts.length != 7) {
			LOG.logError("Invalid ticket provided '" + ticket + "'");
			return null;
		}
		
		String time = parts[0];
		String uniqueId = parts[1];
		String rawId = parts[2];
		String userId = parts[3];
		String endTime = parts[4];
		String signature = parts[5];
		String mac = parts[6];
		String ticketData = time + ":" + uniqueId + ":" + rawId + ":" + userId + ":" + endTime + ":" + signature;
		
		// validate hash
		String ticketMac = WebserviceConfiguration.getMac(ticketData);
		// MessageDigest.isEqual compares every byte instead of stopping at the first difference.
		if (!MessageDigest.isEqual(ticketMac.getBytes(StandardCharsets.UTF_8), mac.getBytes(StandardCharsets.UTF_8))) {
			LOG.logError("Invalid mac in '" + ticket + "'");
			return null;
		}
		// Decoding happens only after the MAC check, because the MAC was computed over the encoded
		// form.
		userId = decodeUserid(userId);
		
		// check validation date - last 5 minutes
		try {
			long now = System.currentTimeMillis();
			// A ticket stamped at 1,000,000 ms expires at 1,300,000. It is still accepted when now
			// equals 1,300,000 and rejected one millisecond later. A timestamp that is not a
			// number lands in the catch below.
			long then = Long.valueOf(time).longValue() + (TICKET_LIFETIME_SECONDS * 1000);
			if (then < now) {
				LOG.logError("Ticket has expired (" + then + "<" + now + ")");
				return null;
			}
		} catch (Exception e) {
			LOG.logError("Failed to validate ticket timestamp '" + ticket + "'", e);
			return null;
		}
		
		long lEndTime = 0;
		try {
			lEndTime = Long.valueOf(endTime).longValue();
		} catch (Exception e) {
			LOG.logError("Invalid end time '" + ticket + "'", e);
			return null;
		}
		
		// The session is rebuilt from the ticket fields with login type "U", and its own
		// validate() decides the final result.
		SessionVO session = new SessionVO();
		session.setLoginType("U");
		session.setUniqueId(uniqueId);
		session.setRawId(rawId);
		session.setUserid(userId);
		session.setEndTime(lEndTime);
		session.setSignature(signature);
		if (session.validate()) 
			return session;
		else
			return null;
	}
    
	
	
	
	/**
	 * Unlike the configuration writers, session writes do not bump the change marker.
	 */
	public void saveSession(WsSession session) {
		WsSessionDAO.get().persist(session);
	}
	
	
	/**
	 * An unknown session id is ignored. Other persistence errors are logged and not thrown.
	 */
	public void deleteSession(String sessionId) {
		try {
			WsSession sess = loadSession(sessionId);
			if (null != sess) 
				WsSessionDAO.get().deleteById(sess.getId());
		} catch (KeyNotFoundException ignore) {
		} catch (PersistenceException e) {
			LOG.logError("Failed to delete session " + sessionId, e);
		}
	}
	
	
	public WsSession loadSession(String sessionId) throws PersistenceException  {
		return WsSessionDAO.get().loadBySessionId(sessionId);
	}
	
	
	public List<WsSession> loadAllSessions() {
		return WsSessionDAO.get().loadAll();
	}
	
	
	/**
	 * Checks a session token against the list of valid ids, removes it from our list
	 * and returns true if a valid session is found, otherwise returns false. This
	 * makes the token non-reusable
	 */
	public boolean validOnetimePassword(String password) {
		// A matching password is deleted before true is returned, so the same password only works
		// once. A KeyNotFoundException, whether thrown directly or wrapped as the cause, counts as
		// no match and is not logged.
		try {
			WsOnetimePassword onetimePw = WsOnetimePasswordDAO.get().loadByPassword(password);
			if (null == onetimePw)
				return false;
			else {
				WsOnetimePasswordDAO.get().deleteById(onetimePw.getId());
				return true;
			}
		} catch (KeyNotFoundException ign) {
			return false;
		} catch (PersistenceException e) {
			Throwable t = e.getCause();
			if (!(t instanceof KeyNotFoundException))
				LOG.logError("Failed to validate onetime password", e);
		}
		return false;
	}
	
	
	/**
	 * Generates a onetime session password, saves it to the DB and returns that to the caller.
	 */
	public String generateOnetimePassword() {
		WsOnetimePassword password = new WsOnetimePassword();
		password.setCreationTime(Calendar.getInstance());
		// colons in the uuid are replaced by underscores
		password.setPassword(UuidFactory.createUuid().replace(":", "_"));
		WsOnetimePasswordDAO.get().persist(password);
		// Expired passwords are pruned each time a new one is made, after the new one is stored.
		deleteExpiredOnetimePasswords();
		return password.getPassword();
	}
	
	
	public void deleteExpiredOnetimePasswords() {
		// 6 × 60 × 60 × 1000 = 21,600,000 ms, well within int range.
		long lifetimeMs = 6 * 60 * 60 * 1000;		// 6 hours
		WsOnetimePasswordDAO.get().deleteExpired(lifetimeMs);
	}


	/**
	 * Keeps only the part after the last '/' or '\'. A name with neither gives -1 + 1 = 0 and is
	 * used whole. The file is copied into the "webservices" folder under the VI system data
	 * directory, and FileUtils.copyFile overwrites any file already there. An I/O failure is
	 * rethrown as FileSystemException.
	 */
	public void installWebserviceFile(File file, String filename) throws FileSystemException {
		// "webservice/Foo.WS.jar" installs as "Foo.WS.jar"
		String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
		File dir = new File(FileSystemServiceFactory.getInstance().getVISystemDataDirectory(), "webservices");
		// mkdirs runs only when the folder is missing; if it returns false, an exception is thrown
		// before any copy is tried.
		if (!dir.exists() && !dir.mkdirs())
			throw new FileSystemException("Unable to create " + dir.getAbsolutePath());
		try {
			FileUtils.copyFile(file, new File(dir, name));
		} catch (IOException e) {
			throw new FileSystemException("Unable to install web service file " + filename, e);
		}
		// The change marker is bumped only after the copy succeeds.
		reloadOtherNodes();
	}

}
