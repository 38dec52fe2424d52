/*
 * Gives typed access to reporting values kept as attributes of the current platform context. Each
 * pair of accessors reads or writes one attribute under one of the key constants at the end, and
 * the getter casts the stored value to its expected type. The ID keys are the same names the
 * request handler reads as request parameters. The handler stores both an Id and its loaded object
 * under paired keys.
 */
package blackboard.platform.reporting;

import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextWrapper;

public class ReportingContext extends ContextWrapper {

  /**
   * Builds a new wrapper on every call around whatever context the context manager returns at that
   * moment; nothing is cached here.
   */
  public static ReportingContext getInstance() {
    return new ReportingContext(ContextManagerFactory.getInstance().getContext());
  }

  /**
   * Private so instances come only from getInstance.
   */
  private ReportingContext(Context context) {
    super(context);
  }

  /**
   * The cast fails with a ClassCastException if something other than an Id was stored under this
   * key.
   */
  public Id getReportDefinitionId() {
    return (Id) getAttribute(REPORT_DEF_PARAM_NAME);
  }

  public void setReportDefinitionId(Id id) {
    setAttribute(REPORT_DEF_PARAM_NAME, id);
  }

  public ReportDefinition getReportDefinition() {
    return (ReportDefinition) getAttribute(REPORT_DEF_OBJ);
  }

  public void setReportDefinition(ReportDefinition def) {
    setAttribute(REPORT_DEF_OBJ, def);
  }

  public Id getReportId() {
    return (Id) getAttribute(REPORT_PARAM_NAME);
  }

  public void setReportId(Id id) {
    setAttribute(REPORT_PARAM_NAME, id);
  }

  public Report getReport() {
    return (Report) getAttribute(REPORT_OBJ);
  }

  public void setReport(Report report) {
    setAttribute(REPORT_OBJ, report);
  }

  public Id getReportPublicationId() {
    return (Id) getAttribute(REPORT_PUBLICATION_PARAM_NAME);
  }

  public void setReportPublicationId(Id id) {
    setAttribute(REPORT_PUBLICATION_PARAM_NAME, id);
  }

  public ReportPublication getReportPublication() {
    return (ReportPublication) getAttribute(REPORT_PUBLICATION_OBJ);
  }

  public void setReportPublication(ReportPublication reportPublication) {
    setAttribute(REPORT_PUBLICATION_OBJ, reportPublication);
  }

  /**
   * Set by the handler when the request names a report type the manager returns; the getter casts
   * to the ReportType interface, so both SimpleReportType and SystemReportType values fit.
   */
  public ReportType getReportType() {
    return (ReportType) getAttribute(REPORT_TYPE_OBJ);
  }

  public void setReportType(ReportType type) {
    setAttribute(REPORT_TYPE_OBJ, type);
  }

  public Id getReportSetId() {
    return (Id) getAttribute(REPORT_SET_PARAM_NAME);
  }

  public void setReportSetId(Id id) {
    setAttribute(REPORT_SET_PARAM_NAME, id);
  }

  public ReportSet getReportSet() {
    return (ReportSet) getAttribute(REPORT_SET_OBJ);
  }

  public void setReportSet(ReportSet set) {
    setAttribute(REPORT_SET_OBJ, set);
  }

  public Id getReportBundleId() {
    return (Id) getAttribute(REPORT_BUNDLE_PARAM_NAME);
  }

  public void setReportBundleId(Id id) {
    setAttribute(REPORT_BUNDLE_PARAM_NAME, id);
  }

  public ReportBundle getReportBundle() {
    return (ReportBundle) getAttribute(REPORT_BUNDLE_OBJ);
  }

  public void setReportBundle(ReportBundle bundle) {
    setAttribute(REPORT_BUNDLE_OBJ, bundle);
  }

  // Context Parameter Names
  public static final String REPORT_DEF_PARAM_NAME = "report_def_id"; // Id
  public static final String REPORT_DEF_OBJ = "report_def_obj"; // ReportDefinition
  public static final String REPORT_PARAM_NAME = "report_id"; // Id
  public static final String REPORT_OBJ = "report_obj"; // Report
  public static final String REPORT_PUBLICATION_PARAM_NAME = "report_pub_id"; //Id
  public static final String REPORT_PUBLICATION_OBJ = "report_pub_obj"; //ReportPublication
  /**
   * Unlike the other names, this one is read as a raw request parameter naming the type. The
   * handler turns it into a ReportType stored under REPORT_TYPE_OBJ.
   */
  public static final String REPORT_TYPE_PARAM = "report_type"; // String
  public static final String REPORT_TYPE_OBJ = "report_type_obj"; // ReportType
  public static final String REPORT_SET_PARAM_NAME = "report_set_id"; // Id
  public static final String REPORT_SET_OBJ = "report_set_obj"; // ReportSet;
  public static final String REPORT_BUNDLE_PARAM_NAME = "report_bundle_id"; // Id
  public static final String REPORT_BUNDLE_OBJ = "report_bundle_obj"; // ReportBundle;
}
