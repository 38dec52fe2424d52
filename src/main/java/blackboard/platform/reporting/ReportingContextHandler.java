/*
 * Turns reporting request parameters into context entries for the platform context. resolveKeys
 * runs one loader per object kind in a fixed order, appending to a single list. Each request-level
 * loader reads its parameter, makes an Id of the matching data type and hands it to a protected
 * loader. That loader adds the Id entry, loads the object, adds the object entry and, for most
 * kinds, attaches a resolver to the context. Load failures are logged and skipped so the remaining
 * kinds still resolve. The handler grants no entitlements or security contexts of its own.
 */
package blackboard.platform.reporting;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.service.ReportBundleManagerFactory;
import blackboard.platform.reporting.service.ReportDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportPublicationDbLoader;
import blackboard.platform.reporting.service.ReportSetManagerFactory;
import blackboard.platform.reporting.service.ReportTypeManagerFactory;
import blackboard.platform.reporting.util.ReportDefEntitlementResolver;
import blackboard.platform.reporting.util.ReportDefinitionResolver;
import blackboard.platform.reporting.util.ReportPublicationResolver;
import blackboard.platform.reporting.util.ReportResolver;
import blackboard.platform.reporting.util.ReportSetResolver;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportingContextHandler implements ContextHandler
{
  /**
   * Returns the entries in the order the loaders run: definition, report, publication, type, set,
   * bundle. A request with none of these parameters yields an empty list.
   */
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm)
  {
    List<ContextEntry> entries = new LinkedList<ContextEntry>();
    
    loadReportDefinitions(request, bpm, entries);
    loadReport(request, bpm, entries);
    loadReportPublication(request, bpm, entries);
    // Unlike the other loaders, this one has no try/catch. An exception from the report type
    // manager therefore leaves resolveKeys before the set and bundle are loaded.
    loadReportType(request, entries);
    loadReportSet(request, bpm, entries);
    loadReportBundle(request, bpm, entries);
    return entries;
  }

  private void loadReportDefinitions(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> entries)
  {
    // Attempt to load a report definition into request context if the parameter is provided
    String pkStr = UrlUtil.getRequestParameter(request, ReportingContext.REPORT_DEF_PARAM_NAME);
    // Empty or missing values skip the load; the entitlement resolver below is attached either
    // way.
    if (!StringUtil.isEmpty(pkStr))
    {
      // Any exception, including one thrown by generateId, is logged at info level and swallowed.
      try 
      {
        Id id = bpm.generateId(ReportDefinition.DATA_TYPE, pkStr);
        loadReportDefinition(id, entries);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading report definition from context parameter: " + pkStr, e);
      }
    }

    // attach resolver to context
    Resolver.attachResolverToContext(new ReportDefEntitlementResolver());
  }

  /**
   * Takes an Id that is already parsed. The Id entry is added before the definition is loaded, so
   * if loadById throws, the list keeps an Id entry with no object entry.
   */
  protected void loadReportDefinition(Id id, List<ContextEntry> entries) throws PersistenceException
  {
    // Attach the context parameter
    entries.add(new ContextEntry(ReportingContext.REPORT_DEF_PARAM_NAME, id));
    
    // Attach the definition itself
    ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadById(id);
    entries.add(new ContextEntry(ReportingContext.REPORT_DEF_OBJ, def));
    
    // The resolver is built from the loaded definition, so it is attached only after loadById
    // returns.
    Resolver.attachResolverToContext(new ReportDefinitionResolver(def));
    
  }

  private void loadReport(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> entries)
  {
    String pkStr = UrlUtil.getRequestParameter(request, ReportingContext.REPORT_PARAM_NAME);
    if (!StringUtil.isEmpty(pkStr))
    {
      try 
      {
        Id id = bpm.generateId(Report.DATA_TYPE, pkStr);
        loadReport(id, entries);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading report from context parameter: " + pkStr, e);
      }
    }
  }

  /**
   * Same three steps as loadReportDefinition: the Id entry, the loaded report entry, then a
   * ReportResolver over the loaded report. A throwing load leaves only the Id entry.
   */
  protected void loadReport(Id reportId, List<ContextEntry> entries) throws PersistenceException
  {
    // Attach the context parameter
    entries.add(new ContextEntry(ReportingContext.REPORT_PARAM_NAME, reportId));
    
    // Attach the report itself
    Report report = ReportDbLoader.Default.getInstance().loadById(reportId);
    entries.add(new ContextEntry(ReportingContext.REPORT_OBJ, report));
    
    Resolver.attachResolverToContext(new ReportResolver(report));
  }
  
  private void loadReportPublication(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> entries)
  {
    String pkStr = UrlUtil.getRequestParameter(request, ReportingContext.REPORT_PUBLICATION_PARAM_NAME);
    if (!StringUtil.isEmpty(pkStr))
    {
      try 
      {
        Id id = bpm.generateId(ReportPublication.DATA_TYPE, pkStr);
        loadReportPublication(id, entries);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading report from context parameter: " + pkStr, e);
      }
    }
  }

  /**
   * Follows the same sequence for publications, ending with a ReportPublicationResolver over the
   * loaded publication.
   */
  protected void loadReportPublication(Id reportPubId, List<ContextEntry> entries) throws PersistenceException
  {
    // Attach the context parameter
    entries.add(new ContextEntry(ReportingContext.REPORT_PUBLICATION_PARAM_NAME, reportPubId));
    
    // Attach the publication itself
    ReportPublication reportPublication = ReportPublicationDbLoader.Default.getInstance().loadById(reportPubId);
    entries.add(new ContextEntry(ReportingContext.REPORT_PUBLICATION_OBJ, reportPublication));
    
    Resolver.attachResolverToContext(new ReportPublicationResolver(reportPublication));
  }
  
  protected void loadReportType(HttpServletRequest request, List<ContextEntry> entries)
  {
    // Reads the raw parameter rather than going through UrlUtil.getRequestParameter, and checks
    // only for null, so an empty string still goes to the manager.
    String typeName = request.getParameter(ReportingContext.REPORT_TYPE_PARAM);
    if (typeName != null)
    {
      ReportType type = ReportTypeManagerFactory.getInstance().getReportType(typeName);
      // When the manager returns null, no entry is added. Types have no Id entry because they are
      // looked up by name.
      if (type != null)
      {
        entries.add(new ContextEntry(ReportingContext.REPORT_TYPE_OBJ, type));
      }
    }
  }
  
  private void loadReportSet(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> entries)
  {
    String pkStr = UrlUtil.getRequestParameter(request, ReportingContext.REPORT_SET_PARAM_NAME);
    if (!StringUtil.isEmpty(pkStr))
    {
      try 
      {
        Id id = bpm.generateId(ReportSet.DATA_TYPE, pkStr);
        loadReportSet(id, entries);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading report set from context parameter: " + pkStr, e);
      }
    }
  }

  /**
   * Loads through ReportSetManagerFactory rather than a DbLoader and declares no checked
   * exception; failures still reach the catch (Exception) in the caller.
   */
  protected void loadReportSet(Id reportSetId, List<ContextEntry> entries)
  {
    // Attach the context parameter
    entries.add(new ContextEntry(ReportingContext.REPORT_SET_PARAM_NAME, reportSetId));
    
    // Attach the report set itself
    ReportSet reportSet = ReportSetManagerFactory.getInstance().loadById(reportSetId);
    entries.add(new ContextEntry(ReportingContext.REPORT_SET_OBJ, reportSet));
    
    Resolver.attachResolverToContext(new ReportSetResolver(reportSet));
  }

  private void loadReportBundle(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> entries)
  {
    String pkStr = UrlUtil.getRequestParameter(request, ReportingContext.REPORT_BUNDLE_PARAM_NAME);
    if (!StringUtil.isEmpty(pkStr))
    {
      try 
      {
        Id id = bpm.generateId(ReportBundle.DATA_TYPE, pkStr);
        loadReportBundle(id, entries);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading report bundle from context parameter: " + pkStr, e);
      }
    }
  }

  /**
   * Same pattern as the set loader but attaches no resolver, so a bundle produces only the two
   * context entries.
   */
  protected void loadReportBundle(Id reportBundleId, List<ContextEntry> entries)
  {
    // Attach the context parameter
    entries.add(new ContextEntry(ReportingContext.REPORT_BUNDLE_PARAM_NAME, reportBundleId));
    
    // Attach the report bundle itself
    ReportBundle reportBundle = ReportBundleManagerFactory.getInstance().loadById(reportBundleId);
    entries.add(new ContextEntry(ReportingContext.REPORT_BUNDLE_OBJ, reportBundle));
  }

  /**
   * @see blackboard.platform.context.ContextHandler#getEffectiveEntitlements(blackboard.platform.context.Context)
   */
  public Entitlements getEffectiveEntitlements(Context ctx)
  {
    // Always the shared empty list: being in a reporting context adds no entitlements.
    return EMPTY_ENTITLEMENTS;
  }

  /**
   * @see blackboard.platform.context.ContextHandler#getSecurityContexts(blackboard.platform.context.Context)
   */
  public List<SecurityContext> getSecurityContexts(Context ctx)
  {
    // The shared empty list, so this context contributes no security contexts.
    return EMPTY_SECURITY_CONTEXTS;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.context.ContextHandler#getRestrictedEntitlements(blackboard.platform.context.Context)
   */
  public Entitlements getRestrictedEntitlements(Context ctx)
  {
    // Returns null rather than an empty Entitlements, unlike the two methods above.
    return null;
  }

  // This is the list of entitlements which the user has by virtue of
  // being in this context.
  private static final Entitlements EMPTY_ENTITLEMENTS = new EntitlementList();

  // This is the list of security contexts which the user has by virtue
  // of being in this context.
  private static final List<SecurityContext> EMPTY_SECURITY_CONTEXTS = new ArrayList<SecurityContext>(0);
}
