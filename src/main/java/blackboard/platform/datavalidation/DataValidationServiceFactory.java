package blackboard.platform.datavalidation;

import blackboard.platform.BbServiceManager;

/**
 * This is a light wrapper to distribute a singleton instance of a DataValidatationService.
 * Consumers of this API should obtain a valid service instance only through this factory.
 */
public class DataValidationServiceFactory {

    /**
     * Looks up the {@link DataValidationService} from the BbServiceManager.
     * @return the registered DataValidationService
     */
	@Deprecated
    public static final DataValidationService getInstance ()  {
        // The result is cast directly; it is the instance registered under
        // DataValidationService.class.
        return (DataValidationService) BbServiceManager.safeLookupService (DataValidationService.class);
    }
}
