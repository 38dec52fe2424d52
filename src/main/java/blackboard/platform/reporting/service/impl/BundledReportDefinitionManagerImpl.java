/*
 * Manages bundled report definitions by handing each load, save and delete to a new
 * BundledReportDefinitionDAO and wrapping any exception the DAO throws in ReportingException.
 * Saving can also rewrite a definition's parameter rows. replaceAllForBundle clears a bundle and
 * then saves a new set through save. The availability loaders narrow a bundle's definitions to
 * those whose report definition is available for the bundle's type and work context.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.BundledReportDefinitionManager;
import blackboard.platform.reporting.service.ReportBundleManagerFactory;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 *  Implementation of the interface which provides services to manage Bundled Report objects within the system. 
 */
public class BundledReportDefinitionManagerImpl implements BundledReportDefinitionManager
{
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadById(blackboard.persist.Id)
	 */
	public BundledReportDefinition loadById(Id id)
	throws ReportingException
	{
		try
		{
			// Loads without parameter rows, and any exception is rethrown as ReportingException.
			return BundledReportDefinitionDAO.getInstance().loadById(id);
		}
		catch(Exception e)
		{
			throw new ReportingException(e);
		}
	}

	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadById(blackboard.persist.Id)
	 */
	public BundledReportDefinition loadById(Id id, boolean loadParameters)
	throws ReportingException
	{
		try
		{
			// With loadParameters true, the DAO joins the parameter rows and throws
			// KeyNotFoundException when no row matches id; that exception is wrapped below like
			// any other.
			return BundledReportDefinitionDAO.getInstance().loadById(id, loadParameters);
		}
		catch(Exception e)
		{
			throw new ReportingException(e);
		}
	}	
	
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadByBundleId(blackboard.persist.Id)
	 */
	public List<BundledReportDefinition> loadByBundleId(Id bundleId)
	throws ReportingException
	{
		try
		{
			// Same as passing false to the two-argument form, so parameters are not loaded.
			return BundledReportDefinitionDAO.getInstance().loadByBundleId(bundleId);
		}
		catch(Exception e)
		{
			throw new ReportingException(e);
		}
	}

	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadByBundleId(blackboard.persist.Id)
	 */
	public List<BundledReportDefinition> loadByBundleId(Id bundleId, boolean loadParameters)
	throws ReportingException
	{
		try
		{
			return BundledReportDefinitionDAO.getInstance().loadByBundleId(bundleId, loadParameters);
		}
		catch(Exception e)
		{
			throw new ReportingException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadyAllAvailableByBundleId(blackboard.persist.Id)
	 */
	public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id bundleId) 
	throws ReportingException
	{
		return loadyAllAvailableByBundleId(bundleId, false);
	}
	
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#loadyAllAvailableByBundleId(blackboard.persist.Id)
	 */
	public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id bundleId, boolean loadParameters) 
	throws ReportingException
	{
		List<BundledReportDefinition> list = new ArrayList<BundledReportDefinition>(); 

		List<BundledReportDefinition> loadList = loadByBundleId(bundleId, loadParameters);
		// When the bundle has no definitions, the bundle and availability lookups are skipped and
		// an empty list is returned.
		if (loadList.size() > 0)
		{
			ReportBundle reportBundle = ReportBundleManagerFactory.getInstance().loadById(bundleId);
			// Which report definitions are available depends on the bundle's report type and work
			// context, so the bundle must be loaded first.
			List<ReportDefinition> reportDefs = 
						ReportDefinitionManagerFactory.getInstance().loadAvailable(reportBundle.getType(), reportBundle.getWorkCtxId());
			// The result follows the order of reportDefs, not loadList, and the break keeps only
			// the first bundled entry for each report definition. Example: if loadList points at
			// A, B and C and reportDefs is [C, A], the result is the C entry then the A entry, and
			// B is dropped.
			for (ReportDefinition reportDef : reportDefs)
			{
				for (BundledReportDefinition bundledRepDef : loadList)
				{
					if (bundledRepDef.getDefinitionId().equals(reportDef.getId()))
					{
						list.add(bundledRepDef);
						break;
					}
				}
			}
			
		}
		
		return list;
	}
	
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#save(blackboard.platform.reporting.BundledReportDefinition)
	 */
	public void save(BundledReportDefinition bundledRepDef)
	throws ReportingException
	{
		save(bundledRepDef, false);
	}

	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#save(blackboard.platform.reporting.BundledReportDefinition, boolean)
	 */
	public void save(BundledReportDefinition bundledRepDef, boolean bSaveParameters)
	throws ReportingException
	{
		try
		{
			// Persist runs first, so the parameter rows below are keyed by the definition's stored
			// id.
			BundledReportDefinitionDAO.getInstance().persist(bundledRepDef);
			// Parameters are touched only when asked for and non-null. A null list leaves the
			// existing rows alone, while an empty list clears them in setParameters.
			if (bSaveParameters && bundledRepDef.getParameters() != null)
			{
				setParameters(bundledRepDef.getId(), bundledRepDef.getParameters());
			}
		}
		catch(Exception e)
		{
			throw new ReportingException(e);
		}
	}
	
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#replaceAllForBundle(Id, List<BundledReportDefinition>)
	 */
	public void replaceAllForBundle(Id reportBundleId, List<BundledReportDefinition> bundledRepDefs)
	throws ReportingException
	{
		replaceAllForBundle(reportBundleId, bundledRepDefs, false);
	}
	
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#replaceAllForBundle(Id, List<BundledReportDefinition>, boolean)
	 */
	public void replaceAllForBundle(Id reportBundleId, List<BundledReportDefinition> bundledRepDefs, boolean saveParameters)
	throws ReportingException
	{
		// This call sits outside any try block, so a failure here reaches the caller without being
		// wrapped in ReportingException.
		BundledReportDefinitionDAO.getInstance().deleteAllByBundleId(reportBundleId);
		if (bundledRepDefs.size() > 0)
		{
			for (BundledReportDefinition bundledRepDef : bundledRepDefs)
			{
				// Replaces whatever bundle id the definition carried, so every saved row belongs
				// to this bundle.
				bundledRepDef.setBundleId(reportBundleId);
				save(bundledRepDef, saveParameters);
			}	
		}
	}
	
	/**
	 * @see blackboard.platform.reporting.service.BundledReportDefinitionManager#deleteById(blackboard.persist.Id)
	 */
	public void deleteById(Id id)
	throws ReportingException
	{
		try
		{
			BundledReportDefinitionDAO.getInstance().deleteById(id);
		}
		catch(Exception e)
		{
			throw new ReportingException(e);
		}
	}
	
	/**
	 * Deletes all existing BundledReportParameter objects for this BundledReportDefinition and adds the current parameters to the database. 
	 */
	private void setParameters(Id bundledRepDefId, List<ParameterValue> parameters)
	{
		// One DAO instance serves both the delete and the inserts that follow it.
		BundledReportDefinitionDAO dao = BundledReportDefinitionDAO.getInstance();
		
		//clear any of the old values
		dao.deleteAllParameters(bundledRepDefId);
		
		//add all of the parameter values
		for(ParameterValue parameter : parameters)
		{
			// Each ParameterValue becomes one new row that holds its name and its value.
			dao.addParameter(bundledRepDefId, parameter);
		}
	}
}
