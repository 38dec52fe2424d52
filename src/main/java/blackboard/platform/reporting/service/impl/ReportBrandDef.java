/*
 * Names the ReportBrand property keys that the brand loader and persister pass to queries: ID for
 * lookups and deletes, WORK_CTX_ID for context filters, NAME for sort order.
 */
package blackboard.platform.reporting.service.impl;

/**
 * Data definition for ReportBrand.
 */
public interface ReportBrandDef
{
    public static final String ID                 = "id";
    public static final String UNIT_ID            = "unitId";
    /**
     * A null value here marks a system brand, which loadSystemBrands selects and
     * loadAllForWorkContext includes.
     */
    public static final String WORK_CTX_ID        = "workCtxId";
    public static final String NAME               = "name";
    public static final String DESCRIPTION        = "description";
    public static final String HEADER_LOCAL       = "headerLocal";
    public static final String HEADER_ALT_TEXT    = "headerAltText";
    public static final String HEADER_IMG_NAME    = "headerImgName";
    public static final String FOOTER_LOCAL       = "footerLocal";
    public static final String FOOTER_ALT_TEXT    = "footerAltText";
    public static final String FOOTER_IMG_NAME    = "footerImgName";
    public static final String DEFAULT            = "default";
}
