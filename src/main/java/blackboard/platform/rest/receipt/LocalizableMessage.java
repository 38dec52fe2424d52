/*
 * Holds a message that is either a raw string or a language key looked up in a named bundle or in
 * a plugin's bundle (vendor plus handle), together with its parameters and an optional course
 * service level. All values are set through the constructors, which funnel into one private
 * constructor; the getters expose them to Jackson, and the no-argument setters do nothing.
 * getLocalizedMessage first resolves every parameter to text through LocalizableMessageParam,
 * which may recurse into nested messages. It then picks the raw value, the bundle lookup or the
 * plugin lookup, in that order.
 */
package blackboard.platform.rest.receipt;

import blackboard.data.course.Course;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.PluginLocalizationUtil;
import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.platform.rest.documentation.SelfDocumenting;
import blackboard.util.StringUtil;

import com.google.common.base.Optional;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class LocalizableMessage extends BaseSelfDocumentingType {

  /**
   * Builds a sample parameterized message.
   */
  public LocalizableMessage() {
    // The string third argument selects the vendor/handle/key overload, so this sample resolves
    // through the plugin branch with vendor "bb" and handle "rest". The nested message passes null
    // params, which the private constructor turns into an empty array.
    this(
        "bb",
        "rest",
        "some.parameterized.language.key",
        new LocalizableMessageParam[] {
            LocalizableMessageParam.getRawParam("parameter-1"),
            LocalizableMessageParam.getLocalizableMessageParam(new LocalizableMessage("bb",
                                                                                      "rest",
                                                                                      "some.nonparameterized.language.key",
                                                                                      null))
        });
  }

  public LocalizableMessage(final String bundleName,
                            final String languageKey,
                            final LocalizableMessageParam[] params) {
    this(bundleName, null, null, languageKey, params, null, null);
  }

  /**
   * The level only takes effect for bundle strings that have no parameters and contain the service
   * level label placeholder.
   */
  public LocalizableMessage(final String bundleName,
                            final String languageKey,
                            final LocalizableMessageParam[] params,
                            final Course.ServiceLevel level) {
    this(bundleName, null, null, languageKey, params, null, level);
  }

  public LocalizableMessage(final String vendor,
                            final String handle,
                            final String languageKey,
                            final LocalizableMessageParam[] params) {
    this(null, vendor, handle, languageKey, params, null, null);
  }

  /**
   * A raw value takes precedence in getLocalizedMessage, so the message is returned unchanged and
   * never looked up.
   */
  public LocalizableMessage(final String rawValue) {
    this(null, null, null, null, null, rawValue, null);
  }


  /**
   * Null params become an empty array so that getLocalizedMessage can loop and test the length
   * without a null check. The level is kept as its field name string so it serializes as text;
   * getLocalizedMessage turns it back into the enum.
   */
  private LocalizableMessage(final String bundleName,
                             final String vendor,
                             final String handle,
                             final String languageKey,
                             final LocalizableMessageParam[] params,
                             final String rawValue,
                             final Course.ServiceLevel level) {
    _bundleName = bundleName;
    _pluginVendor = vendor;
    _pluginHandle = handle;
    _languageKey = languageKey;
    _params = (null == params ? new LocalizableMessageParam[] {} : params);
    _rawValue = rawValue;
    _level = (null != level ? level.getFieldName() : null);
  }



  /**
   * NON_NULL drops the property from the JSON when it is null, so a bundle message omits vendor
   * and handle, and a plugin message omits bundle.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public String getBundle() {
    return _bundleName;
  }

  /**
   * Takes no argument and does nothing; each value can only be set through a constructor.
   */
  public void setBundle() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public String getVendor() {
    return _pluginVendor;
  }

  public void setVendor() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public String getHandle() {
    return _pluginHandle;
  }

  public void setHandle() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public String getLanguageKey() {
    return _languageKey;
  }

  public void setLanguageKey() {}

  /**
   * NON_EMPTY also drops the empty array that the constructor substitutes for null params.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
  public LocalizableMessageParam[] getParams() {
    return _params;
  }

  public void setParams() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public String getRawValue() {
    return _rawValue;
  }

  public void setRawValue() {}

  public String getServiceLevel() {
    return _level;
  }

  public void setServiceLevel() {}

  /**
   * This method doesn't need to be serialized, so ignore with Jackson.
   */
  @JsonIgnore
  public String getLocalizedMessage() {

    // Loop through all params and return only the localized version of each.
    String[] paramsLookedUp = new String[_params.length];
    // Parameters are resolved before the branch is chosen, so nested messages are localized even
    // when the raw value is returned.
    int paramCount = 0;
    for (LocalizableMessageParam param : _params) {
      paramsLookedUp[paramCount++] = param.getLocalizedParam();
    }

    // Return the raw value if not null
    String ret = "";
    if (null != _rawValue) {
      ret = _rawValue;
    }

    // Otherwise, look up the localized string using the found params
    else if (StringUtil.notEmpty(_bundleName)) {

      // If there are no parameters, use the version of getString that takes no parameter list.
      if (paramsLookedUp.length < 1) {
        // Bundle strings with parameters go to the other branch and skip the service level
        // placeholder handling below.
        ret = LocalizationUtil.getBundle(_bundleName).getString(_languageKey);

        // If appropriate, handle the special parameterization for the service level label.
        String parameterizedServiceLevelLabel = "@X@course.service_level_label@X@";
        if (ret.contains(parameterizedServiceLevelLabel)) {
          if (null != _level) {

            // Rebuilds the enum from the field name that the constructor stored.
            Course.ServiceLevel serviceLevel =
                (Course.ServiceLevel) Course.ServiceLevel.fromFieldName(_level, Course.ServiceLevel.class);
            ret =
                LocalizationUtil
                    .getServiceBundleString(_bundleName, _languageKey, Optional.of(serviceLevel));
          } else {
            ret = LocalizationUtil.getServiceBundleString(_bundleName, _languageKey);
          }

          // If the label is still unresolved, fall back to the undetermined service level label.
          if (ret.contains(parameterizedServiceLevelLabel)) {
            // Reached when the service bundle lookup still leaves the placeholder in the string,
            // for example when no level was given. The placeholder is then replaced with the
            // undetermined label from the tool_links bundle.
            final String serviceLevelLabel =
                LocalizationUtil.getBundle("tool_links")
                    .getString("service.level.undetermined.label");
            ret = StringUtil.replace(ret, parameterizedServiceLevelLabel, serviceLevelLabel);
          }
        }
      } else {

        // If this is a parameterized bundle string, then we need to pass in the parameter
        // list.
        ret = LocalizationUtil.getBundle(_bundleName).getString(_languageKey, paramsLookedUp);
      }
    } else if (StringUtil.notEmpty(_pluginVendor)
        && StringUtil.notEmpty(_pluginHandle)) {


      // Similar to above, only use non-parameterized version of this logic if no params at all
      if (paramsLookedUp.length < 1) {
        // Both vendor and handle must be non-empty to get here; if only one is set, the result
        // stays empty.
        ret =
            PluginLocalizationUtil.get(_pluginVendor, _pluginHandle).getString(_languageKey);
      } else {
        ret =
            PluginLocalizationUtil.get(_pluginVendor, _pluginHandle)
                .getString(_languageKey, paramsLookedUp);
      }
    }

    // The result is "" when there is no raw value, no bundle name and no complete vendor/handle
    // pair.
    return ret;
  }

  /**
   * sample object for both min and full modes.
   */
  @Override
  public SelfDocumenting getSampleObject(final String sampleType, final Integer intention) {
    SelfDocumenting retval;

    // Only "full" yields a sample, the default parameterized message; "min" and any other type
    // yield null.
    if ("min".equals(sampleType)) {
      retval = null;
    } else if ("full".equals(sampleType)) {
      retval = new LocalizableMessage();
    } else {
      retval = null;
    }

    return retval;
  }

  /**
   * Only the private constructor assigns these fields.
   */
  private String _bundleName;
  private String _pluginVendor;
  private String _pluginHandle;
  private String _languageKey;
  private final LocalizableMessageParam[] _params;
  private final String _rawValue;
  private String _level;
}
