/*
 * Command-line tool that writes grade records for one reporting period to a file. main reads
 * positional arguments in this order: the value for BbServiceManager.init, the output path, the
 * reporting period name, a target type, and the target value. It starts the service manager, opens
 * the file, resolves the courses, and hands the stream to the grade record loader. writeReport
 * turns a list of GradeRecords into comma-separated lines on any stream. The finally block closes
 * the file and shuts the service manager down on both success and failure.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.course.Course;
import blackboard.data.gradebook.GradeRecord;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.gradebook.GradeRecordDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ReportUtility {

  /**
   * Target-type keys, matched case-insensitively against the fourth argument; DELIM separates both
   * the ids of the list inputs and the fields of each report line.
   */
  private static final String COURSEID = "CRSID";
  private static final String COURSEID_LIST = "CRSID_LIST";
  private static final String BATCHUID = "BATCHUID";
  private static final String BATCHUID_LIST = "BATCHUID_LIST";
  private static final String DATASOURCE = "DATA_SOURCE";
  private static final String DELIM = ",";

  public static void main(String[] args) {
    FileOutputStream fos = null;
    try {
      // pm type, out file, reportingPeriod, target type, target id(s) or datasource
      System.out.println("Starting Gradebook Report");
      BbServiceManager.init(args[0]);
      fos = new FileOutputStream(args[1]);
      // The period argument is prefixed with the qualified ReportingPeriod class name and a colon,
      // which is the form fromExternalString parses.
      ReportingPeriod period = ReportingPeriod.fromExternalString(
          "blackboard.data.gradebook.ReportingPeriod:" + args[2]);
      GradeRecordDbLoader grLoader = (GradeRecordDbLoader)
        PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader("GradeRecordDbLoader");
      CourseDbLoader cLoader = (CourseDbLoader)
        PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader("CourseDbLoader");
      // args[4] is read as a single course id, a single batch uid, a comma list of either, or a
      // data source key, depending on args[3]. A type that matches no branch writes nothing, so
      // the file is left empty and success is still reported.
      if (args[3].equalsIgnoreCase(COURSEID)) {
        Course crs = cLoader.loadByCourseId(args[4]);
        grLoader.loadByCourse(period, crs, fos);
      } else if (args[3].equalsIgnoreCase(BATCHUID)) {
        Course crs = cLoader.loadByBatchUid(args[4]);
        grLoader.loadByCourse(period, crs, fos);
      } else if (args[3].equalsIgnoreCase(COURSEID_LIST)) {
        grLoader.loadByCourseList(period, loadCourseListByCourseId(cLoader, args[4]), fos);
      } else if (args[3].equalsIgnoreCase(BATCHUID_LIST)) {
        grLoader.loadByCourseList(period, loadCourseListByBatchUid(cLoader, args[4]), fos);
      } else if (args[3].equalsIgnoreCase(DATASOURCE)) {
        grLoader.loadBySourceKey(period, args[4], fos);
      }
      // Only reached on success; when an exception is thrown the file stream is closed below.
      fos.flush();
      fos.close();
      System.out.flush();
      System.out.println("Successful completion");
    } catch (Exception e) {
      // Any failure, including a missing argument (ArrayIndexOutOfBoundsException) or a course
      // that cannot be loaded, is printed here and not rethrown.
      e.printStackTrace();
      System.out.println("Failure occurred: " + e.toString());
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Shutdown comes after the file close, so the stream is released whether or not the report
      // succeeded.
      BbServiceManager.shutdown();
    }
  }

  private static List<Course> loadCourseListByBatchUid(CourseDbLoader cLoader, String idList)
      throws PersistenceException {
    List<Course> list = new ArrayList<Course>();
    // StringTokenizer skips empty tokens, so "a,,b" loads two courses, and the list keeps input
    // order. Each id costs one loader call, and any loader exception aborts the whole list.
    StringTokenizer tkn = new StringTokenizer(idList, DELIM);
    while (tkn.hasMoreTokens()) {
      String bId = tkn.nextToken();
      list.add(cLoader.loadByBatchUid(bId));
    }
    return list;
  }

  private static List<Course> loadCourseListByCourseId(CourseDbLoader cLoader, String idList)
      throws PersistenceException {
    List<Course> list = new ArrayList<Course>();
    // Same tokenising as the batch uid variant, but each token is looked up as a course id.
    StringTokenizer tkn = new StringTokenizer(idList, DELIM);
    while (tkn.hasMoreTokens()) {
      String crsId = tkn.nextToken();
      list.add(cLoader.loadByCourseId(crsId));
    }
    return list;
  }

  public static void writeReport(List<GradeRecord> gradeRecords, OutputStream out) {
    PrintWriter writer = new PrintWriter(out);
    for (Iterator<GradeRecord> i = gradeRecords.iterator(); i.hasNext();) {
      GradeRecord gradeRecord = i.next();
      // Records whose period is UNKNOWN, compared by identity, are skipped and never appear in the
      // output.
      if (ReportingPeriod.UNKNOWN == gradeRecord.getReportingPeriod()) {
        continue;
      }
      // Each line reads course batch uid, user batch uid, period field name, grade; a record for
      // course C1, user U7 and grade 85 gives C1,U7,<field name>,85.
      StringBuffer report = new StringBuffer();
      report.append(gradeRecord.getCourseBatchUid());
      report.append(DELIM);
      report.append(gradeRecord.getUserBatchUid());
      report.append(DELIM);
      report.append(gradeRecord.getReportingPeriod().toFieldName());
      report.append(DELIM);
      report.append(gradeRecord.getGrade());
      writer.println(report.toString());
    }
    // The writer is flushed but not closed, so the caller keeps ownership of the stream and closes
    // it.
    writer.flush();
  }
}
