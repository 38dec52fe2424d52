package blackboard.platform.reporting.service.jreport;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.util.Properties;

import jet.server.api.http.CustomizedServerEnv;

/**
 * Class used to define the execution environment of the JReport engine. Provides
 * the means for intercepting supported features of the JReport engine during 
 * run-time.
 */
public class BbServerEnv implements CustomizedServerEnv
{    
	private static final String HTTP_EXTERNAL_AUTHORIZED =
		"jrs.httpExternalAuthorized";
	private static final String AUTHENTICATION_PROVIDER =
		"custom.security.AuthenticationProvider";
	private static final String AUTHORIZATION_PROVIDER =
		"custom.security.AuthorizationProvider";
	
	public Properties getServerProperties()
	{
		//We have to set the serverProperty here as some features are configured
		//via a system property.
		System.setProperty(HTTP_EXTERNAL_AUTHORIZED,
			HttpExternalAuthorizedImpl.class.getName());
		
		//Create a set of properties for the actual JReport engine.
		Properties props = new Properties();
		props.setProperty(HTTP_EXTERNAL_AUTHORIZED,
			HttpExternalAuthorizedImpl.class.getName());
		props.setProperty(AUTHENTICATION_PROVIDER,
			BbAuthenticationProvider.class.getName());
		props.setProperty(AUTHORIZATION_PROVIDER,
			BbAuthorizationProvider.class.getName());
		
		return props;
	}

	/**
	 * Gets the location of the Report Home directory (the location of all 
	 * non-image files needed for the JReport engine).
	 * 
	 * @return The string representation of the Report Home directory (the 
	 * location of all non-image files needed for the JReport engine). 
	 */
	public String getReportHome()
	{
		ConfigurationService svc = ConfigurationServiceFactory.getInstance();
		String bbHome = svc.getBlackboardDir().getAbsolutePath();

		return bbHome + File.separatorChar + "apps" + File.separatorChar 
			+ "jreport";
	}
}
