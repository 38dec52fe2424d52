/*
 * Covers report packages and the jobs around them against a started test platform. Packages are
 * built in memory as zips by the zip and manifest helpers, imported through the report package
 * manager, and read back through definition loaders, managers and searches. Each test uses its own
 * package name from System.nanoTime, so definitions left by other tests or earlier runs in the
 * same database do not disturb its counts. Other tests cover parameterizing and scheduling a
 * report, the execution window, work-context associations and publications, the warehouse refresh
 * failure, and the report engine's password check.
 */
package blackboard.platform.reporting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.StartDeploymentUtil;
import blackboard.platform.registry.SystemRegistryEntryManagerFactory;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.impl.ReportDefinitionSearch;
import blackboard.platform.reporting.service.impl.ReportFileFactory;
import blackboard.platform.reporting.service.jreport.BbAuthenticationProvider;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.service.WorkContextDbPersister;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;
import blackboard.test.TestPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reports: packages of report definitions imported into the installation, their definitions,
 * schedules and execution window, and the warehouse refresh log.
 */
class ReportJobsTest
{
  /**
   * Runs once for the class, before any test imports a package and writes files under the report
   * definition root.
   */
  @BeforeAll
  static void start() throws Exception
  {
    TestPlatform.start();
    // the folder the installer makes for report packages
    ReportingPaths.getReportDefRoot().mkdirs();
  }

  /**
   * Arguments alternate name and content: entry i takes its name from index i and its content,
   * encoded as UTF-8, from index i + 1, so an odd count throws ArrayIndexOutOfBoundsException.
   */
  static ZipInputStream zip(String... namesAndContents) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream out = new ZipOutputStream(bytes);
    for (int i = 0; i < namesAndContents.length; i += 2)
    {
      out.putNextEntry(new ZipEntry(namesAndContents[i]));
      out.write(namesAndContents[i + 1].getBytes("UTF-8"));
      out.closeEntry();
    }
    // Closing finishes the archive before its bytes are copied into the stream that is returned.
    out.close();
    return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  /**
   * Each definition gets version 1.0.0, file "<name>.rptdesign", title "Title of <name>",
   * description "About <name>" and type course.content. For example, manifest("p", "a") names
   * a.rptdesign, which the zip must also hold or the import is refused.
   */
  static String manifest(String pkg, String... definitions)
  {
    StringBuilder sb = new StringBuilder("<package name=\"" + pkg + "\"><source>tests</source>");
    for (String d : definitions)
      sb.append("<definition name=\"").append(d).append("\" version=\"1.0.0\" file=\"").append(d)
        .append(".rptdesign\"><title>Title of ").append(d).append("</title><description>About ").append(d)
        .append("</description><type>course.content</type></definition>");
    return sb.append("</package>").toString();
  }

  @Test
  void aPackageIsImportedAndReimportedWithItsDefinitions() throws Exception
  {
    String pkg = "pkg" + System.nanoTime();
    ImportResults first = ReportPackageManagerFactory.getInstance().importPackage(
        zip("manifest.xml", manifest(pkg, "a", "b"), "a.rptdesign", "<report/>", "b.rptdesign", "<report/>"));
    // Both definitions are new; the design file is expected under the definition root in a folder
    // named for the package. The provider BIRT is expected even though the manifest names none.
    assertEquals(2, first.getNumberCreated());
    assertTrue(new File(ReportingPaths.getReportDefRoot(), pkg + "/a.rptdesign").isFile());
    Collection<ReportDefinition> defs = ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(pkg, null);
    assertEquals(2, defs.size());
    ReportDefinition a = defs.stream().filter(d -> d.getName().equals("a")).findFirst().get();
    assertEquals("Title of a", a.getTitle());
    assertEquals("BIRT", a.getProvider());
    assertEquals(a.getTitle(), ReportDefinitionManagerFactory.getInstance().loadById(a.getId()).getTitle());

    // the new version of the package keeps a, drops b and adds c
    ImportResults second = ReportPackageManagerFactory.getInstance().importPackage(
        zip("manifest.xml", manifest(pkg, "a", "c"), "a.rptdesign", "<report/>", "c.rptdesign", "<report/>"));
    // Against the first import, a is updated, c is created and b is discarded, and loading the
    // package then returns only a and c.
    assertEquals(1, second.getNumberCreated());
    assertEquals(1, second.getNumberUpdated());
    assertEquals(1, second.getNumberDiscarded());
    List<String> names = new ArrayList<String>();
    for (ReportDefinition d : ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(pkg, null))
      names.add(d.getName());
    // Sorting with a null comparator uses natural order, so the comparison does not depend on load
    // order.
    names.sort(null);
    assertEquals(List.of("a", "c"), names);
  }

