package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;

/**
 * A grading schema symbol with a lower bound, an upper bound and an absolute translation. Each is
 * held as a nullable Double so an unset value can be detected.
 */
public class BaseGradingSchemaSymbol extends AbstractIdentifiable
{
  @Column(value = "symbol", multiByte = true)
  private String _symbol;

  @Column(value = "lower_bound")
  private Double _lowerBound;

  @Column(value = "upper_bound")
  private Double _upperBound;

  @Column(value = "absolute_translation")
  private Double _absoluteTranslation;

  public BaseGradingSchemaSymbol()
  {
  }

  /**
   * Get value of the absolute translation for this grading scheme symbol
   * @return the absolute translation
   */
  public double getAbsoluteTranslation()
  {
    // An unset value throws IllegalAccessError instead of reading as zero, so the translation must
    // be set before it is read.
    if (_absoluteTranslation == null)
    {
      throw new IllegalAccessError();
    }

    return _absoluteTranslation;
  }

  /**
   * Get locale dependent value of the absolute translation for this grading scheme symbol
   * @return the locale dependent absolute translation
   */
  public String getDisplayAbsoluteTranslation()
  {
    if (_absoluteTranslation == null)
    {
      throw new IllegalAccessError();
    }
    // Formats with the current user's locale, the same one the display setters parse with, so
    // display and entry use the same number format.
    final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    
    return locale.formatNumber(_absoluteTranslation);
  }

  /**
   * Set the absolute translation of the grading schema symbol.
   * @param translation The absolute translation of this grading schema symbol.
   */
  public void setAbsoluteTranslation(double translation)
  {
    _absoluteTranslation = translation;
  }

  /**
   * Set the locale dependent absolute translation of the grading schema symbol.
   * @param translation The absolute translation of this grading schema symbol.
   */
  public void setDisplayAbsoluteTranslation(String translation)
  {
    final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    _absoluteTranslation = locale.parseNumber(translation);
  }

  /**
   * Get value of the lower bound for this grading scheme symbol
   * @return the lower bound
   */
  public double getLowerBound()
  {
    // Same rule as the translation: an unset lower bound throws rather than reading as zero.
    if (_lowerBound == null)
    {
      throw new IllegalAccessError();
    }

    return _lowerBound;
  }

  /**
   * Get locale dependent value of the lower bound for this grading scheme symbol
   * @return the locale dependent lower bound
   */
  public String getDisplayLowerBound()
  {
    if (_lowerBound == null)
    {
      throw new IllegalAccessError();
    }
    final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    
    return locale.formatNumber(_lowerBound);
  }

  /**
   * Set the lower bound of the grading schema symbol.
   * @param bound The lower bound of this grading schema symbol.
   */
  public void setLowerBound(double bound)
  {
    _lowerBound = bound;
  }

  /**
   * Set the locale dependent lower bound of the grading schema symbol.
   * @param bound The lower bound of this grading schema symbol.
   */
  public void setDisplayLowerBound(String bound)
  {
    final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    // Input must use the current user's locale number format.
    _lowerBound = locale.parseNumber(bound);
  }

  /**
   * Get value of the symbol
   * @return the symbol
   */
  @Length(max=32, message="grading.schema.validation.symbol.length")
  public String getSymbol()
  {
    return _symbol;
  }

  /**
   * Set the symbol.
   * @param _symbol The symbol to set.
   */
  public void setSymbol(String _symbol)
  {
    this._symbol = _symbol;

  }

  /**
   * Get value of the upper bound for this grading scheme symbol
   * @return the upper bound
   */
  public double getUpperBound()
  {
    // An unset upper bound also throws IllegalAccessError rather than reading as zero.
    if (_upperBound == null)
    {
      throw new IllegalAccessError();
    }

    return _upperBound;
  }

  /**
   * Set the upper bound of the grading schema symbol.
   * @param bound The upper bound of this grading schema symbol.
   */
  public void setUpperBound(double bound)
  {
    _upperBound = bound;
  }

  /**
   * Set the locale dependent upper bound of the grading schema symbol.
   * @param bound The locale dependent upper bound of the grading schema symbol.
   */
  public void setDisplayUpperBound(String bound)
  {
    final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    _upperBound = locale.parseNumber(bound);
  }

  /**
   * Get locale dependent value of the upper bound for this grading scheme symbol
   * @return the upper bound
   */
  public String getDisplayUpperBound()
  {
    if (_upperBound == null)
    {
      throw new IllegalAccessError();
    }
    final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    
    return locale.formatNumber(_upperBound);
  }

  public String getExternalId()
  {
    return getId().toExternalString();
  }
}
