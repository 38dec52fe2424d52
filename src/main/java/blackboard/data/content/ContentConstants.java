package blackboard.data.content;

/**
 * Various constants for the content package.
 */
public interface ContentConstants
{

    /**
     * Bbresource key for dispalying in interface
     * context path prepended to file and link links
     */
    public static final String CTX_PATH_KEY =
        "content.context.path.key";
}
