/*
 * Runs report definitions through the BIRT engine: it sets up, starts and stops the engine, lists
 * a design's user-facing parameters, and renders a parameterized report to one file in one of four
 * formats. init must run before startup, because startup hands the EngineConfig built in init to
 * the platform. getParameters, execute and getEngine use the engine created by startup, and
 * shutdown destroys it. Parameter values are turned into each parameter's declared Java type
 * through a converter registry, and branding image parameters are rewritten as full URLs built
 * from the virtual installation's first host.
 */
package blackboard.platform.reporting.service.birt;

import blackboard.db.BbDatabase;
import blackboard.db.impl.BbDatabaseDataSource;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Parameters;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.prompt.impl.DatePickerPrompt;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.birt.jdbc.BirtDataSource;
import blackboard.platform.reporting.service.impl.PluggableReportProvider;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.data.oda.jdbc.IConnectionFactory;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.HTMLServerImageHandler;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefn;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IParameterGroupDefn;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;
import org.eclipse.birt.report.engine.api.PDFRenderOption;

public class BirtReportProvider implements PluggableReportProvider
  {

  /****************************************
   *
   *
   * Member Data
   *
   *
   ****************************************/

  private EngineConfig _config = null;
  /**
   * Created by startup and null until then, so every method that opens a design needs startup to
   * have run first.
   */
  private IReportEngine _engine = null;
  /**
   * Converter registry owned by this provider; init adds the date converter, and
   * toReportCompatibleType looks converters up here by target class.
   */
  private ConvertUtilsBean _converters = new ConvertUtilsBean();

  /**
   * Resolved against the Blackboard base directory and used as the BIRT engine home.
   */
  private static final String BIRT_DIR = "apps/birt";
  /**
   * Resolved against the platform logs directory, giving the folder where BIRT writes its own
   * logs.
   */
  private static final String BIRT_LOGS_DIR = "reporting";

  // parameter names ending with this suffix are multi-select parameters
  private static final String MULTI_VALUE_PARAM_NAME_SUFFIX = "#list";

  public static final String PROVIDER_KEY = "BIRT";

  /**
   * Every format listed here has a matching case in getRenderOptions; the same array is returned
   * for every definition.
   */
  private static final ReportProvider.Format[] SUPPORTED_FORMATS = new ReportProvider.Format[]{ReportProvider.Format.PDF, ReportProvider.Format.HTML,
                                                                 ReportProvider.Format.Excel, ReportProvider.Format.Word};

  /****************************************
   *
   *
   * Public Constructors
   *
   *
   ****************************************/
  public BirtReportProvider()
    {
    }

  /****************************************
   *
   *
   * Action Methods
   *
   *
   ****************************************/

  public void init() throws ReportingException
    {
    // Only builds the configuration; no engine exists after this method, and any failure,
    // including a missing service, is wrapped in a ReportingException.
    try
      {
      _config = new EngineConfig();
      ConfigurationService cfgService = ConfigurationServiceFactory.getInstance();
      File baseDir = cfgService.getBlackboardDir();
      File birtDir = new File(baseDir, BIRT_DIR);
      _config.setEngineHome(birtDir.getAbsolutePath());

      FileSystemService fsService = FileSystemServiceFactory.getInstance();
      File logsDir = fsService.getLogsDirectory();
      File birtLogsDir = new File(logsDir, BIRT_LOGS_DIR);
      // The BIRT log level follows the platform's own logging verbosity, mapped by getLogLevel.
      _config.setLogConfig(birtLogsDir.getAbsolutePath(), getLogLevel());
      // Resource path and locator both point at the report definition root, so resources a design
      // names are looked up from there.
      _config.setResourcePath(ReportingPaths.getReportDefRoot().getAbsolutePath());

      _config.setResourceLocator(new BbResourceLocator(ReportingPaths.getReportDefRoot().getAbsolutePath()));

      // Must happen before any parameters are set, or date values would fall back to the
      // registry's default conversion.
      setDefaultConverters();
      }
    catch (Exception e)
      {
      throw new ReportingException(e);
      }
    }

  /**
   * Relies on the _config from init; calling it first would start the platform with a null
   * configuration.
   */
  public void startup() throws ReportingException
    {
    try
      {
      Platform.startup(_config);

      IReportEngineFactory factory = (IReportEngineFactory) Platform
          .createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);

      // Assigning here replaces any earlier engine reference without destroying it.
      _engine = factory.createReportEngine(_config);

      }
    catch (Exception e)
      {
      throw new ReportingException(e);
      }
    }

  public void shutdown() throws ReportingException
    {
    // The engine is destroyed before the platform it runs on is shut down; this needs a prior
    // startup, since _engine is not null-checked.
    _engine.destroy();
    Platform.shutdown();
    }

  public String getProviderKey()
    {
    return PROVIDER_KEY;
    }

  public ReportProvider.Format[] getSupportedFormats(ReportDefinition def)
    {
    return SUPPORTED_FORMATS;
    }

  /**
   * Opens the design, reads its parameter definitions with the report package's class loader, and
   * returns a ParameterInfo for each accepted scalar parameter in design order, with groups
   * flattened into their members. Any failure is wrapped in a ReportingException.
   */
  public List<ParameterInfo> getParameters(ReportDefinition def) throws ReportingException
    {
    try
      {
      List<ParameterInfo> list = new ArrayList<ParameterInfo>();
      IReportRunnable design = _engine.openReportDesign(getReportFile(def).getAbsolutePath());

      IGetParameterDefinitionTask task = _engine.createGetParameterDefinitionTask(design);
      try
        {
        // A copy is taken so the per-call class loader entry is not written into the shared engine
        // configuration.
        Map<String, ClassLoader> context = new HashMap<String, ClassLoader>(_config.getAppContext());
        ReportPackage pkg = ReportPackageManagerFactory.getInstance().getPackage(def.getPackageName());
        // Lets classes shipped with the report's package be loaded while the design is evaluated.
        context.put("PARENT_CLASSLOADER", pkg.getClassLoader());
        task.setAppContext(context);
        // Passing true asks for grouped definitions, so grouped parameters arrive as
        // IParameterGroupDefn entries.
        Collection<IParameterDefnBase> params = task.getParameterDefns(true);
        for (IParameterDefnBase param : params)
          {
          // The name check applies to the top-level entry only: a group whose name lacks the
          // "param#" or "brand#" prefix is skipped with all its members, while members of an
          // accepted group are added without their own check.
          if (isValidParameter(param))
            {
            if (param instanceof IParameterGroupDefn)
              {
              IParameterGroupDefn paramGroup = (IParameterGroupDefn) param;
              Iterator<IScalarParameterDefn> i = paramGroup.getContents().iterator();
              for (; i.hasNext();)
                {
                list.add(convertParameter(task, i.next()));
                }
              }
            // A group is not a scalar definition, so at most one of these two branches adds
            // entries for a given item.
            if (param instanceof IScalarParameterDefn)
              {
              list.add(convertParameter(task, (IScalarParameterDefn) param));
              }
            }
          }
        }
      finally
        {
        // Closed in finally so the task is released even when a parameter type is unrecognized.
        task.close();
        }
      return list;
      }
    catch (Exception e)
      {
      throw new ReportingException(e);
      }
    }

  /**
   * Renders the report to a single file in dir and returns a list holding that file; any failure
   * is wrapped in a ReportingException after the task and connection are closed.
   */
  public List<File> execute(ParameterizedReport report, File dir) throws ReportingException
    {
    try
      {
      File reportFile = getReportFile(report.getReportDefinition());
      IReportRunnable design = _engine.openReportDesign(reportFile.getAbsolutePath());

      IRunAndRenderTask task = _engine.createRunAndRenderTask(design);
      Connection con = null;
      try
        {
        // The design's JDBC data sources read the platform's database, through the data source
        // whose connections translate report SQL for it; the connection is given back after the run.
        con = new BirtDataSource(new BbDatabaseDataSource(BbDatabase.getDefaultInstanceName())).getConnection();
        Map<String, Object> context = new HashMap<String, Object>(_config.getAppContext());
        ReportPackage pkg = ReportPackageManagerFactory.getInstance()
            .getPackage(report.getReportDefinition().getPackageName());
        context.put("PARENT_CLASSLOADER", pkg.getClassLoader());
        // BIRT is handed this open connection and told not to close it, so ownership stays here
        // and the finally block closes it.
        context.put(IConnectionFactory.PASS_IN_CONNECTION, con);
        context.put(IConnectionFactory.CLOSE_PASS_IN_CONNECTION, Boolean.FALSE);
        task.setAppContext(context);
        // Output is rendered in the locale of the current request context.
        task.setLocale(LocaleManagerFactory.getInstance().getLocale().getLocaleObject());

        IRenderOption options = getRenderOptions(report, dir);
        task.setRenderOption(options);

        // Values must be set before run, since run both executes the queries and renders the
        // output.
        setParameterValues(task, report.getParameters(), report.getBrand());

        task.run();

        // since birt renders one file at a time we can just use getOutputFileName().
        List<File> files = new ArrayList<File>();
        files.add(new File(options.getOutputFileName()));
        return files;
        }
      finally
        {
        task.close();
        // con stays null if getConnection threw, so the close is skipped in that case.
        if (con != null)
          {
          con.close();
          }
        }
      }
    catch (Exception e)
      {
      throw new ReportingException(e);
      }
    }

  public String executeDynamic(ParameterizedReport report) throws ReportingException
    {
    throw new ReportingException("Dynamic report execution not supported.");
    }

  /**
   * For package "grades" and definition file "summary.rptdesign" this gives <report def
   * root>/grades/summary.rptdesign.
   */
  public File getReportFile(ReportDefinition def)
    {
    File reportDefDir = ReportingPaths.getReportDefRoot();
    File packageDir = new File(reportDefDir, def.getPackageName());
    return new File(packageDir, def.getDefinitionFile());
    }

  /****************************************
   *
   *
   * Public Methods
   *
   *
   ****************************************/

  /**
   * Direct access to the BIRT engine for customers who want full control over the
   * BIRT API.
   *
   * @return IReportEngine
   */
  public IReportEngine getEngine()
    {
    return _engine;
    }


  /**
   * Sets each supplied parameter on the task after converting it to its declared type; branding
   * image parameters are replaced by a full image URL, but only when a brand is given.
   */
  public void setParameterValues(IEngineTask task, ReportParameters parameters, ReportBrand brand)
    {
    for (String paramName : parameters)
      {
      Object paramValue = toReportCompatibleType(parameters.getValue(paramName), parameters.getInfo(paramName));

      if (brand != null && Parameters.Branding.isBrandingParam(paramName)
          && Parameters.Branding.fromParamName(paramName).isImage())
        {
        // Assumes the converted value is a String, the file name of the brand image, which
        // createBrandImageRef turns into a URL.
        paramValue = createBrandImageRef((String) paramValue);
        }

      task.setParameterValue(paramName, paramValue);
      }
    }

  /****************************************
   *
   *
   * Private Methods
   *
   *
   ****************************************/

  private Object toReportCompatibleType(Object value, ParameterInfo param)
    {
    // Null is passed through unchanged, so the report sees an unset value rather than a conversion
    // error.
    if (value == null)
      {
      return null;
      }
    if (value instanceof PkId)
      {
      // An Id is reduced to its first key part before conversion, so the report receives the raw
      // key value.
      value = ((PkId) value).getPk1();
      }

    // Date targets use the registered SimpleDateFormatConverter; other classes use the converters
    // the registry provides by default.
    Converter converter = _converters.lookup(param.getType().getJavaClass());
    return converter.convert(param.getType().getJavaClass(), value);
    }

  private boolean isValidParameter(IParameterDefnBase param)
    {
    // For example "param#course" and "brand#logo" are accepted, "course" is rejected, and a hidden
    // "param#course" is also rejected.
    return (param.getName().startsWith("param#") ||
            param.getName().startsWith("brand#")) &&
           !(param instanceof IParameterDefn && ((IParameterDefn) param).isHidden());
    }

  private ParameterInfo convertParameter(IGetParameterDefinitionTask task, IScalarParameterDefn param)
    {
    ParameterInfo pInfo = new ParameterInfo();
    pInfo.setName(param.getName());
    pInfo.setDescription(param.getHelpText());
    pInfo.setPromptText(param.getPromptText());
    pInfo.setType(convertToType(param.getDataType()));
    // The design's default is asked for by name and stored as a string.
    Object defaultValue = task.getDefaultValue(param.getName());
    pInfo.setDefaultValue(StringUtil.valueOf(defaultValue, null));
    pInfo.setRequired(param.isRequired());

    // For example "param#users#list" is offered as a multi-select parameter, while "param#users"
    // is single-valued.
    if (param.getName().endsWith(MULTI_VALUE_PARAM_NAME_SUFFIX))
      {
      pInfo.setMultiSelect(true);
      }
    else
      {
      pInfo.setMultiSelect(false);
      }

    return pInfo;
    }

  private IRenderOption getRenderOptions(ParameterizedReport report, File dir) throws ReportingException
    {
    IRenderOption options = null;

    // TODO is there a better way to guarantee the filename is unique?
    String outputFileStr = new File(dir, String.valueOf(Math.abs(System.nanoTime()))).getAbsolutePath();

    // name and format are required parameters
    switch (report.getFormat())
      {
      case PDF:
        options = new PDFRenderOption();
        options.setOutputFileName(outputFileStr + ".pdf");
        options.setOutputFormat("pdf");
        break;

      case HTML:
        options = new HTMLRenderOption();
        options.setOutputFileName(outputFileStr + ".html");
        options.setOutputFormat("html");
        break;

      case Excel:
        // Excel and Word also use HTMLRenderOption, with only the output format string differing,
        // so they receive the image settings below as well.
        options = new HTMLRenderOption();
        options.setOutputFileName(outputFileStr + ".xls");
        options.setOutputFormat("xls");
        break;

      case Word:
        options = new HTMLRenderOption();
        options.setOutputFileName(outputFileStr + ".doc");
        options.setOutputFormat("doc");
        break;

      default:
        throw new ReportingException("Unsupported format specified");
      }

    // dir is required to render images for some formats
    if ((options instanceof HTMLRenderOption))
      {
      HTMLRenderOption htmlOptions = (HTMLRenderOption) options;
      // Images are written next to the output file and referenced as "./name", so links resolve
      // when the output stays in dir.
      htmlOptions.setImageDirectory(dir.getAbsolutePath());
      htmlOptions.setBaseImageURL("./");
      htmlOptions.setImageHandler(new HTMLServerImageHandler());
      }

    return options;
    }

  private ParameterInfo.Type convertToType(int type) throws ReportingException
    {
    // TYPE_ANY is treated as free text.
    if ((type == IScalarParameterDefn.TYPE_ANY) || (type == IScalarParameterDefn.TYPE_STRING))
      {
      return ParameterInfo.Type.String;
      }
    else if (type == IScalarParameterDefn.TYPE_INTEGER)
      {
      return ParameterInfo.Type.Integer;
      }
    else if ((type == IScalarParameterDefn.TYPE_FLOAT) || (type == IScalarParameterDefn.TYPE_DECIMAL))
      {
      return ParameterInfo.Type.Number;
      }
    else if (type == IScalarParameterDefn.TYPE_DATE)
      {
      return ParameterInfo.Type.Date;
      }
    else if (type == IScalarParameterDefn.TYPE_TIME)
      {
      return ParameterInfo.Type.Time;
      }
    else if (type == IScalarParameterDefn.TYPE_DATE_TIME)
      {
      return ParameterInfo.Type.DateTime;
      }
    else if (type == IScalarParameterDefn.TYPE_BOOLEAN)
      {
      return ParameterInfo.Type.Boolean;
      }
    else
      {
      // Any other BIRT type, such as a type added later, stops the whole parameter listing.
      throw new ReportingException("Unrecognized parameter type [" + type + "] encountered.");
      }
    }

  private String createBrandImageRef(String imageSrc) throws ReportingException
    {
    // Null or empty input yields an empty string without touching the database.
    if (StringUtil.isEmpty(imageSrc))
      {
      return "";
      }
    else
      {
      // encode spaces in the file name for use in a URL
      imageSrc = imageSrc.replace(" ", "%20");
      }

    List<VirtualHost> vHostList = null;
    try
      {
      // The host list belongs to the virtual installation of the current request context.
      Id vInstId = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getId();
      vHostList = VirtualHostDbLoader.Default.getInstance().loadAllByVirtualInstallationId(vInstId);
      }
    catch (Exception e)
      {
      throw new ReportingException(e);
      }

    String hostName = null;
    // Only the first host is used; with no hosts, a null host name is passed to the URL builder.
    if (vHostList != null && vHostList.size() > 0)
      {
      hostName = vHostList.get(0).getHostname();
      }
    return UrlUtil.calculateFullUrl(imageSrc, hostName);
    }

  private void setDefaultConverters()
    {
    //register a date converter
    _converters.register(new SimpleDateFormatConverter(), Date.class);
    }

  /**
   * FATAL and ERROR both map to SEVERE, DEBUG maps to FINEST, and any verbosity not listed here
   * falls back to WARNING.
   */
  private Level getLogLevel()
    {
    LogService service = LogServiceFactory.getInstance();
    LogService.Verbosity defaultVerbosity = service.getVerbosityLevel();
    if (defaultVerbosity == LogService.Verbosity.FATAL)
      {
      return Level.SEVERE;
      }
    else if (defaultVerbosity == LogService.Verbosity.ERROR)
      {
      return Level.SEVERE;
      }
    else if (defaultVerbosity == LogService.Verbosity.WARNING)
      {
      return Level.WARNING;
      }
    else if (defaultVerbosity == LogService.Verbosity.INFORMATION)
      {
      return Level.INFO;
      }
    else if (defaultVerbosity == LogService.Verbosity.DEBUG)
      {
      return Level.FINEST;
      }
    else
      {
      return Level.WARNING;
      }
    }

  /****************************************
   *
   * Private Classes
   *
   ****************************************/

  /**
   * Converter that parses a date string in the DatePicker format into a java.sql.Date.
   */
  private static class SimpleDateFormatConverter implements Converter
    {
    public SimpleDateFormatConverter()
      {
      }

    /**
     * The requested type is ignored; the value is turned into a string, parsed in the date picker
     * format, and returned as a java.sql.Date, which is still a java.util.Date for callers. A
     * parse failure becomes a ConversionException.
     */
    public Object convert(Class type, Object value)
      {
      if (value == null)
        {
        return null;
        }

      try
        {
        Calendar cal = DatePickerPrompt.stringToCalendar(String.valueOf(value));
        return new java.sql.Date(cal.getTimeInMillis());
        }
      catch (ParseException e)
        {
        throw new ConversionException(e);
        }
      }
    }
  }
