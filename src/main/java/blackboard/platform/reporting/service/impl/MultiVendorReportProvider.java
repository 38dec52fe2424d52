package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderServiceFactory;

import java.io.File;
import java.util.List;

/**
 * Report provider which functions as the primary report provider for the Analytics system. It can handle reports from multiple 
 * vendors or versions, by delegating work to the specified ReportProvider for each ReportDefinition which
 * identifies the vendor or version to which it belongs.
 *
 */
public class MultiVendorReportProvider implements ReportProvider
{

	/* (non-Javadoc)
	 * @see blackboard.platform.reporting.service.ReportProvider#execute(blackboard.platform.reporting.ParameterizedReport, java.io.File)
	 */
	public List<File> execute(ParameterizedReport report, File dir)
			throws ReportingException
	{
		// The provider is looked up again from each definition on every call. Reports from
		// different vendors can therefore pass through one instance, and nothing is cached here.
		ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(report.getReportDefinition().getProvider());
		return provider.execute(report, dir);
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.reporting.service.ReportProvider#executeDynamic(blackboard.platform.reporting.ParameterizedReport)
	 */
	public String executeDynamic(ParameterizedReport report)
			throws ReportingException
	{
		// Same per-definition delegation as execute; the returned string comes entirely from the
		// delegate.
		ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(report.getReportDefinition().getProvider());
		return provider.executeDynamic(report);
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.reporting.service.ReportProvider#getParameters(blackboard.platform.reporting.ReportDefinition)
	 */
	public List<ParameterInfo> getParameters(ReportDefinition def)
			throws ReportingException
	{
		// Parameter lists differ per vendor, so they are taken from the definition's own provider.
		ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(def.getProvider());
		return provider.getParameters(def);
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.reporting.service.ReportProvider#getSupportedFormats(blackboard.platform.reporting.ReportDefinition)
	 */
	public Format[] getSupportedFormats(ReportDefinition def)
			throws ReportingException
	{
		// Supported formats are those of the definition's provider, not a fixed set.
		ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(def.getProvider());
		return provider.getSupportedFormats(def);
	}

}
