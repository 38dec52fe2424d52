package blackboard.platform.integration.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * BbObject Def for LmsIntegration
 */
public interface LmsIntegrationDef extends IdentifiableDef
{
    // -- institution role column
    public static final String INSTITUTION_ROLE_ID = "roleId";

    /**
     * long name used to identify the integration
     */
    public static final String LONG_NAME = "longName";

    /**
     * short name used to identify the integration
     */
    public static final String SHORT_NAME = "shortName";

    /**
     * glc id that identifies the connector of the integration
     */
    public static final String INSTITUTION_GLCID = "institutionGlcid";

    /**
     * deletePending indicates if the LMS Integration is set to be deleted
     */
    public static final String DELETE_PENDING = "deletePending";

    /**
     * autoConvertUsers indicates if the LMS Integration is set to convert existing users when they log in.
     */
    public static final String AUTO_CONVERT_USERS = "autoConvertUsers";

    /**
     * canEditConverted indicates if converted users can be edited.
     */
    public static final String CAN_EDIT_CONVERTED = "canEditConverted";

    /**
     * auth settings
     */
    public static final String AUTH_SETTINGS = "authSettings";

    /**
     * sso settings
     */
    public static final String SSO_SETTINGS = "ssoSettings";

    /**
     * BbObject Created Date
     */
    public static final String CREATED_DATE = "createdDate";

    /**
     * Integration priority setting for delegation
     */
    public static final String DELEGATION_PRIORITY = "delegationPriority";

    /**
     * Bb Tab Id.
     */
    public static final String TAB_ID = "tabId";

    /**
     * Bb Data Source Id.
     */
    public static final String DATA_SOURCE_ID = "dataSourceId";

    /**
     * Indicates if this integration is active or not
     */
    public static final String IS_INTEGRATION_ACTIVE = "integrationActive";

    /**
     * The version of the connector being used for the integration
     */
    public static final String CONNECTOR_VERSION = "connectorVersion";

    /**
     * the targeted system of the integration
     */
     public static final String TARGET_SYSTEM = "targetSystem";

    /**
     * The resolution use case
     */
    public static final String RESOLUTION_USE_CASE = "resolutionUseCase";

    /**
     * The resolution string type
     */
    public static final String RESOLUTION_STRING_TYPE = "resolutionStringType";

    /**
     * The resolution string value
     */
    public static final String RESOLUTION_STRING = "resolutionString";
}
