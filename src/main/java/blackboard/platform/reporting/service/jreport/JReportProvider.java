/*
 * Adapts the platform's report service to a JReport server reached over RMI. The constructor reads
 * the server's RMI host and port from a properties file under the Blackboard directory. Every
 * later call uses those two strings to look up the remote server or its file service afresh, so
 * init, startup and shutdown have nothing to do. Parameter lists come from the server's report
 * info. Execution turns a ParameterizedReport into JReport request properties via
 * createProperties. It then either runs the report remotely and copies its result files into a
 * local directory, or builds a DHTML URL carrying the same properties.
 */
package blackboard.platform.reporting.service.jreport;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.config.BbConfig;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Parameters;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.impl.PluggableReportProvider;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import jet.cs.util.APIConst;
import jet.server.api.RemoteFileService;
import jet.server.api.rmi.RemoteParamInfo;
import jet.server.api.rmi.RemoteReportInfo;
import jet.server.api.rmi.RemoteReportServerToolkit;
import jet.server.api.rmi.RemoteRptServer;

/**
 * <p>Class used to encapsulate all communication and report specific operations
 * with the JReport engine. This class serves as the access point for the report
 * service to communicate with the JReport engine.</p> 
 */
public class JReportProvider implements PluggableReportProvider
{

    /**
     * Constructs an instance of the jReport report engine adapter.
     * @throws ReportingException If an error is encountered when
     * loading the reporting configuration.
     */
    public JReportProvider() throws ReportingException
    {
    	try
        {
	        ConfigurationService svc = ConfigurationServiceFactory.getInstance();
	        File baseDir = svc.getBlackboardDir();
	        // The path is relative to the Blackboard directory, e.g.
	        // <bbdir>/apps/jreport/bin/server.properties.
	        File propFile = new File(baseDir, SERVER_PROPERTIES);

	        Properties props = new Properties();

	        InputStream is = null;
	        try 
	        {
	            is = new BufferedInputStream(new FileInputStream(propFile));
	            props.load(is);
	        }
	        finally 
	        {
	            // Closing in finally releases the file even when load fails; the load error still
	            // propagates and is wrapped below.
	            if (is != null) { is.close(); }
	        }

	        // A missing key leaves its field null; nothing checks this until a remote lookup uses
	        // it.
	        _machineName = props.getProperty(RMI_HOST);
	        _port = props.getProperty(RMI_PORT);
        }
    	catch(Exception e)
    	{
    		// Any failure, such as a missing or unreadable file, surfaces as a ReportingException,
    		// so no half-configured provider is returned.
    		throw new ReportingException(e);
    	}
    }    

    public String getProviderKey()
    {
        return PROVIDER_KEY;
    }

    public void init() throws ReportingException
    {
        // The engine runs in the report server; the constructor has read where it listens.
    }

    public void startup() throws ReportingException
    {
        // Each call connects to the report server itself.
    }

    public void shutdown() throws ReportingException
    {
        // No connection is held between calls.
    }

    public List<ParameterInfo> getParameters(ReportDefinition definition)
		throws ReportingException
	{
    	try
    	{
        	List<ParameterInfo> list = new ArrayList<ParameterInfo>();
        	Locale locale =	LocaleManagerFactory.getInstance().getLocale()
        								.getLocaleObject();
        	
    		// The info is fetched under the fixed USER_ID account, with paths built from the
    		// definition, e.g. "/pkg/c.cat" for the catalog and "/pkg/r.cls" for the report.
    		RemoteReportInfo info = this.getServer().getReportInfo(
    			USER_ID, 
    			this.getCatalogName(definition), 
    			this.getReportName(definition));

        	Vector<RemoteParamInfo> params = info.getParamInfos();

        	for(RemoteParamInfo rpInfo : params)
        	{
        		ParameterInfo pInfo = new ParameterInfo();
        		pInfo.setName(rpInfo.getName());
        		// The description is the parameter name, read back from pInfo after setName.
        		pInfo.setDescription(pInfo.getName());
        		pInfo.setPromptText(rpInfo.getPrompt());
        		// An unknown remote type makes convertToType throw, and the catch below wraps it
        		// again, so one unrecognized parameter fails the whole list.
        		pInfo.setType(this.convertToType(rpInfo.getType()));
        		// Limits are read with the current locale, the same locale createProperties sends
        		// to the engine.
        		pInfo.setMinValue(rpInfo.getMinLimit(locale));
        		pInfo.setMaxValue(rpInfo.getMaxLimit(locale));
        		pInfo.setDefaultValue(rpInfo.getDefaultValue());
        		pInfo.setRequired(rpInfo.isRequired());
        		
        		list.add(pInfo);
        	}

        	return list;
    	}
    	catch(Exception e)
    	{
    		throw new ReportingException(e);
    	}
    }

