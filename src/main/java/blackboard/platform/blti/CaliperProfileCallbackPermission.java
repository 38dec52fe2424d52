package blackboard.platform.blti;

/**
 * This can be treated at top level permission for Caliper APIs.
 */
public class CaliperProfileCallbackPermission extends CallbackPermission
{
    private static final long serialVersionUID = -410923244287236143L;
    
    /**
     * Constructor. Name element is ignored.
     */
    public CaliperProfileCallbackPermission(String name, String actions)
    {
        // The name is dropped, so a permission rebuilt by decodePermission gets the same name as
        // one built directly.
        this(actions);
     }

    /**
     * Constructor. Only actions passed in to constructor.
     */
    public CaliperProfileCallbackPermission(String actions)
    {
        // The simple class name is the permission name, so implies() matches only permissions with
        // that name.
        super(CaliperProfileCallbackPermission.class.getSimpleName(), actions);
     }

}