  @Test
  void aSearchOnDescriptionsLeavesOutADefinitionWithoutOne() throws Exception
  {
    String pkg = "pkg" + System.nanoTime();
    // the package brings its own bundle of texts
    ReportPackageManagerFactory.getInstance().importPackage(zip("manifest.xml", manifest(pkg, "a"), "a.rptdesign", "<report/>",
                                                                "common.properties", "report.title=Reports\n"));
    // This definition is saved directly, with no description, next to the imported one in the same
    // package.
    ReportDefinition bare = new ReportDefinition();
    bare.setPackageName(pkg);
    bare.setName("b");
    bare.setTitle("Title of b");
    ReportDefinitionManagerFactory.getInstance().save(bare, null);

    // Both a Contains search for "about" and a NotBlank search (which takes no value) must find a
    // but not b. The search is not restricted to the package, so results are filtered to it.
    for (SearchOperator op : new SearchOperator[] { SearchOperator.Contains, SearchOperator.NotBlank })
    {
      List<String> names = new ArrayList<String>();
      for (ReportDefinition d : ReportDefinitionManagerFactory.getInstance().loadByReportDefinitionSearch(
          ReportDefinitionSearch.createSearch(null, null, ReportDefinitionSearch.SearchKey.Description, op,
                                              op == SearchOperator.Contains ? "about" : null)))
        if (pkg.equals(d.getPackageName()))
          names.add(d.getName());
      assertEquals(List.of("a"), names, op.name());
    }
  }

  @Test
  void aPackageWithoutAManifestOrWithAMissingFileIsRefused() throws Exception
  {
    // A zip without manifest.xml is refused with the message key no_manifest.
    ImportValidationException e = assertThrows(ImportValidationException.class,
        () -> ReportPackageManagerFactory.getInstance().importPackage(zip("a.rptdesign", "<report/>")));
    assertEquals("report.import.error.no_manifest", e.getMessage());
    // A manifest naming a.rptdesign without the file in the zip is refused with missing_resource.
    e = assertThrows(ImportValidationException.class, () -> ReportPackageManagerFactory.getInstance().importPackage(
        zip("manifest.xml", manifest("pkg" + System.nanoTime(), "a"))));
    assertEquals("report.import.error.missing_resource", e.getMessage());
  }

