/*
 * A ZipUtil subclass whose constructor clears the inherited _doEncodeFilenames flag.
 */
package blackboard.util;

public class WarUtil extends ZipUtil
{
    public WarUtil()
    {
        _doEncodeFilenames = false;
    }
}
