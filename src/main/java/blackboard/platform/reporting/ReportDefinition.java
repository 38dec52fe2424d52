/*
 * Describes one report definition as a row of the report_def table, covering its names, files,
 * package, provider, availability, version, run history and owning plug-in. The display getters
 * for name, title, description and package label use the stored text as a key into the package's
 * common resource bundle for the current locale, and fall back to the key when it is missing. The
 * Persistent getters return the raw stored text. Tags are held only in memory and can be joined
 * into one display string. isStaticOnly asks the provider service which output formats this
 * definition supports.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.InsertUse;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Represents the definition of a report.
 * 
 */
@Table("report_def")
public class ReportDefinition extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ReportDefinition.class);

  @Column(value="name", def="name", multiByte=true)
  private String _name;
  @Column(value="title", def="title", multiByte=true)
  private String _title;
  @Column(value="description", def="description", multiByte=true)
  private String _description;
  
  @Column(value="package_name", def="packageName", multiByte=true)
  private String _packageName;
  
  @Column(value="catalog_file", def="catalogFile", multiByte=true)
  private String _catalogFile;
  
  @Column(value="definition_file", def="definitionFile", multiByte=true)
  private String _definitionFile;

  @Column(value="parameter_handler", def="customParameterHandler", multiByte=true)
  private String _customParameterHandler;
  
  @Column(value="source", def="source", multiByte=true)
  private String _source;
  
  /**
   * New definitions start unscheduled.
   */
  @Column(value="scheduled_ind", def="scheduled")
  private boolean _scheduled = false;
  
  /**
   * New definitions start available system-wide.
   */
  @Column(value="system_avail_ind", def="systemAvailability")
  private boolean _systemAvailability = true;
  
  /**
   * Starts as All; the enum is written with the one-letter codes declared on Availability below.
   */
  @Column(value="context_avail", def="contextAvailability")
  private Availability _contextAvailability = Availability.All;

  /**
   * Marked Use.None for both insert and update, so the mapping does not write this field's value;
   * it only carries what is read back.
   */
  @Column(value="dtmodified", def="modifiedDate")
  @InsertUse(Use.None)
  @UpdateUse(Use.None)
  private Calendar _modifiedDate;
  
  @Column(value="imported_date", def="importedDate")
  private Calendar _importedDate;

  @Column(value="version", def="version")
  private String _version = "1.0.0.0";
  
  @Column(value="last_run_date", def="lastRunDate")
  private Calendar _lastRunDate;
  
  /**
   * Held in milliseconds, as getLastRunEndDate adds it to the start time as MILLISECOND.
   */
  @Column(value="last_run_duration", def="lastRunDuration")
  private Long _lastRunDuration;
    
  /**
   * Name passed to the provider service by isStaticOnly to find the ReportProvider.
   */
  @Column(value="provider", def="provider")
  private String _provider;

  /** The plug-in the definition was installed with, or unset. */
  @Column(value="plugins_pk1", def="plugInId")
  @RefersTo(PlugIn.class)
  private Id _plugInId = Id.UNSET_ID;
  
  /**
   * Has no Column mapping and stays null until setTags or addTag is called.
   */
  private List<Tag> _tags;
  
  public ReportDefinition()
  {
  }

  public Id getPlugInId()
  {
    return _plugInId;
  }

  public void setPlugInId(Id plugInId)
  {
    _plugInId = plugInId;
  }

  /**
   * Returns the localized text for the stored name, the stored name itself when the bundle lacks
   * it, and null when no name is stored.
   */
  public String getName()
  {
    return getCommonBundleString(getPersistentName());
  }
  
  /**
   * Validation sits on the raw getter, so the stored value is checked, not the localized text.
   */
  @NotNull(message="definition.name.required")
  @NotEmpty(message="definition.name.required")
  public String getPersistentName()
  {
    return _name;
  }
  public void setName(String name)
  {
    _name = name;
  }

  public String getTitle()
  {
    return getCommonBundleString(getPersistentTitle());
  }
  
  @NotNull(message="definition.title.required")
  @NotEmpty(message="definition.title.required")
  public String getPersistentTitle()
  {
    return _title;
  }
  public void setTitle(String title)
  {
    _title = title;
  }
  
  public boolean getSystemAvailability()
  {
    return _systemAvailability;
  }
  public void setSystemAvailability(boolean systemAvailability)
  {
    _systemAvailability = systemAvailability;
  }
  
  @NotNull(message="definition.availability.required")
  public Availability getContextAvailability()
  {
    return _contextAvailability;
  }
  public void setContextAvailability(Availability availability)
  {
    _contextAvailability = availability;
  }
  
  public String getDescription()
  {
    return getCommonBundleString(getPersistentDescription());
  }

  public String getPersistentDescription()
  {
    return _description;
  }
  
  public void setDescription(String description)
  {
    _description = description;
  }

  public boolean isScheduled()
  {
    return _scheduled;
  }
  public void setScheduled(boolean scheduled)
  {
    _scheduled = scheduled;
  }
  
  /**
   * System managed
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }

  public String getPackageName()
  {
    return _packageName;
  }

  /**
   * Returns the {@link ReportPackage} label for this definition. Labels are using a syntax
   *  of {packageName}.label and can be found in the common bundle for the package.
   *  
   *  If the label resolves to its own key {packageName}.label then this function
   *  will return just the packageName
   */
  public String getPackageLabel()
  {
    String labelKey = getPackageName() + ".label";
    String label = getCommonBundleString(labelKey);
    // If getCommonBundleString hands back the key unchanged, no label exists; for package "sales"
    // the key "sales.label" comes back as-is and the label becomes "sales".
    if(label.equals(labelKey))
    {
      label = getPackageName();
    }
    
    return label;
  }
  
  public void setPackageName(String packageName)
  {
    _packageName = packageName;
  }
  
  public String getCatalogFile()
  {
    return _catalogFile;
  }
  public void setCatalogFile(String catalogFile)
  {
    _catalogFile = catalogFile;
  }
  
  public String getDefinitionFile()
  {
    return _definitionFile;
  }
  public void setDefinitionFile(String definitionFile)
  {
    _definitionFile = definitionFile;
  }
  
  public Calendar getLastRunDate()
  {
    return _lastRunDate;
  }
  public void setLastRunDate(Calendar lastRunDate)
  {
    _lastRunDate = lastRunDate;
  }

  public Calendar getLastRunEndDate()
  {
    // The end time is known only when both the start time and the duration are present.
    if(getLastRunDate() == null || getLastRunDuration() == null)
      return null;
    else
    {
      // Cloning keeps the stored start date unchanged; a start of 10:00:00 with a duration of
      // 90000 gives 10:01:30.
      Calendar cal = (Calendar)getLastRunDate().clone();
      cal.add(Calendar.MILLISECOND, getLastRunDuration().intValue());
      return cal;
    }
  }

  public Long getLastRunDuration()
  {
    return _lastRunDuration;
  }
  public void setLastRunDuration(Long lastRunDuration)
  {
    _lastRunDuration = lastRunDuration;
  }

  public String getSource()
  {
    return _source;
  }

  public void setSource(String source)
  {
    _source = source;
  }

  public Calendar getImportedDate()
  {
    return _importedDate;
  }

  public void setImportedDate(Calendar importedDate)
  {
    _importedDate = importedDate;
  }

  public boolean isImported()
  {
    // A definition counts as imported exactly when an imported date is set.
    return getImportedDate() != null;
  }

  public String getCustomParameterHandler()
  {
    return _customParameterHandler;
  }

  public void setCustomParameterHandler(String promptBuilderClassname)
  {
    _customParameterHandler = promptBuilderClassname;
  }

  public String getVersion()
  {
    return _version;
  }

  public void setVersion(String version)
  {
    _version = version;
  }

  public String getProvider()
  {
    return _provider;
  }

  public void setProvider(String provider)
  {
    this._provider = provider;
  }
  
  public void setTags(List<Tag> tags)
  {
    _tags = tags;
  }
  
  public void addTag(Tag tag)
  {
    // The list is created on the first add, so getTags still returns null for a definition that
    // has never been given tags.
    if( _tags == null)
      _tags = new ArrayList<Tag>();
    _tags.add(tag);
  }
  
  public List<Tag> getTags()
  {
    return _tags;
  }
  
  public String getTagsList()
  {
    // A single space is returned for no tags, rather than an empty string.
    String emptyTag = " ";
    
    if( _tags == null || _tags.size() == 0)
      return emptyTag;

    String resultString = null;
    //Combine all tag values into a comma separated list
    try 
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

      Iterator<Tag> i = _tags.iterator();
      while(i.hasNext())
      {
        Tag tag = i.next();
        if (tag != null)
        {
          // The first non-null tag's value starts the text; null entries are skipped.
          if(resultString == null)
          {
            resultString = tag.getValue();
          }
          else
          {
            // Each later tag is joined to the text built so far through the common
            // "common.list.separator.comma" pattern, so tags a, b and c pass through the pattern
            // twice, first with a and b, then with that result and c.
            resultString = bundle.getString("common.list.separator.comma", resultString, tag.getValue());
          }
        }
      }
    }
    catch( MissingResourceException e )
    {
    }
    
    // If the bundle or separator key is missing, the loop stops and the text built so far is
    // returned, or the single space when nothing was built.
    if(resultString == null)
      return emptyTag;
    else
      return resultString;
  }
  
  /**
   * Returns true when every format the provider supports for this definition is static, including
   * when it supports none.
   */
  public boolean isStaticOnly()
  {
    ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(getProvider());

    ReportProvider.Format[] supportedFormats = provider.getSupportedFormats(this);
    for(ReportProvider.Format format : supportedFormats)
    {
      if(!format.isStaticFormat())
        return false;
    }
    return true;
  }
  
  private String getCommonBundleString(String key)
  {
    // A null key comes back as null without touching any bundle.
    if(key == null)
      return key;
    try
    {
      // The package is looked up by name on each call, and the bundle follows the current locale.
      ReportPackage pkg = ReportPackageManagerFactory.getInstance().getPackage(getPackageName());
      ResourceBundle bundle = pkg.getCommonBundle(LocaleManagerFactory.getInstance().getLocale().getLocaleObject());

      return bundle.getString(key);
    }
    catch(MissingResourceException mre)
    {
      // A missing key, including every lookup on a package's empty fallback bundle, yields the key
      // itself as the displayed text.
      return key;
    }
  }

  /**
   * The codes pair with the constants in order: All is "A", Selected is "S", SelectedWithChildren
   * is "C".
   */
  @EnumValueMapping(values={"A", "S", "C"})
  public enum Availability
  {
    All,
    Selected,
    SelectedWithChildren
  }
}