    public Format[] getSupportedFormats(ReportDefinition definition)
    {
    	// The formats formatToString maps for execute, and DHTML through executeDynamic.
    	return new Format[]{Format.PDF, Format.HTML, Format.DHTML, Format.RTF, Format.Excel};
    }

    public List<File> execute(ParameterizedReport report, File dir) 
    	throws ReportingException
    {
    	// A LinkedList lets the first HTML page be put at the front while the other files are
    	// appended.
    	LinkedList<File> list = new LinkedList<File>();

    	// Properties are built before the try, so a ReportingException from the branding lookup
    	// propagates directly.
    	Properties props = this.createProperties(report);
    	
    	try
    	{
    		// runReport returns the remote path of a result file, from which the shared file
    		// prefix is cut below.
    		String tmpResult = getServer().runReport(
    			USER_ID, 
    			this.getCatalogName(report.getReportDefinition()), 
    			this.getReportName(report.getReportDefinition()), 
    			props);
    		
	        // A separate file-service lookup on the same host and port is used to copy the remote
	        // result files.
	        RemoteFileService ss =	RemoteReportServerToolkit.
	        							getRemoteFileService(_machineName, _port);

	        //Strip the suffix of the result file so only its prefix is left. For
	        //HTML the suffix starts at the last "_" (page files are named
	        //prefix_N.html), otherwise at the extension. The prefix followed by "*"
	        //matches all files of this result.
	        int idx = -1;
	        // E.g. "/tmp/r42_1.html" as HTML puts idx at the "_" and gives prefix "/tmp/r42";
	        // "/tmp/r42.pdf" as PDF gives the same prefix, cut at the ".".
	        if(report.getFormat() == Report.Format.HTML)
	        	idx = tmpResult.lastIndexOf("_");
	        else
	        	idx = tmpResult.lastIndexOf(".");
	        String tmpFileStr = tmpResult.substring(0, idx);

	        //Transfer all files starting with the prefix.
       		ss.copyFromRemote(tmpFileStr + "*", dir.getAbsolutePath());
	        
	        //Return the list of the underlying temp files.
			File tmpFile = new File(tmpFileStr);
       		// The local filter matches only the last path element of the prefix, e.g. "r42",
       		// against the names in dir.
       		File[] files = dir.listFiles(new StartsWithFilter(tmpFile.getName()));
            
			//Go through and construct our actual list of files.
	        for(File file : files)
	        {
	        	//The first HTML page goes to the front of the list.
	        	if(file.getAbsolutePath().endsWith("_1.html"))
	        		list.addFirst(file);
	        	else
	        		list.addLast(file);
	        }
	        
	        // For HTML the list starts with the file ending in "_1.html"; the rest follow in
	        // listFiles order, which is unspecified.
	        return list;
    	}
    	catch(Exception e)
    	{
    		// A ReportingException, e.g. from getServer, is rethrown unchanged; any other
    		// exception is wrapped once.
    		if(e instanceof ReportingException)
    			throw (ReportingException)e;

    		throw new ReportingException(e);
    	}
    }

