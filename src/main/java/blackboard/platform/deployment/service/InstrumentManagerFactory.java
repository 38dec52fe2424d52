package blackboard.platform.deployment.service;

import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Instrument managers are registered as extensions rather than built here, so a new type needs
 * only a registry entry.
 */
public class InstrumentManagerFactory {
    public static final String INSTRUMENT_MANAGER_EXTENSION_POINT = "blackboard.platform.instrumentManager";
    
    /**
     * Returns an instrument manager for the given extension key.
     * @param extKey
     * @return
     */
    public static InstrumentManager getInstance(String extKey) {
        // The cast fails with ClassCastException if the extension under this key is not an
        // InstrumentManager.
        return (InstrumentManager) ExtensionRegistryFactory.getInstance().getExtension(extKey);
    }
    
    /**
     * Returns an instrument manager for the given instrument type.
     * @param instrumentType
     * @return
     */
    public static InstrumentManager getInstance(InstrumentType instrumentType) {
        // The type's key is used as the extension key, so each instrument type must be registered
        // under its own key.
        return getInstance(instrumentType.getKey());
    }

    /**
     * Returns all instrument managers found in extension registry
     * @return
     */
    public static Collection<InstrumentManager> getAll() {
    	// Returns every extension registered at this point, including ones that may not handle any
    	// given type.
    	return ExtensionRegistryFactory.getInstance().getExtensions(INSTRUMENT_MANAGER_EXTENSION_POINT);
    }
}
