package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A data model utility that performs various basic verification functions
 * on B2Objects build with the Data Model.  This class depends upon the
 * bb-datavalidation.xml file. 
 */
public class DataValidationService implements CorePlatformService, SingletonService{
    static String CONFIG_FILE = "config" + File.separator + "bb-datavalidation.xml";
	
    private Map<String, ObjectDef> _mObjectDef;

    public DataValidationService () {
        // nop
    }
	
	@Override
	public Class<?> getServiceInterface() {
		// The concrete class is the lookup key, matching the factory's lookup by
		// DataValidationService.class.
		return this.getClass();
	}

	@Override
	public void serviceInit(ConfigurationService config) throws BbServiceException {
		// Replaced again by init; if loading fails the service is left with this empty map, so
		// every validate call reports a missing mapping.
		_mObjectDef = new HashMap<String, ObjectDef>();
		File root = config.getBlackboardDir();
		try {
			// The config path is resolved under the Blackboard directory, e.g.
			// root/config/bb-datavalidation.xml.
			init(new File(root, CONFIG_FILE));
		} catch (Exception exc) {
			// Any load failure, including a ValidationException listing bad objectdefs, aborts
			// service initialization.
			throw new BbServiceException("Failed during datavalidationservice initialization.", exc);
		}
	}
	
    public void serviceShutdown() {
    	// currently not being used
    }

	public void serviceStartup() {
		// currently not being used
	}

    /**
     * Key into ObjectDef store and validate <b>obj</b> against this objDef.
     * @param obj
     * @param objectDef
     * @throws ValidationException - if obj is invalid w.r.t. objDef
     */
    public void validate (Object obj, String objectDef) throws ValidationException {
        // probably should throw another type of exception if objectDef is null ??
        ObjectDef od = _mObjectDef.get(objectDef);
        // An unknown key, including null, is reported as a validation failure rather than skipped.
        if (od == null)
            throw new ValidationException("Mapping does not exist for key [ " + objectDef + " ].");
        
        od.validate(obj);
    }    

	/**
	 * Look up the ObjectDef registered under the given key.
	 * @param objectDef
	 * @return the ObjectDef, or null if none is registered
	 */
	public ObjectDef getObjectDef(String objectDef) {
        ObjectDef od = _mObjectDef.get(objectDef);
        return od;
	}

    /**
     * private method for loading file
     * @param config
     * @throws Exception
     */
    private void init (File config) throws Exception {
        _mObjectDef = DataValidationXmlUtility.loadFromXmlStream(config);
    }

}
