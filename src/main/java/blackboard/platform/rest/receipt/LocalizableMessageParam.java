/*
 * Wraps one argument of a LocalizableMessage as one of five kinds: a raw string, an ISO-8601 date
 * string, a Double, a nested message or an array of nested messages. Each static factory fills
 * exactly one of these through the private constructor. The date and number factories can also set
 * format styles or digit limits; otherwise the field defaults apply. getLocalizedParam turns the
 * set value into text, checking the kinds in the order raw, date, double, message, array. It
 * returns "" when none is set.
 */
package blackboard.platform.rest.receipt;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.platform.rest.documentation.SelfDocumenting;

import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.util.ISO8601Utils;

public class LocalizableMessageParam extends BaseSelfDocumentingType {

  /**
   * Leaves every value null, so getLocalizedParam on such an instance returns "".
   */
  public LocalizableMessageParam() {

  }

  /**
   * Callers pass at most one non-null value; getLocalizedParam would use only the first one in its
   * priority order.
   */
  private LocalizableMessageParam(final LocalizableMessage[] localizableMessageArrayParam,
                                  final LocalizableMessage localizableMessageParam,
                                  final Double doubleParam,
                                  final String dateParam,
                                  final String rawValue) {

    _localizableMessageArray = localizableMessageArrayParam;
    _localizableMessage = localizableMessageParam;
    _double = doubleParam;
    _date = dateParam;
    _rawValue = rawValue;
  }

  @JsonIgnore
  public static LocalizableMessageParam getLocalizableMessageParam(final LocalizableMessage[] localizableMessageArrayParam) {
    return new LocalizableMessageParam(localizableMessageArrayParam, null, null, null, null);
  }

  @JsonIgnore
  public static LocalizableMessageParam getLocalizableMessageParam(final LocalizableMessage localizableMessageParam) {
    return new LocalizableMessageParam(null, localizableMessageParam, null, null, null);
  }

  @JsonIgnore
  public static LocalizableMessageParam getDoubleParam(final Double doubleParam) {
    return new LocalizableMessageParam(null, null, doubleParam, null, null);
  }

  @JsonIgnore
  public static LocalizableMessageParam getDoubleParam(final Double doubleParam,
                                                       final int maxIntDigits,
                                                       final int minIntDigits,
                                                       final int maxFractionDigits,
                                                       final int minFractionDigits) {
    LocalizableMessageParam param = new LocalizableMessageParam(null, null, doubleParam, null, null);
    param.setDoubleFormatCriteria(maxIntDigits, minIntDigits, maxFractionDigits, minFractionDigits);
    return param;
  }

  /**
   * Called only by the matching factory, right after construction, to replace the default digit
   * limits.
   */
  private void setDoubleFormatCriteria(final int maxIntDigits,
                                       final int minIntDigits,
                                       final int maxFractionDigits,
                                       final int minFractionDigits) {
    _doubleMaxIntDigits = maxIntDigits;
    _doubleMinIntDigits = minIntDigits;
    _doubleMaxFractionDigits = maxFractionDigits;
    _doubleMinFractionDigits = minFractionDigits;
  }

  /**
   * The string is parsed as ISO-8601 only when getLocalizedParam runs, so a malformed value is not
   * detected here.
   */
  @JsonIgnore
  public static LocalizableMessageParam getDateParam(final String dateParam) {
    return new LocalizableMessageParam(null, null, null, dateParam, null);
  }

  @JsonIgnore
  public static LocalizableMessageParam getDateParam(final String dateParam,
                                                     BbLocale.Date dateStyle,
                                                     BbLocale.Time timeStyle) {
    LocalizableMessageParam param = new LocalizableMessageParam(null, null, null, dateParam, null);
    param.setDateFormatCriteria(dateStyle, timeStyle);

    return param;
  }


  /**
   * Replaces the DEFAULT date and time styles set in the field initializers.
   */
  private void setDateFormatCriteria(BbLocale.Date dateStyle, BbLocale.Time timeStyle) {
    _dateFormatDate = dateStyle;
    _dateFormatTime = timeStyle;
  }

