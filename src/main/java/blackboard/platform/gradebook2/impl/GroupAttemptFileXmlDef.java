package blackboard.platform.gradebook2.impl;

/**
 * Element names for use in {@code GroupAttemptFileXmlLoaderImpl}.
 *
 */
public interface GroupAttemptFileXmlDef
{
    /**
     * The XML node name of a collection of GroupAttemptFile objects
     */
    public static final String STR_XML_GROUPATTEMPTFILES = "GROUPATTEMPTFILES";

    /**
     * The XML node name of a single GroupAttemptFile objects
     */
    public static final String STR_XML_GROUPATTEMPTFILE = "GROUPATTEMPTFILE";

    /**
     * The group attempt id
     */
    public static final String STR_XML_GROUPATTEMPTID = "GROUPATTEMPTID";

    /**
     * The file type
     */
    public static final String STR_XML_FILETYPE = "FILETYPE";

    /**
     * The XML attribute name for the value of an element
     */
    public static final String STR_XML_ATTR_VALUE = "value";
}
