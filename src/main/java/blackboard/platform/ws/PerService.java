package blackboard.platform.ws;

import blackboard.persist.Id;

import java.security.Permissions;
import java.util.Hashtable;
import java.util.List;

public class PerService {
	public static enum LogType {
		None, // do not log this service
		Common, // log all operations from all clients
		Individual
		// log each client's operations to the private log
	}

	public String name;
	public boolean active;

	public List<OperationIdentifier> allOperations; // list of known operations

	/**
	 * Keyed by operation name; each value says how callers may reach that operation.
	 */
	public Hashtable<String, RestrictionType> restrictedOperations; // list of
																	// operations
																	// that are
																	// not
																	// accessible
																	// to the
																	// general
																	// web
	public RestrictionType defaultRestrict;

	public List<IpFilter> ipFilters;

	public boolean isSslRequired; // true if this service should only be used
									// when SSL is in place
	public boolean isDiscoverable; // true if this service should be discoverable
	public Permissions permissions; // mapping of features that require
									// entitlements
	public LogType logging;

	/**
	 * Created lazily under the lock in addVendorFilter; Hashtable also synchronizes each call, so
	 * getVendorFilters can read it without taking the lock.
	 */
	private volatile Hashtable<ClientProgramKey, List<IpFilter>> vendorFilters = null;

	/**
	 * Returns null both when no filters were ever added and when this vendor/program pair has
	 * none.
	 */
	public List<IpFilter> getVendorFilters(String clientVendorId, String clientProgramId) {
		if (vendorFilters == null)
			return null;
		ClientProgramKey key = new ClientProgramKey(clientVendorId, clientProgramId);
		return vendorFilters.get(key);
	}

	public synchronized void addVendorFilter(String clientVendorId, String clientProgramId, List<IpFilter> filters) {
		if (vendorFilters == null)
			vendorFilters = new Hashtable<ClientProgramKey, List<IpFilter>>();
		ClientProgramKey key = new ClientProgramKey(clientVendorId, clientProgramId);
		// Replaces any earlier list for the same pair; ClientProgramKey must implement equals and
		// hashCode for lookups to find it.
		vendorFilters.put(key, filters);
	}

	public enum RestrictionType {
		Block, // block all vendors
		AllowAny, // allow any known vendor to use this service
		AllowDefault, // allow selected vendors to use this service
		/**
		 * A tool still needs one of the selected vendor id/program id pairs.
		 */
		AllowToolOnly, // allow a Bb proxy tool if they also have one of the
						// selected vendor id/program id combinations
	}

	private String description;

	public String getDescription() {
		// Never returns null, so callers can use the result without checking.
		if (description == null) {
			return "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private AxisControlInterface controller;

	public ClassLoader classloader;

	public String pathToJar;

	public void setController(AxisControlInterface cont) {
		controller = cont;
	}

	public AxisControlInterface getController() {
		return controller;
	}

	private Id id;

	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	public boolean isSslRequired() {
		return isSslRequired;
	}

	public String getName() {
		return name;
	}

}
