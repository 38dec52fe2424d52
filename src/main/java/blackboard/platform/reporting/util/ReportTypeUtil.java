/*
 * Decides whether a report definition is an Outcomes report by loading the report definition types
 * linked to it, mapping each type name to a ReportType through the report type manager, and
 * stopping at the first type flagged as outcomes.
 */
package blackboard.platform.reporting.util;

import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportTypeManagerFactory;
import blackboard.platform.reporting.service.impl.ReportDefinitionType;
import blackboard.util.CollectionUtils;

import java.util.List;

public class ReportTypeUtil {

  private ReportTypeUtil() {
  }

  /**
   * Check if passed in report def is Outcomes report or not
   * @param reportDef report definition
   * @return true if Outcomes report otherwise false.
   */
  public static boolean isOutcomesReport(ReportDefinition reportDef) {
    boolean isOutcomesReport = false;
    try {
      List<ReportDefinitionType> typeList = ReportDefinitionDbLoader.Default
          .getInstance().loadReportTypeByReportDefinition( reportDef );
      // With no linked types the loop is skipped and the result stays false.
      if( CollectionUtils.notEmpty( typeList ) ) {
        for( ReportDefinitionType reportDefType : typeList ) {
          ReportType type = ReportTypeManagerFactory.getInstance()
              .getReportType( reportDefType.getName() );
          if( type.isOutcomesReport() ) {
            isOutcomesReport = true;
            break;
          }
        }
      }
    } catch( PersistenceException e ) {
      // A persistence failure is logged and also yields false, so callers cannot tell a lookup
      // error from a non-outcomes report.
      LogServiceFactory.getInstance().logError( "Failed to lookup report", e );
    }

    return isOutcomesReport;
  }
}
