package blackboard.platform.datavalidation;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.platform.BbServiceManager;

/**
 * Validates an object against the ObjectDef registered for it in the data validation
 * configuration.
 * <p>In general, the schema permits multiple properties as denoted by:
 * <pre>
 * &lt;propertydef 
 *     name="id" title="Unique Id" type="blackboard.persist.Id" uitype="text">
 * &lt;!-- NOTE: each child element names a class in blackboard.platform.datavalidation.rule -->
 * &lt;/propertydef>
 * 
 * </pre>
 */
@Deprecated
public class DataValidationUtility {

    public static final void validate (BbObject obj)
        throws ValidationException {
        // The fully qualified class name is the key, so only objects whose objectdef java.target
        // equals that name can be validated this way.
        validate(obj, obj.getClass().getName());
    }

    /**
     * From a given Object <b>obj</b>, validate it against the ObjectDef registered under <b>objectDef</b>.
     * @param obj
     * @param objectDef
     * @throws ValidationException
     */
    public static final void validate (Object obj, String objectDef)
    	throws ValidationException {
        System.out.println ("dataservice: " + DataValidationServiceFactory.getInstance());
        // Each call looks the service up again rather than caching it.
        DataValidationServiceFactory.getInstance().validate(obj, objectDef);
    }

    public static final void main (String [] args) {
        User aUser = new User ();

        try {
           System.out.println ("Before init");
           // Standalone entry point; the service manager must be initialized before validate can
           // find the service.
           BbServiceManager.init("C:/dvplmnt/P4Root/bbcore/projects/bb5/bbservices/base/config/service-config-standalone.properties");
           System.out.println ("After init");
           System.out.println ("before validate");
           aUser.setGivenName("Jordan");
           aUser.setEmailAddress ("jsample");
           aUser.setGender(User.Gender.MALE);
           validate(aUser, "blackboard.data.user.User");
           System.out.println ("after validate");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            BbServiceManager.shutdown();
        }
    }
}