  @Test
  void aScheduledReportWaitsInTheQueueUntilItRunsOnce() throws Exception
  {
    String pkg = "pkg" + System.nanoTime();
    // The design declares one string parameter, param#course, and a label to render.
    ReportPackageManagerFactory.getInstance().importPackage(zip("manifest.xml", manifest(pkg, "s"), "s.rptdesign",
        "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\"><parameters>"
        + "<scalar-parameter name=\"param#course\" id=\"2\"><property name=\"dataType\">string</property>"
        + "</scalar-parameter></parameters><body><label id=\"3\"><text-property name=\"text\">Scheduled</text-property>"
        + "</label></body></report>"));
    ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(pkg, null).iterator().next();
    ParameterizedReport pr = ReportParameterizerFactory.getInstance().parameterize(def,
        Collections.<String, Object>singletonMap("param#course", "HIST-101"));
    pr.setFormat(Report.Format.PDF);
    Report scheduled = ReportSchedulerFactory.getInstance().schedule(pr);

    // The reloaded report must be scheduled, keep its format, definition and parameter value, and
    // appear among the pending reports.
    Report stored = ReportManagerFactory.getInstance().loadById(scheduled.getId());
    assertTrue(stored.isScheduled());
    assertEquals(Report.Format.PDF, stored.getFormat());
    assertEquals(def.getId(), stored.getReportDefinitionId());
    assertEquals("HIST-101", stored.getParameters().get(0).getValue());
    assertTrue(ReportManagerFactory.getInstance().loadPendingReports().stream().anyMatch(r -> r.getId().equals(scheduled.getId())));

    // the queued run renders it into the report's own folder and takes it off the queue
    Report run = ReportSchedulerFactory.getInstance().execute(scheduled.getId());
    assertTrue(ReportFileFactory.getReportFile(run).isFile());
    assertTrue(!ReportManagerFactory.getInstance().loadById(scheduled.getId()).isScheduled());
    assertThrows(ReportingException.class, () -> ReportSchedulerFactory.getInstance().execute(scheduled.getId()));

    // scheduled reports are queued in the window of the system settings: the whole day here
    assertEquals(ReportScheduler.ExecutionWindow.MAX_DURATION,
                 ReportSchedulerFactory.getInstance().getExecutionWindow().getDuration());
  }

  @Test
  void anIdGivenForAParameterBecomesItsDefaultInTheFormReadBackAsTheId() throws Exception
  {
    String pkg = "pkg51" + System.nanoTime();
    ReportPackageManagerFactory.getInstance().importPackage(zip("manifest.xml", manifest(pkg, "i"), "i.rptdesign",
        "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\"><parameters>"
        + "<scalar-parameter name=\"param#course\" id=\"2\"><property name=\"dataType\">string</property>"
        + "</scalar-parameter></parameters></report>"));
    ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(pkg, null).iterator().next();
    // An Id is passed as the parameter value. It must count as user-provided, and parsing the
    // stored default value string back through ParameterValue must give the same Id.
    ParameterizedReport pr = ReportParameterizerFactory.getInstance().parameterize(def,
        Collections.<String, Object>singletonMap("param#course", def.getId()));
    assertTrue(pr.getParameters().isUserProvided("param#course"));
    ParameterValue back = new ParameterValue();
    back.setValueAsString(pr.getParameters().getInfo("param#course").getDefaultValue());
    assertEquals(def.getId(), back.getValue());
  }

  @Test
  void aWindowStartedOnThePreviousDayHoldsTheTimeAfterMidnight() throws Exception
  {
    ReportScheduler scheduler = ReportSchedulerFactory.getInstance();
    // The window is shared scheduler state that isNowInWindow reads, so the original is restored
    // in finally.
    ReportScheduler.ExecutionWindow saved = scheduler.getExecutionWindow();
    try
    {
      // a day-long window that starts two minutes from now began yesterday and still runs
      Calendar start = Calendar.getInstance();
      start.add(Calendar.MINUTE, 2);
      scheduler.setExecutionWindow(new ReportScheduler.ExecutionWindow(start, ReportScheduler.ExecutionWindow.MAX_DURATION));
      assertTrue(ReportScheduler.ExecutionWindow.isNowInWindow());
    }
    finally
    {
      scheduler.setExecutionWindow(saved);
    }
  }

