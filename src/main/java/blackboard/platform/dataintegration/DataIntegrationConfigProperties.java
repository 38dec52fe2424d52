/*
 * Reads data-integration.properties from config/internal under the Blackboard directory once, when
 * the class is first loaded, and keeps the result in static state that every method reads.
 * Documentation entries with exactly three comma-separated parts are set aside, and
 * getGlobalDocumentation turns them into DataIntegrationDocument objects for the current user.
 * Page size and purge length are parsed from the properties with fallbacks of 10 and 30.
 * getLogFileName assembles a per-integration log path from four logdef keys.
 */
package blackboard.platform.dataintegration;

import blackboard.base.InitializationException;
import blackboard.data.user.User;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.resolver.Resolver;
import blackboard.util.resolver.UserResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DataIntegrationConfigProperties {
    
    /**
     * load() replaces this with the loaded file, but it stays an empty set if loading throws
     * before that assignment, and then every getProperty lookup returns null.
     */
    private static Properties _properties = new Properties();
    
    /**
     * Each element is a three-part documentation entry, a URL then two bundle keys, added in the
     * order a Properties hash table happens to iterate.
     */
    private static List<String[]> _documentationConfig = new ArrayList<String[]>();
    
    /**
     * Property keys read from the file; the matching DEFAULT_ value is returned when a key is
     * missing or not a whole number.
     */
    private static final String PAGE_SIZE			= "data.integration.log.manager.page.size"; 
    private static final String PURGE_LENGTH      	= "data.integration.purge.length";
    private static final int DEFAULT_PAGE_SIZE		= 10;

    private static final String DOCUMENTATION_PREFIX = "data.integration.documentation.";
    
    private static final int DEFAULT_PURGE_LENGTH = 30;
    
    /**
     * Relative path returned by getLogFileName only when building the path throws.
     */
    private static final String DEFAULT_LOG_FILE= "logs/data-integration-logs/default/data-integration-log.txt";
    
    /**
     * These four keys are joined in this order to form a log path, with the integration's own
     * folders placed between the last two.
     */
    private static final String LOG_DIR = "data.integration.logdef.logDir";
    private static final String DATA_INTEGRATION_LOG_DIR = "data.integration.logdef.logDir.dataIntegrationLogDir";
    private static final String DEFAULT_HANDLER_DIR = "data.integration.logdef.logDir.defaultHandler";
    private static final String LOG_FILE="data.integration.logdef.logFile";
    
    
    // Need this method to load the properties file during static construction.
    static {
        // An InitializationException from load() is logged instead of thrown, so the class still
        // loads and the numeric getters fall back to their defaults.
        try {
            load();
        } catch (InitializationException e) {
           LogServiceFactory.getInstance().getDefaultLog().logError("Error Retrieving data-integration.properties file.", e);
        }
    }
    
    private static void load() throws InitializationException{
        // The two-argument File constructor joins the parent path, which ends in config/internal/,
        // with the file name.
        File diPropertiesFile = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir() + File.separator + "config" + File.separator 
        		+ "internal" + File.separator,"data-integration.properties");
        
        _properties = FileUtil.loadPropertiesFromFile(diPropertiesFile);
        
        // Only keys that start with the documentation prefix are collected. A value such as
        // "u,t,d" splits into three parts and is kept, while a value with two or four parts is
        // dropped without notice.
        for(Map.Entry<Object,Object> prop: _properties.entrySet()){
            String key = (String)prop.getKey();
            String value = (String)prop.getValue();
            
            if(key.startsWith(DOCUMENTATION_PREFIX)){
                String[] parts = value.split(",");
                if(parts.length==3){
                    _documentationConfig.add(parts);
                }
            }
        }
    }
    
    public static int getPageSize(){
    	try {
    		// Integer.parseInt throws for a missing key (null) or a value like "ten", and the
    		// catch then logs a warning and returns 10.
    		return Integer.parseInt(_properties.getProperty(PAGE_SIZE));
    	} catch (Exception e) {
    		LogServiceFactory.getInstance().getDefaultLog().logWarning("Cannot retrieve '" + PAGE_SIZE + "' from data-integration.properties file.", e);
			return DEFAULT_PAGE_SIZE ;
    	}
    }

    /**
     * Builds the log file path from the configured log directories, the integration's
     * type handle and escaped name, or the default handler directory when no type handle is set.
     * @param dataIntegration
     * @return <logDir>/<dataIntegrationLogDir>/<typeHandle>/<name>/<logFile>
     */ 
	public static String getLogFileName(DataIntegration dataIntegration) {
		try {
			StringBuilder sb = new StringBuilder();

			sb.append(_properties.getProperty(LOG_DIR));
			sb.append(File.separator);

			sb.append(_properties.getProperty(DATA_INTEGRATION_LOG_DIR));
			sb.append(File.separator);

			
			// A null integration is handled here rather than by callers. It falls to the default
			// handler folder, as does an integration whose type handle is null or empty.
			if (null != dataIntegration
					&& StringUtil.notEmpty(dataIntegration.getTypeHandle()))
			{

				sb.append(dataIntegration.getTypeHandle());
				sb.append(File.separator);

				// The name passes through FileUtil.escapeFileName, while the type handle above is
				// appended unchanged.
				sb.append(FileUtil.escapeFileName(dataIntegration.getName()));
			} else 
			{
				sb.append(_properties.getProperty(DEFAULT_HANDLER_DIR));
			}

			sb.append(File.separator);

			sb.append(_properties.getProperty(LOG_FILE));
			return sb.toString();
		} catch (Exception e) {
			LogServiceFactory
					.getInstance()
					.getDefaultLog()
					.logWarning(
							"Cannot retrieve 'data.integration.logdef.logFile' from "
									+ "data-integration.properties file.", e);
			// This path has no per-integration folder, so every call that reaches this branch gets
			// the same file.
			return DEFAULT_LOG_FILE;
		}
	}
	    
    public static List<DataIntegrationDocument> getGlobalDocumentation(){
        List<DataIntegrationDocument> docs = new ArrayList<DataIntegrationDocument>();
        
        BbResourceBundle diBundle = BundleManagerFactory.getInstance().getBundle("data_integration");
        
        // The base resolver gets a UserResolver for the context's user so that tokens in a
        // translated URL can be resolved for that user.
        Resolver resolver=Resolver.getBaseResolver();
        User user = ContextManagerFactory.getInstance().getContext().getUser();
        
        resolver.registerResolverComponent(new UserResolver(user));
            
        for(String[] docConfig : _documentationConfig){
        	String url = docConfig[0];
        	/*support translated URL*/
        	if (url.startsWith("@@")) {
        		url=url.substring(2);
        		String[] urlSplit=url.split("\\|",2);
        		url = resolver.resolve(LocalizationUtil.getBundleString(urlSplit[0], urlSplit[1]));
        	}
            
        	
            // The second and third parts are keys looked up in the data_integration bundle and
            // passed to the document after the URL.
            docs.add(new DataIntegrationDocument(url, diBundle.getStringWithDefault(docConfig[1]), diBundle.getStringWithDefault(docConfig[2])));
        }
                
        return docs;
    }
    
    /**
     * Uses the same fallback scheme as getPageSize, so a missing or non-numeric purge length logs
     * a warning and returns 30.
     */
    public static int getScheduledPurgeLength(){
		try {
			return Integer.parseInt(_properties.getProperty(PURGE_LENGTH));
		} catch (Exception e) {
			LogServiceFactory.getInstance().getDefaultLog().logWarning("Cannot retrieve '" + PURGE_LENGTH + "' from data-integration.properties file.", e);
			return DEFAULT_PURGE_LENGTH;
		}
	}
    
    
}
