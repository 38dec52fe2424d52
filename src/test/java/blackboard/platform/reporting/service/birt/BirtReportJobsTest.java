/*
 * Packs a report manifest and a BIRT design into an in-memory zip, imports it through the package
 * manager and loads the definition back by package name. It reads the design's single parameter,
 * binds a course id to it, renders HTML into a temporary directory and checks the output. A course
 * whose id equals the package name is persisted first, so the design's table query has a row to
 * return. TestPlatform must be started before any factory, loader or persister is used.
 */
package blackboard.platform.reporting.service.birt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportExecutorFactory;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizerFactory;
import blackboard.platform.reporting.service.ReportProviderFactory;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.test.TestPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A report run through the report engine: an imported report definition, its parameter read from
 * the design and set, rendered to HTML.
 */
class BirtReportJobsTest
{
  /**
   * A design with one parameter, a fixed label, a text that shows the parameter through a script
   * expression, and a table of the course of that id read through the platform's data source.
   */
  static final String DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">"
      + "<parameters><scalar-parameter name=\"param#course\" id=\"2\">"
      + "<property name=\"valueType\">static</property><property name=\"dataType\">string</property>"
      + "<property name=\"paramType\">simple</property><property name=\"controlType\">text-box</property>"
      + "</scalar-parameter></parameters>"
      + "<data-sources><oda-data-source extensionID=\"org.eclipse.birt.report.data.oda.jdbc\" name=\"platform\" id=\"5\">"
      + "<property name=\"odaJndiName\">bb_bb60</property></oda-data-source></data-sources>"
      + "<data-sets><oda-data-set extensionID=\"org.eclipse.birt.report.data.oda.jdbc.JdbcSelectDataSet\" name=\"course\" id=\"6\">"
      + "<property name=\"dataSource\">platform</property><list-property name=\"parameters\"><structure>"
      + "<property name=\"name\">p1</property><property name=\"paramName\">param#course</property>"
      + "<property name=\"dataType\">string</property><property name=\"position\">1</property>"
      + "<property name=\"isInput\">true</property><property name=\"isOutput\">false</property></structure></list-property>"
      + "<xml-property name=\"queryText\"><![CDATA[select course_name from course_main where course_id = ?]]></xml-property>"
      + "</oda-data-set></data-sets><body>"
      + "<label id=\"3\"><text-property name=\"text\">Course activity</text-property></label>"
      + "<text id=\"4\"><property name=\"contentType\">html</property><text-property name=\"content\">"
      + "<![CDATA[Course <VALUE-OF>params[\"param#course\"].value + \"!\"</VALUE-OF>]]></text-property></text>"
      + "<table id=\"7\"><property name=\"dataSet\">course</property><list-property name=\"boundDataColumns\"><structure>"
      + "<property name=\"name\">course_name</property><expression name=\"expression\">dataSetRow[\"course_name\"]</expression>"
      + "<property name=\"dataType\">string</property></structure></list-property><column id=\"8\"/>"
      + "<detail><row id=\"9\"><cell id=\"10\"><data id=\"11\"><property name=\"resultSetColumn\">course_name</property></data>"
      + "</cell></row></detail></table></body></report>";

  /**
   * The output must show three things: the fixed label, the parameter passed through the script
   * expression, and the course title read through the data set.
   */
  @Test
  void anImportedDefinitionIsRenderedToHtml() throws Exception
  {
    TestPlatform.start();
    // mkdirs leaves an existing directory untouched, so the definition root is in place before the
    // import and repeated runs still work.
    ReportingPaths.getReportDefRoot().mkdirs();
    // The nanoTime suffix gives each run its own package name and course id. The definition lookup
    // and the table's course_id match then find only this run's rows.
    String pkg = "birt" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(pkg);
    // This title is what the design's table row must show, so the last assertion can tell it apart
    // from the label and the parameter text.
    course.setTitle("History of " + pkg);
    CourseDbPersister.Default.getInstance().persist(course);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream out = new ZipOutputStream(bytes);
    out.putNextEntry(new ZipEntry("manifest.xml"));
    // The definition's file attribute names the second zip entry, and its title "Activity" is the
    // name the executed report reports later.
    out.write(("<package name=\"" + pkg + "\"><source>tests</source><definition name=\"activity\" version=\"1.0.0\""
        + " file=\"activity.rptdesign\"><title>Activity</title><description>Course activity</description>"
        + "<type>course.content</type></definition></package>").getBytes("UTF-8"));
    out.putNextEntry(new ZipEntry("activity.rptdesign"));
    out.write(DESIGN.getBytes("UTF-8"));
    // Closing the zip stream writes its central directory; taking the bytes before this would give
    // an archive that ZipInputStream cannot fully read.
    out.close();
    ReportPackageManagerFactory.getInstance().importPackage(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    // The package holds exactly one definition, so the first element is it; an empty result would
    // throw NoSuchElementException here.
    ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(pkg, null).iterator().next();

    // Index 0 is the design's only scalar-parameter, and its name keeps the '#' exactly as written
    // in the design.
    assertEquals("param#course", ReportProviderFactory.getInstance().getParameters(def).get(0).getName());
    // The value map uses the same parameter name, so the design's text expression and its data
    // set's query input both receive the course id.
    ParameterizedReport pr = ReportParameterizerFactory.getInstance().parameterize(def,
        Collections.<String, Object>singletonMap("param#course", pkg));
    assertEquals(pkg, pr.getParameters().getValue("param#course"));
    pr.setFormat(Report.Format.HTML);
    File dir = Files.createTempDirectory("report").toFile();
    // The executor writes the rendered file into dir, and getReportFileName is the path to that
    // file.
    Report report = ReportExecutorFactory.getInstance().execute(pr, dir);
    assertEquals("Activity", report.getName());
    String html = new String(Files.readAllBytes(new File(report.getReportFileName()).toPath()), "UTF-8");
    // Passing html as the message prints the whole rendered page when a check fails.
    assertTrue(html.contains("Course activity"), html);
    // The VALUE-OF expression appends "!" to the parameter value, so "Course <id>!" proves the
    // value reached the script.
    assertTrue(html.contains("Course " + pkg + "!"), html);
    // This text can only come from course_main through the data set's query keyed on the bound id.
    assertTrue(html.contains("History of " + pkg), html);
  }
}
