/*
 * Names the ReportBrandDefault property keys; the default loader filters on WORK_CTX_ID to find a
 * context's default.
 */
package blackboard.platform.reporting.service.impl;

/**
 * Data definition for ReportBrandDefault.
 */
public interface ReportBrandDefaultDef
{
    public static final String ID                 = "id";
    public static final String WORK_CTX_ID        = "workCtxId";
    public static final String REPORT_BRAND_ID    = "reportBrandId";
}