	public String executeDynamic(ParameterizedReport report)
			throws ReportingException
	{
		StringBuilder builder = new StringBuilder();
		// The same properties that execute sends, including result type and locale, become the
		// URL's query parameters.
		Properties props = this.createProperties(report);
		
		try
		{
			ReportDefinition reportDef = report.getReportDefinition();
			// E.g. package "pkg", catalog "c.cat" and definition "r.cls" give
			// "/jreport/jrdhtml/pkg/c.cat/r.cls?" before the parameters.
			builder.append("/jreport/jrdhtml/");
			builder.append(reportDef.getPackageName());
			builder.append("/");
			builder.append(reportDef.getCatalogFile());
			builder.append("/");
			builder.append(reportDef.getDefinitionFile());
			builder.append("?");
			
			//Create a RESTful URL for the request.
			Enumeration keys = props.keys();
			// Keys come in Hashtable order, not insertion order; each key and value is
			// form-encoded as UTF-8, so a space becomes "+".
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String value = props.getProperty(key);
				builder.append(URLEncoder.encode(key, "UTF-8"));
				builder.append("=");
				builder.append(URLEncoder.encode(value, "UTF-8"));
				// After the loop the last character is removed; props always holds at least the
				// result type and locale entries, so that character is an "&" and never the "?".
				builder.append("&");
			}
			
			//Remove the final trailing ampersand.
			builder.deleteCharAt(builder.length()-1);
			
			return builder.toString();
		}
		catch(UnsupportedEncodingException uee)
		{
			// Every JVM is required to support UTF-8, so this branch is not expected to run.
			throw new ReportingException("Unsupported encoding specified", uee);
		}
	}
	
	/**
	 * Each report parameter is stored under APIConst.TAG_PARAM_PREFIX plus its name, followed by
	 * the result type, the locale country and language, and the encoding.
	 */
	private Properties createProperties(ParameterizedReport report) 
		throws ReportingException
	{
		Properties props = new Properties();
    	ReportBrand brand = report.getBrand();
    	
    	Iterator<String> iterator = report.getParameters().iterator();
    	while(iterator.hasNext())
    	{
    		String paramName = iterator.next();
    		// objectToString turns a PkId into its numeric key and a null value into an empty
    		// string.
    		String paramValue = objectToString(report.getParameters().getValue(paramName));
    		// Only image branding parameters are rewritten into full URLs, and only when the
    		// report carries a brand.
    		if(brand != null && Parameters.Branding.isBrandingParam(paramName) &&
    				Parameters.Branding.fromParamName(paramName).isImage())
    		{
    			paramValue = this.createBrandImageRef(brand, paramValue);
    		}
    		props.put(APIConst.TAG_PARAM_PREFIX + paramName, paramValue);
    	}
    	
    	// formatToString throws an unchecked RuntimeException for any format it has no case for.
    	props.put(APIConst.TAG_RESULT_TYPE, formatToString(report.getFormat()));

    	Locale locale =
    		LocaleManagerFactory.getInstance().getLocale().getLocaleObject();
    	// Country and language are sent separately, e.g. Locale en_US gives "US" and "en".
    	props.put(APIConst.TAG_REPORT_COUNTRY, locale.getCountry());
    	props.put(APIConst.TAG_REPORT_LANGUAGE, locale.getLanguage());
    	props.put(APIConst.TAG_REPORT_ENCODING, BbConfig.ENCODING);
    	
    	return props;
	}
	
	/**
	 * An empty source returns "" without a database query; otherwise imageSrc is resolved against
	 * the first virtual host of the current virtual installation.
	 */
	private String createBrandImageRef(ReportBrand brand, String imageSrc)
		throws ReportingException
	{
		if(StringUtil.isEmpty(imageSrc))
		{
			return "";
		}

		List<VirtualHost> vHostList = null;
		
		try
		{
			// A failure to read the context or to load hosts is wrapped, so it aborts the whole
			// property build.
			Id vInstId = ContextManagerFactory.getInstance().getContext()
				.getVirtualInstallation().getId();
			vHostList = VirtualHostDbLoader.Default.getInstance()
				.loadAllByVirtualInstallationId(vInstId);			
		}
		catch(Exception e)
		{
			throw new ReportingException(e);
		}
		
		String hostName = null;
		// With no hosts, hostName stays null and is passed as is to calculateFullUrl.
		if(vHostList != null && vHostList.size() > 0)
		{
			//Grab the first host name that's returned.
			hostName = vHostList.get(0).getHostname();
		}
		
		return UrlUtil.calculateFullUrl(imageSrc, hostName);
	}
	
	private String getCatalogName(ReportDefinition def)
	{
		// E.g. package "pkg" and catalog "c.cat" give "/pkg/c.cat"; getReportName builds the
		// report path the same way from the definition file.
		return "/" + def.getPackageName() + "/" + def.getCatalogFile();
	}

	private String getReportName(ReportDefinition def) throws RemoteException
	{
		return "/" + def.getPackageName() + "/" + def.getDefinitionFile();
	}
	
    private RemoteRptServer getServer() throws ReportingException
    {
        // The server is looked up anew on each call from the constructor's host and port; a null
        // result becomes a ReportingException here.
        RemoteRptServer server =
            RemoteReportServerToolkit.getRemoteRptServer(
            		_machineName, _port);
        
        if(server != null)
            return server;

        throw new ReportingException("Unable to retrieve server instance.");
    }
	
	/**
	 * Accepts names that begin with the given text, case-sensitively; the directory argument is
	 * ignored.
	 */
	public class StartsWithFilter implements FilenameFilter
	{
		private String _str = null;
		
		public StartsWithFilter(String str)
		{
			this._str = str;
		}
		
	    public boolean accept(File dir, String name) 
	    {
	    	if(name.startsWith(_str))
	    		return true;
	    	
	    	return false;
	    }
	}	
	
	private ParameterInfo.Type convertToType(String typeName) 
		throws ReportingException
	{
		// Type names must match exactly, e.g. "Integer" maps to Integer while "integer" throws; a
		// null typeName throws NullPointerException.
		if(typeName.equals(TYPE_STRING))
		{
			return ParameterInfo.Type.String;
		}
		else if(typeName.equals(TYPE_INTEGER))
		{
			return ParameterInfo.Type.Integer;
		}
		else if(typeName.equals(TYPE_NUMBER))
		{
			return ParameterInfo.Type.Number;			
		}
		else if(typeName.equals(TYPE_DATE))
		{
			return ParameterInfo.Type.Date;
		}
		else if(typeName.equals(TYPE_TIME))
		{
			return ParameterInfo.Type.Time;
		}
		else if(typeName.equals(TYPE_DATETIME))
		{
			return ParameterInfo.Type.DateTime;
		}
		else if(typeName.equals(TYPE_BOOLEAN))
		{
			return ParameterInfo.Type.Boolean;
		}
		else if(typeName.equals(TYPE_CURRENCY))
		{
			return ParameterInfo.Type.Currency;
		}
		else
		{
			throw new ReportingException("Unrecognized parameter type ["
				+ typeName + "] encountered.");
		}
	}
	
	private String objectToString(Object obj)
	{
		// A PkId is sent as its numeric key, e.g. a pk1 of 42 as "42", rather than through the
		// Id's toString.
		if(obj instanceof PkId)
		{
			return String.valueOf(((PkId)obj).getPk1());
		}
		else
		{
			return (obj != null ? obj.toString() : "");
		}
	}
	
	private String formatToString(Report.Format format)
	{
		// The numbers are JReport result-type codes, e.g. HTML becomes "1"; a null format throws
		// NullPointerException at the switch.
		switch(format)
		{
			//JReport constants.
			case PDF:
				return String.valueOf(2);
			case HTML:
				return String.valueOf(1);
			case RTF:
				return String.valueOf(6);
			case Excel:
				return String.valueOf(4);
			default:
				throw new RuntimeException("Unrecognized format value provided.");
		}
	}
	
    /**
     * Both are set once in the constructor and never changed; every remote lookup uses this pair.
     */
    private String _machineName = null;
    private String _port = null;
	
    public static final String PROVIDER_KEY = "JReport";

    private static final String SERVER_PROPERTIES = "apps/jreport/bin/server.properties";
    private static final String RMI_HOST = "server.rmi.host";
    private static final String RMI_PORT = "server.rmi.port";
    
    /**
     * Every remote report-info and report-run call is made under this account name.
     */
    private static final String USER_ID = "administrator";
	/**
	 * These type names are compared exactly with the type names the remote parameter info reports,
	 * in convertToType.
	 */
	private static final String TYPE_STRING = 			"String";
	private static final String TYPE_INTEGER = 			"Integer";
	private static final String TYPE_NUMBER = 			"Number";
	private static final String TYPE_DATE = 			"Date";
	private static final String TYPE_TIME = 			"Time";
	private static final String TYPE_DATETIME = 		"DateTime";
	private static final String TYPE_BOOLEAN = 			"Boolean";
	private static final String TYPE_CURRENCY = 		"Currency";
	
}
