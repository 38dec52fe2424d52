package blackboard.platform.gradebook2.integration;

/**
 * This interface is a data structure that describes the xml content definitions for an attempt receipt list.
 *
 */
public interface AttemptReceiptXmlDef
{
    /**
     * The attempt receipt root element
     */
    public static final String STR_XML_ATTEMPT_RECEIPTS = "ATTEMPT_RECEIPTS";

    /**
     * The attempt receipt element
     */
    public static final String STR_XML_ATTEMPT_RECEIPT = "ATTEMPT_RECEIPT";

    /**
     * The UUID field.
     */
    public static final String STR_XML_UUID = "UUID";

    /**
     * The Course Pk1 field
     */
    public static final String STR_XML_COURSE_PK1 = "COURSE_PK1";

    /**
     * The gradable item pk1 field
     */
    public static final String STR_XML_GRADABLE_ITEM_PK1 = "GRADABLE_ITEM_PK1";

    /**
     * The attempt pk1 field
     */
    public static final String STR_XML_ATTEMPT_PK1 = "ATTEMPT_PK1";

    /**
     * The group attempt pk1 field
     */
    public static final String STR_XML_GROUP_ATTEMPT_PK1 = "GROUP_ATTEMPT_PK1";

    /**
     * The submission date field
     */
    public static final String STR_XML_SUBMISSION_DATE = "SUBMISSION_DATE";

    /**
     * The submission content size field
     */
    public static final String STR_XML_SUBMISSION_CONTENT_SIZE = "SUBMISSION_CONTENT_SIZE";

    /**
     * The gradebook title field
     */
    public static final String STR_XML_GRADEBOOK_TITLE = "GRADEBOOK_TITLE";

    /**
     * The attempt receipt user collection element
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_USERS = "ATTEMPT_RECEIPT_USERS";

    /**
     * The attempt receipt user element
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_USER = "ATTEMPT_RECEIPT_USER";

    /**
     * The attempt receipt users pk1 field
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_USERS_PK1 = "ATTEMPT_RECEIPT_UERS_PK1";

    /**
     * The attempt receipt userId field
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_USERID = "ATTEMPT_USERID";

    /**
     * The attempt receipt full name field
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_FULL_NAME = "ATTEMPT_RECEIPT_FULL_NAME";

    /**
     * The attempt receipt user is submitter field
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_IS_SUBMITTER = "ATTEMPT_IS_SUBMITTER";

    /**
     * The attempt receipt files element
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_FILES = "ATTEMPT_RECEIPT_FILES";

    /**
     * The attempt receipt file element
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_FILE = "ATTEMPT_RECEIPT_FILE";

    /**
     * The attempt receipt files pk1 field
     */
    public static final String STR_XML_ATTEMPT_RECEIPT_FILES_PK1 = "ATTEMPT_RECEIPT_FILES_PK1";

    /**
     * The attempt file name field
     */
    public static final String STR_XML_ATTEMPT_FILE_NAME = "ATTEMPT_RECEIPT_FILE_NAME";

    /**
     * The attempt file size field
     */
    public static final String STR_XML_ATTEMPT_FILE_SIZE = "ATTEMPT_RECEIPT_FILE_SIZE";
}
