package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.BundleParameters;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportDefinitionParameterValue;
import blackboard.platform.reporting.ReportSet;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.impl.MultiOptionPrompt;
import blackboard.platform.reporting.service.BundleAssociationHelper;
import blackboard.platform.reporting.service.BundleAssociationManager;
import blackboard.platform.reporting.service.BundleAssociationManagerFactory;
import blackboard.platform.reporting.service.BundledReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportBundleExecutor;
import blackboard.platform.reporting.service.ReportBundleManager;
import blackboard.platform.reporting.service.ReportBundleManagerFactory;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizerFactory;
import blackboard.platform.reporting.service.ReportScheduler;
import blackboard.platform.reporting.service.ReportSchedulerFactory;
import blackboard.platform.reporting.service.ReportSetManagerFactory;
import blackboard.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportBundleExecutorImpl implements ReportBundleExecutor
{
  // ------------------------------------------------------------//
  // --- Public ReportBundleExecutor implementation methods --- //
  // ---------------------------------------------------------//
  
  /**
   * Runs all of the Reports specified in the ReportBundle associated
   * with the passed-in ExecutionContainer.
   * @param aContainer
   * @return
   */
  @Override
  public Results execute(ExecutionContainer aContainer)
                           throws ReportingException
  {
    // Requires a bundle, a non-empty report set name, and archive info with a valid work context
    // id, because later steps dereference all of them.
    validateContainer(aContainer);
    
    BundleExecutor bundleExecutor = new BundleExecutor(aContainer);
    bundleExecutor.run();
    
    Results results = bundleExecutor.getResults();
    
    // If we were able to run at least one report, update the last run date
    if ((results.getSuccessCount() > 0) || (results.getFailedCount() > 0))
    {
      try
      {
        ReportBundleManager mgr = ReportBundleManagerFactory.getInstance();
        // Reloads the bundle by id rather than saving the container's copy, so only the run date
        // changes on the latest stored state.
        ReportBundle bundle = mgr.loadById(aContainer.getReportBundle().getId());
        bundle.setLastRunDate(Calendar.getInstance());
        mgr.save(bundle);
      }
      catch (ReportingException re)
      {
        // Log an error, but otherwhise ignore.
        String msg = "Unable to update the last run date of a report bundle.";
        LogServiceFactory.getInstance().logError(msg, re);
      }
    }
    
    return results;
  }
  
  /**
   * Runs all of the report bundle(s) associated with the Blackboard
   * element represented by the specified Id.
   * @param elementId
   * @return
   */
  @Override
  public Results executeForAssociation(Id elementId)
                                         throws ReportingException
  {
    Results fullResults = new Results(0,0);
    
    BundleAssociationManager mgr = BundleAssociationManagerFactory.getInstance();
    List<BundleAssociation> assocs = mgr.loadAllByAssociatedElementId(elementId, true, true);
    
    // Each association runs independently, and a ReportingException from one stops the loop while
    // still holding the totals gathered so far. A new Results is built because the counts are
    // combined immutably.
    for (BundleAssociation assoc : assocs)
    {
      ExecutionContainer cont = buildContainerFromAssociation(assoc);
      Results results = execute(cont);
      
      fullResults = new Results( fullResults.getSuccessCount() + results.getSuccessCount(),
                                 fullResults.getFailedCount() + results.getFailedCount() );
    }
    
    return fullResults;
  }
  
  
  // ---------------------------------------------------//
  // --- Private validation and helper methods      --- //
  // ---------------------------------------------------//
  
  private void validateContainer(ExecutionContainer aContainer)
                                  throws ReportingException
  {
    boolean bValid = false;
    if ((aContainer.getReportBundle() != null) &&
        (StringUtil.notEmpty(aContainer.getReportSetName())) &&
        (aContainer.getArchiveInfo() != null) )
    {
      ArchiveInfo archiveInfo = aContainer.getArchiveInfo();
      if ( Id.isValid(archiveInfo.getWorkCtxId()) )
      {
        bValid = true;
      }
    }
    
    if ( !bValid )
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("runbundle.invalid.container"));
    }
  }

  private ExecutionContainer buildContainerFromAssociation(BundleAssociation assoc) throws ReportingException
  {
    // Load the full bundle
    ReportBundleManager mgr = ReportBundleManagerFactory.getInstance();
    ReportBundle reportBundle = mgr.loadById(assoc.getBundleId());

    // Create an archive info
    ArchiveInfo archiveInfo = new ArchiveInfo();
    archiveInfo.setNameRoot(assoc.getArchiveNameRoot());
    archiveInfo.setDescription(assoc.getArchiveDescription());
    archiveInfo.setOwner(assoc.getArchiveOwner());
    archiveInfo.setPublic(assoc.getArchiveIsPublic());
    archiveInfo.setSecure(assoc.getArchiveIsSecure());
    archiveInfo.setTags(assoc.getTags());

    BundleAssociationHelper helper = BundleAssociationHelper.getInstance(assoc);
    // The work context comes from the associated element through the helper, not from the bundle.
    archiveInfo.setWorkCtxId(helper.getWorkCtxIdForAssociatedElement());

    // Create the remaining container fields from the Bundle Association fields
    return new ExecutionContainer(reportBundle, assoc.getParameters(), assoc.getReportSetName(), archiveInfo);
  }

  
  // ---------------------------------------------//
  // --- Private nested    classes   --- //
  // ---------------------------------------------//

  private class AllOptionsHandler
  {
    List<ParameterOptions> _options = new ArrayList<ParameterOptions>();

    int[][] _possibleCombinations = null; 
    int currentIndex = 0;
    
    /**
     * Only multi-option prompts named in aParamList that have at least one option become axes. A
     * named parameter with no options is silently dropped, so it never varies.
     */
    public AllOptionsHandler(ReportDefinition aReportDef, List<String> aParamList)
    {
      // Walk all the prompts for the Report and build the options for each
      ParameterizedReport pReport = ReportParameterizerFactory.getInstance().parameterize(aReportDef, null);
      for (Prompt prompt : pReport.getPrompts())
      {
        if ( prompt.isMultiOption() && aParamList.contains(prompt.getName()) )
        {
          Map<String, String> moPromptOptions = ((MultiOptionPrompt) prompt).getOptions();
          if ((moPromptOptions != null) && (moPromptOptions.size() > 0))
          {
            Option[] options = new Option[moPromptOptions.size()];
            int i = 0;
            // Option order follows the map's key iteration order, so the order of the generated
            // runs depends on the map type the prompt returns.
            for (String key : moPromptOptions.keySet())
            {
              options[i++] = new Option(key, moPromptOptions.get(key));
            }
            _options.add(new ParameterOptions(prompt.getName(), options));
          }
        }
      }
      
      // Calculate all possible combinations of parameters
      int[] numOptions = new int[_options.size()];
      for (int i = 0; i < numOptions.length; i++)
      {
        numOptions[i] = _options.get(i).getOptionsCount();
      }
      calculateAllPossibleCombos(numOptions);
    }

    public boolean hasMoreOptions()
    {
      return (currentIndex < _possibleCombinations.length);
    }

    /**
     * Overwrites every axis parameter on the same ParameterizedReport for each combination.
     * Single-value parameters set earlier stay in place because only axis names are written.
     */
    public void applyNextOption(ParameterizedReport aPReport)
    {
      int[] combo = _possibleCombinations[currentIndex++];
      for (int i = 0; i < combo.length; i++)
      {
        ParameterOptions po = _options.get(i);
        aPReport.getParameters().setValue(po.getName(), po.getValue(combo[i]));
      }
    }
    
    // Builds one row of option indexes for every combination of the parameters' options
    private void calculateAllPossibleCombos(int[] aMaxNumbers)
    {
      int maxNumbersLength = aMaxNumbers.length;

      // Figure out size of results
      int numPossible = 1;
      for (int i = 0; i < maxNumbersLength; i++)
      {
        numPossible *= aMaxNumbers[i];
      }
      
      _possibleCombinations = new int[numPossible][maxNumbersLength];

      // Build up the results
      int nMultiplier = 1;
      for (int i = 0; i < maxNumbersLength; i++)
      {
        fillColumn(aMaxNumbers[i], i, nMultiplier);
        nMultiplier *= aMaxNumbers[i];
      }
    }

    /**
     * Writes one column of the combination table as a mixed-radix digit: each value repeats
     * aNumRecurring times, counting down from aMaxValue - 1, and the pattern cycles until every
     * row is filled. With option counts {2,3}, column 0 reads 1,0,1,0,1,0 and column 1 reads
     * 2,2,1,1,0,0. Because the table height is the product of all counts, baseIndex lands exactly
     * on its length.
     */
    private void fillColumn(int aMaxValue, int aColumnIndex, int aNumRecurring)
    {
      int baseIndex = 0;
      while (baseIndex < _possibleCombinations.length)
      {
        for (int i = aMaxValue - 1; i >= 0; i--)
        {
          for (int j = 0; j < aNumRecurring; j++)
          {
            _possibleCombinations[baseIndex+j][aColumnIndex] = i;
          }
          
          baseIndex += aNumRecurring;
        } 
      } 
    }
  }
  
  private class ParameterOptions
  {
    String _name = null;
    Option[] _options = null;
    
    public ParameterOptions(String aName, Option[] aOptions)
    {
      _name = aName;
      _options = aOptions;
    }
    
    public String getName()
    {
      return _name;
    }
    
    public String getLabel(int aOptionIndex)
    {
      return _options[aOptionIndex].getLabel();
    }
    
    public String getValue(int aOptionIndex)
    {
      return _options[aOptionIndex].getValue();
    }
    
    public int getOptionsCount()
    {
      return _options.length;
    }
  }
  
  private class Option
  {
    private String _label = null;
    private String _value = null;
    
    public Option(String aLabel, String aValue)
    {
      _label = aLabel;
      _value = aValue;
    }
    
    public String getLabel()
    {
      return _label;
    }
    
    public String getValue()
    {
      return _value;
    }
  }

  private class ReportSetBuilder
  {
    String _setName = null;
    String _setOwner = null;
    Id _setId = null;
    
    public ReportSetBuilder(String aSetName, String aSetOwner)
    {
      _setName = aSetName;
      _setOwner = aSetOwner;
    }
    
    /**
     * This method takes a Report generated by this bundle run, and adds it to the ReportSet specified
     * for the run.  On the first invocation, the ReportSet is created and populated with the Report.
     * For each subsequent invocation, the Report is added to the already-created ReportSet.
     * @param aReport
     */
    public void addReportToSet(Report aReport)
    {
      // If this is the first report being added, create the report set first
      if (_setId == null)
      {
        // Create a report set for this execution
        ReportSet set = new ReportSet();
        set.setName(_setName);
        set.setOwner(_setOwner);
        ReportSetManagerFactory.getInstance().save(set);
        _setId = set.getId();
      }
      
      // Add the recently run report to the set
      ReportSetManagerFactory.getInstance().addReportToSet(_setId, aReport.getId());
    }
  }
  
  private class BundleExecutor
  {
    private ExecutionContainer _container = null;
    
    private int _successCount = 0;
    private int _failedCount = 0;

    private ReportSetBuilder _reportSetBuilder = null;
    
    /**
     * A SimpleDateFormat is not thread-safe. It is kept per BundleExecutor, and one is created for
     * each execute call.
     */
    private SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    
    // ------------------------------------------------//
    // --- Public methods for kicking off bundle run --//
    // ------------------------------------------------//
    
    public BundleExecutor(ExecutionContainer aContainer)
    {
      _container = aContainer;
      _reportSetBuilder = new ReportSetBuilder(aContainer.getReportSetName(), 
                                               aContainer.getArchiveInfo().getOwner());
    }
    
    public void run()
    {
      ReportBundle reportBundle = _container.getReportBundle();
      
      // Run through all physical Report Definitions visible to this context
      List<ReportDefinition> availableRepDefs = ReportDefinitionManagerFactory.getInstance()
                                                  .loadAvailable(reportBundle.getType(), 
                                                                 reportBundle.getWorkCtxId());
      
      // Fetch all the BundledReportDefitions associated with the Bundle
      List<BundledReportDefinition> bundledRepDefs = BundledReportDefinitionManagerFactory.getInstance()
                                                       .loadByBundleId(reportBundle.getId(), true);

      // Run through all the available Report Definitions...
      for (ReportDefinition reportDef : availableRepDefs)
      {
        // Find the Bundled Report Def, if included in this bundle
        BundledReportDefinition bundledRepDef = null;
        // A linear match by definition id. Definitions that are in the bundle but not available to
        // this context are skipped without being counted.
        for (BundledReportDefinition currentBundledRepDef : bundledRepDefs)
        {
          if (currentBundledRepDef.getDefinitionId().equals(reportDef.getId()))
          {
            bundledRepDef = currentBundledRepDef;
            break;
          }
        }
        
        // If we didn't find the Bundled Report Definition in this bundle, move on to the next Report Defintion.
        if (bundledRepDef == null) continue;
        
        // Otherwise... actually deal with the Report Definition.
        try
        {
          dealWithReportDefinition(reportDef, bundledRepDef);
        }
        catch (ReportingException re)
        {
          _failedCount++;
          LogServiceFactory.getInstance().logError("Unable to run a report definition in a report bundle.", re);
        }
      }
    }
    
    public Results getResults()
    {
      return new Results(_successCount, _failedCount);
    }
    
    // ------------------------------------------------//
    // --- Private methods for dealing with execution --//
    // ------------------------------------------------//
    
    private void dealWithReportDefinition(ReportDefinition aReportDef, BundledReportDefinition aBundledRepDef) throws ReportingException
    {
      // Get the complete list of all parameter values desired for this report
      List<ParameterValue> allParams = buildAllParametersForReport(aBundledRepDef, _container);
      
      // Split out generic and special parameter names
      List<ParameterValue> singleValueParams = new ArrayList<ParameterValue>();
      List<String>         allValuesParams   = new ArrayList<String>();
      for (ParameterValue parameter : allParams)
      {
        // A value that parses as a BundleParameters type is a marker rather than a literal.
        // AllValues makes the report run once for each option combination, and any other marker
        // type aborts this bundle with an unchecked exception.
        BundleParameters.Type type = BundleParameters.Type.fromValue(parameter.getValue());
        if (type != null)
        {
          switch(type)
          {
            case AllValues:
              allValuesParams.add(parameter.getName());
              break;
            default:
              throw new RuntimeException("Invalid parameter value provided");
          }
        }
        else
        {
          singleValueParams.add(parameter);
        }
      }
      
      // Unwind the Report Definition into a Parameterized Report
      ParameterizedReport pReport = ReportParameterizerFactory.getInstance().createBasic(aReportDef);
      
      // Apply standard single-value parameters
      for (ParameterValue parameter : singleValueParams)
      {
        pReport.getParameters().setValue( parameter.getName(),
                                          parameter.getValue() );
      }
      
      // If we're dealing with any special parameters (like All Values), deal with them
      if (allValuesParams.size() == 0)
      {
        runReport(aReportDef, pReport, aBundledRepDef);
      }
      else
      {
        AllOptionsHandler handler = new AllOptionsHandler(aReportDef, allValuesParams);
        while (handler.hasMoreOptions())
        {
          handler.applyNextOption(pReport);
          runReport(aReportDef, pReport, aBundledRepDef);
        }
      }
    }
    
    
    private List<ParameterValue> buildAllParametersForReport(BundledReportDefinition aBundledRepDef, ExecutionContainer aContainer)
    {
      // Use a map, because we ultimately want one parameter for each unique parameter name,
      // and a Map makes duplicate names magically disappear :-)
      HashMap<String, ParameterValue> map = new HashMap<String, ParameterValue>();
      
      // Start with the parameters from the bundle def
      if (aBundledRepDef.getParameters() != null)
      {
        List<ParameterValue> filteredList = BundleParameters.filterDefer(aBundledRepDef.getParameters());
        for (ParameterValue parameter : filteredList)
        {
          map.put(parameter.getName(), parameter);
        }
      }
      
      // If there are any additional parameters specific to the report definition added, add them in too
      List<ReportDefinitionParameterValue> additionalParams = aContainer.getAdditionalParameters();
      if (additionalParams != null)
      {
        for (ReportDefinitionParameterValue parameter : additionalParams)
        {
          // Additional parameters apply only to the report definition whose id matches this
          // bundled definition.
          if (parameter.getReportDefinitionId().equals(aBundledRepDef.getDefinitionId()))
          {
            map.put(parameter.getName(), parameter);
          }
        }
      }
      
      List<ParameterValue> allParams = new ArrayList<ParameterValue>();
      for (String key : map.keySet())
      {
        allParams.add( map.get(key) );
      }
      
      return allParams;
    }
    
    private void runReport(ReportDefinition aReportDef, ParameterizedReport aPReport, BundledReportDefinition aBundledRepDef) throws ReportingException
    {
      // A report that is not executable, or whose save throws ReportingException, is counted as
      // failed rather than stopping the run. An exception from createScheduledReport itself does
      // propagate.
      if (aPReport.isExecutable())
      {
        ReportScheduler scheduler = ReportSchedulerFactory.getInstance();
        Report report = scheduler.createScheduledReport(aPReport);
        try
        {
          saveReport(aReportDef, report, aBundledRepDef);
          _successCount++;
        }
        catch (ReportingException re)
        {
          _failedCount++;
        }
      }
      else
      {
        _failedCount++;
      }
    }
    
    private void saveReport(ReportDefinition aReportDef, Report aReport, BundledReportDefinition aBundledRepDef) throws ReportingException
    {
      aReport.setFormat(aBundledRepDef.getFormat());
      aReport.setReportBrandId(aBundledRepDef.getBrandId());
      
      ArchiveInfo archiveInfo = _container.getArchiveInfo();

      aReport.setName(buildReportName(aReportDef));
      aReport.setDescription(archiveInfo.getDescription());
      aReport.setReportOwner(archiveInfo.getOwner());
      aReport.setIsPublic(archiveInfo.isPublic());
      aReport.setIsSecure(archiveInfo.isSecure());
      aReport.setWorkContextId(archiveInfo.getWorkCtxId());
      aReport.setTags(archiveInfo.getTags());

      ReportManagerFactory.getInstance().save(aReport, aReport.getTags(), aReport.getParameters());
      
      // Report created, now save to set as well
      _reportSetBuilder.addReportToSet(aReport);
    }
    
    private String buildReportName(ReportDefinition aReportDef)
    {
      ArchiveInfo archiveInfo = _container.getArchiveInfo();
      
      String root = archiveInfo.getNameRoot();
      if (StringUtil.isEmpty(root))
      {
        // With no name root, the report set name, cut to 99 characters plus "_", becomes the
        // prefix.
        root = StringUtil.truncate(_container.getReportSetName(), 99, false) + "_";
      }
      
      String date = "_" + _sdf.format(Calendar.getInstance().getTime());

      // The counter counts the reports attempted so far, including failures, so names within one
      // run stay distinct even when two saves fall in the same second. The first report ends in
      // _001.
      String counter = String.format("_%03d", _successCount + _failedCount + 1);

      // Make sure we can even have this thing... if not, we need to fix up the middle part (the report def name)
      int partsLen = root.length() + date.length() + counter.length();
      String reportName = StringUtil.truncate(aReportDef.getName(), 255 - partsLen);
      
      return root + reportName + date + counter;
    }
  }
}