  @JsonIgnore
  public static LocalizableMessageParam getRawParam(final String rawValue) {
    return new LocalizableMessageParam(null, null, null, null, rawValue);
  }

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public LocalizableMessage[] getLocalizableMessageArray() {
    return _localizableMessageArray;
  }

  public void setLocalizableMessageArray() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public LocalizableMessage getLocalizableMessage() {
    return _localizableMessage;
  }

  public void setLocalizableMessage() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public Double getDouble() {
    return _double;
  }

  public void setDouble() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public String getDate() {
    return _date;
  }

  public void setDate() {}

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public String getRawValue() {
    return _rawValue;
  }

  public void setRawValue() {}

  /**
   * Method is not serialized upon return from JSON API
   * 
   * @return the localized message
   */
  @JsonIgnore
  public String getLocalizedParam() {

    // Stays "" when no value is set; it also seeds the builder for the array case.
    String ret = "";

    if (null != _rawValue) {
      ret = _rawValue;
    } else if (null != _date) {
      // The parsed instant is formatted with the stored date and time styles, which are DEFAULT
      // unless the styled factory was used.
      Calendar cal = Calendar.getInstance();
      cal.setTime(ISO8601Utils.parse(_date));

      ret = LocalizationUtil.formatDateTime(cal.getTime(), _dateFormatDate, _dateFormatTime);
    } else if (null != _double) {
      // Passes the four digit limits, which default to 10, 0, 5 and 0 unless the five-argument
      // factory set them.
      ret =
          LocalizationUtil.formatNumberWithSpecifiedDigits(_double.doubleValue(), _doubleMaxIntDigits,
                                                           _doubleMinIntDigits,
                                                           _doubleMaxFractionDigits,
                                                           _doubleMinFractionDigits);
    } else if (null != _localizableMessage) {
      // Recurses: the nested message resolves its own parameters before formatting itself.
      ret = _localizableMessage.getLocalizedMessage();
    } else if (null != _localizableMessageArray) {
      StringBuilder sb = new StringBuilder(ret);
      // Messages are joined with no separator, so two messages that resolve to "A" and "B" give
      // "AB", and an empty array gives "".
      for (LocalizableMessage localizable : _localizableMessageArray) {
        sb.append(localizable.getLocalizedMessage());
      }
      ret = sb.toString();
    }

    return ret;
  }


  @Override
  public SelfDocumenting getSampleObject(final String sampleType, final Integer intention) {
    SelfDocumenting retval;

    // The "full" sample wraps a plugin-based message with vendor "bb", handle "rest" and no
    // parameters; every other type yields null.
    if ("full".equals(sampleType)) {
      retval =
          LocalizableMessageParam.getLocalizableMessageParam(new LocalizableMessage("bb",
                                                                                    "rest",
                                                                                    "some.nonparameterized.language.key",
                                                                                    null));
    } else {
      retval = null;
    }

    return retval;
  }

  /**
   * These five fields hold the parameter's possible values; the factories set exactly one of them.
   */
  private LocalizableMessage[] _localizableMessageArray;
  private LocalizableMessage _localizableMessage;
  private Double _double;
  private String _date;
  private String _rawValue;

  /**
   * Read only by the field initializers below, so the defaults are 10 and 0 integer digits and 5
   * and 0 fraction digits.
   */
  private static int DOUBLE_MAX_DIGITS_DEFAULT = 10;
  private static int DOUBLE_MIN_DIGITS_DEFAULT = 0;
  private static int DOUBLE_MAX_FRACTION_DIGITS_DEFAULT = 5;
  private static int DOUBLE_MIN_FRACTION_DIGITS_DEFAULT = 0;

  private BbLocale.Date _dateFormatDate = BbLocale.Date.DEFAULT;
  private BbLocale.Time _dateFormatTime = BbLocale.Time.DEFAULT;
  private int _doubleMaxIntDigits = DOUBLE_MAX_DIGITS_DEFAULT;
  private int _doubleMinIntDigits = DOUBLE_MIN_DIGITS_DEFAULT;
  private int _doubleMaxFractionDigits = DOUBLE_MAX_FRACTION_DIGITS_DEFAULT;
  private int _doubleMinFractionDigits = DOUBLE_MIN_FRACTION_DIGITS_DEFAULT;
}