  @Test
  void aDefinitionIsOfferedAndAReportPublishedInWorkContexts() throws Exception
  {
    String pkg = "pkg" + System.nanoTime();
    ReportPackageManagerFactory.getInstance().importPackage(zip("manifest.xml", manifest(pkg, "w"), "w.rptdesign", "<report/>"));
    ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(pkg, null).iterator().next();
    List<Id> contexts = new ArrayList<Id>();
    // Two fresh work contexts are persisted only to obtain their ids.
    for (int i = 0; i < 2; i++)
    {
      WorkContext ctx = new WorkContext();
      WorkContextDbPersister.Default.getInstance().persist(ctx);
      contexts.add(ctx.getId());
    }
    // The info loader must read the context back with the same id, compared in external form.
    assertEquals(contexts.get(0).toExternalString(),
                 WorkContextInfoDbLoader.Default.getInstance().loadById(contexts.get(0)).getId().toExternalString());
    ReportDefinitionManagerFactory.getInstance().associateWithContexts(def.getId(), contexts);
    assertEquals(2, ReportDefinitionManagerFactory.getInstance().getAssociatedContexts(def.getId(), false).size());

    Report report = new Report();
    report.setName("Published " + pkg);
    report.setReportDefinitionId(def.getId());
    report.setWorkContextId(contexts.get(0));
    report.setFormat(Report.Format.PDF);
    ReportManagerFactory.getInstance().save(report);
    // One publication per context. Loading by report id must return both, and the first must be
    // for the first context.
    for (Id ctx : contexts)
    {
      ReportPublication pub = new ReportPublication();
      pub.setReportId(report.getId());
      pub.setWorkContextId(ctx);
      ReportPublicationManagerFactory.getInstance().save(pub);
    }
    List<ReportPublication> pubs = ReportPublicationDbLoader.Default.getInstance().loadByReportId(report.getId());
    assertEquals(2, pubs.size());
    assertEquals(contexts.get(0).toExternalString(), pubs.get(0).getWorkContextInfo().getId().toExternalString());

    // a deployment in a work context names its owner in the mail; this installation records none
    Deployment d = new Deployment();
    d.setContextId(contexts.get(1));
    // The placeholder must be replaced by non-empty text: no marker may remain, and something must
    // follow "Owner: ".
    String text = StartDeploymentUtil.resolveNonContextVariables(
        new FormattedText("Owner: @X@affiliation.owner@X@", FormattedText.Type.PLAIN_TEXT), d, null).getText();
    assertTrue(!text.contains("@X@") && text.length() > "Owner: ".length(), text);
  }

  @Test
  void withoutTheDataWarehouseTheRefreshFailsAndRecordsWhy() throws Exception
  {
    // the warehouse (the statistics database with its refresh procedure) is another database,
    // not here: the run fails, and the failure is recorded in the registry entry the status reads
    assertThrows(RuntimeException.class, () -> ETLManagerFactory.getInstance().run());
    // The failure is read back from the registry key ETL_error_message, whose long value must name
    // bb_bb60_stats.
    String error = SystemRegistryEntryManagerFactory.getInstance().getByKey("ETL_error_message").getLongValue();
    assertTrue(error.contains("bb_bb60_stats"), error);
  }

  @Test
  void theReportEngineLetsAUserInOnlyWithTheUsersPassword() throws Exception
  {
    User user = new User();
    user.setUserName("rpt" + System.nanoTime());
    user.setGivenName("Grace");
    user.setFamilyName("Hopper");
    // The stored password is the hash of the plain text, while isValidUser is given the plain
    // text.
    user.setPassword(SecurityUtil.getHashValue("open sesame"));
    UserDbPersister.Default.getInstance().persist(user);

    BbAuthenticationProvider engineLogin = new BbAuthenticationProvider();
    // The correct password is accepted. An extra character, an empty password and an unknown user
    // name (with x appended) are each refused.
    assertTrue(engineLogin.isValidUser(null, user.getUserName(), "open sesame"));
    assertFalse(engineLogin.isValidUser(null, user.getUserName(), "open sesame!"));
    assertFalse(engineLogin.isValidUser(null, user.getUserName(), ""));
    assertFalse(engineLogin.isValidUser(null, user.getUserName() + "x", "open sesame"));
  }
}
