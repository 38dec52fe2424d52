/*
 * A persisted grading schema row from gradebook_translator, with its title, scale type and three
 * indicator flags, together with the Type enum that converts between numeric scores and what users
 * see or type. Each Type gives getSchemaValue to format a score for display and getScore to parse
 * typed input back into points. Every type except COMPLETE answers the three-argument
 * getSchemaValue by passing the current locale from LocaleManagerFactory to the four-argument
 * form. Of the types, only TABULAR reads the symbol list passed in.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.PrimaryKey;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

import java.util.List;

@Table(value = "gradebook_translator")
public class BaseGradingSchema extends AbstractIdentifiable
{
  /**
   * The codes match the constants' short names in declaration order.
   */
  @EnumValueMapping(
    values =
    {
      "P", "S", "T", "X", "C"
    }
  )
  /**
   * Enum defining various grading schema types
   */
  public static enum Type
  {
    PERCENT("P", "Percentage.title")
    {
      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        return getSchemaValue(score, pointsPossible, symbols, LocaleManagerFactory.getInstance().getLocale());
      }

      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        // A missing score or zero points possible gives an empty string, which also avoids
        // dividing by zero.
        if (score == null || pointsPossible == 0)
        {
          return "";
        }

        // For example, 45 of 60 points gives 0.75, times 100, which is 75.
        double percent = Rounder.round5(score) / Rounder.round5(pointsPossible) * 100;

        // The result is formatted with two decimals in the given locale's separator, so 75 becomes
        // 75.00% in English.
        return String.format(bbLocale.getLocaleObject(), "%.2f", Rounder.round(percent)) + "%";
      }

      @Override
      public Double getScore(String value, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        if (value == null || pointsPossible == 0)
        {
          return null;
        }

        // For example, "75%" with 60 points possible drops the sign, parses as 75 and returns 75 *
        // 60 / 100 = 45. Text that does not parse returns null.
        value = value.replace("%", "");

        try
        {
          return LocaleManagerFactory.getInstance().getLocale().parseNumber(value) * pointsPossible / 100d;
        }
        catch (NumberFormatException e)
        {
          return null;
        }
      }
    },
    SCORE("S", "Score.title")
    {
      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        return getSchemaValue(score, pointsPossible, symbols, LocaleManagerFactory.getInstance().getLocale());
      }

      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        if (score == null)
        {
          return "";
        }

        // The cheapest rounding that leaves the score unchanged decides the digit arguments:
        // Rounder.round gives 2, round3 gives 3, round4 gives 4, and any other score gets 5.
        if (Rounder.round(score.doubleValue()) == score.doubleValue())
        {
          return LocalizationUtil.formatNumberWithSpecifiedDigits(score, 10, 1, 2, 2);
        }

        if (Rounder.round3(score.doubleValue()) == score.doubleValue())
        {
          return LocalizationUtil.formatNumberWithSpecifiedDigits(score, 10, 1, 3, 3);
        }

        if (Rounder.round4(score.doubleValue()) == score.doubleValue())
        {
          return LocalizationUtil.formatNumberWithSpecifiedDigits(score, 10, 1, 4, 4);
        }

        return LocalizationUtil.formatNumberWithSpecifiedDigits(score, 10, 1, 5, 5);
      }

      @Override
      public Double getScore(String value, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        try
        {
          // The typed value is taken as points directly, with no pointsPossible check, and null
          // comes back when it doesn't parse.
          return LocaleManagerFactory.getInstance().getLocale().parseNumber(value);
        }
        catch (NumberFormatException e)
        {
          return null;
        }
      }
    },
    TABULAR("T", "Letter.title")
    {
      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        return getSchemaValue(score, pointsPossible, symbols, LocaleManagerFactory.getInstance().getLocale());
      }

      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        if (score == null || pointsPossible == 0)
        {
          return "";
        }

        // This is the fallback: if no symbol range holds the percentage, the raw score with two
        // decimals is returned, not a letter.
        String value = String.format(bbLocale.getLocaleObject(), "%.2f", score);
        double percentValue = Rounder.round5(score) / Rounder.round5(pointsPossible) * 100.0d;

        percentValue = Rounder.round(percentValue);

        // A percentage strictly inside a symbol's range returns at once. One equal to an upper
        // bound is remembered and the scan goes on, so a later symbol whose lower bound equals it
        // wins. For example, with B 80 to 90 listed before A 90 to 100, a 90 gives A, while 100
        // gives A because no later match exists.
        for (GradingSchemaSymbol symbol : symbols)
        {
          if (percentValue >= symbol.getLowerBound() && percentValue <= symbol.getUpperBound())
          {
            if (percentValue < symbol.getUpperBound())
            {
              return symbol.getSymbol();
            }
            else
            {
              value = symbol.getSymbol();
            }
          }
        }

        return value;
      }

      @Override
      public Double getScore(String value, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        if (value == null || pointsPossible == 0)
        {
          return null;
        }

        try
        {
          // Numeric input is tried first, so a symbol that parses as a number is never looked up.
          return LocaleManagerFactory.getInstance().getLocale().parseNumber(value);
        }
        catch (NumberFormatException e)
        {
          for (GradingSchemaSymbol symbol : symbols)
          {
            // The match is exact and case-sensitive. For example, a symbol with translation 95 on
            // a 40-point item returns 95 * 40 / 100 = 38.
            if (symbol.getSymbol().equals(value))
            {
              return (symbol.getAbsoluteTranslation() * pointsPossible / 100d);
            }
          }
        }
        // Reached when the number parse fails and no symbol matches.
        return null;
      }
    },
    TEXT("X", "Text.title")
    {
      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        return getSchemaValue(score, pointsPossible, symbols, LocaleManagerFactory.getInstance().getLocale());
      }

      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        if (score == null)
        {
          return "";
        }

        // Text schemas still show the numeric score with two decimals in the locale.
        return String.format(bbLocale.getLocaleObject(), "%.2f", score);
      }

      @Override
      public Double getScore(String value, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        try
        {
          return LocaleManagerFactory.getInstance().getLocale().parseNumber(value);
        }
        catch (NumberFormatException e)
        {
          // Unlike SCORE, text that does not parse counts as 0.0 rather than null.
          return 0.0d;
        }
      }
    },
    COMPLETE("C", "Complete/Incomplete.title")
    {
      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        // The bundle manager is needed for the localized label. A lookup failure becomes
        // IllegalStateException without its cause.
        BundleManager bundleMgr = null;
        try
        {
          bundleMgr = BundleManagerFactory.getInstance();
        }
        catch(Exception e)
        {
          throw new IllegalStateException("Error looking up BundleManager Service");
        }

        BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");

        // Any recorded score, even 0, shows as complete; only a null score shows empty.
        return (score != null) ? bundle.getString("gradebook.complete") : "";
      }

      @Override
      public String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        // The locale argument is ignored. The label comes from the gradebook2 bundle in the
        // three-argument form.
        return getSchemaValue(score, pointsPossible, symbols);
      }

      @Override
      public Double getScore(String value, double pointsPossible, List<GradingSchemaSymbol> symbols)
      {
        // Always throws, so callers must not ask a complete/incomplete schema to turn typed input
        // into points.
        throw new UnsupportedOperationException("Complete value cannot be mapped to a score");
      }
    };

    // DEFAULT value is 'Score'
    public static final Type DEFAULT = SCORE;

    private final String _shortName;
    private final String _title;

    Type(String shortName, String title)
    {
      _shortName = shortName;
      _title = title;
    }

    public String getShortName()
    {
      return _shortName;
    }

    public String getTitle()
    {
      return _title;
    }

    // Exact, case-sensitive match; an unknown code or null returns null.
    public static Type fromShortName(String shortName)
    {
      for (Type type : Type.values())
      {
        if (type.getShortName().equals(shortName))
        {
          return type;
        }
      }

      return null;
    }

    // Compares against the stored bundle keys such as "Percentage.title", not the localized text.
    public static Type fromTitle(String title)
    {
      for (Type type : Type.values())
      {
        if (type.getTitle().equals(title))
        {
          return type;
        }
      }

      return null;
    }

    /**
     * Get the post display value of the input score.
     * @param score - score
     * @param pointsPossible - points possible for "SCORE" and points/
      *points possible for "PERCENT"
     * @param symbols - symbols of the schema
     * @return The formatted display value according to the schema type and the symbol list.
     */
    public abstract String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols);

    /**
     * Get the post display value of the input score in the specified locale.
     * @param score - score
     * @param pointsPossible - points possible for "SCORE" and points/
      *points possible for "PERCENT"
     * @param symbols - symbols of the schema
     * @param locale - The locale in which to format the score
     * @return The formatted display value according to the schema type and the symbol list.
     */
     public abstract String getSchemaValue(Double score, double pointsPossible, List<GradingSchemaSymbol> symbols, BbLocale locale);

    /**
     * Get the score of the input from post display value
     * @param value - input value
     * @param pointsPossible - points possible for "SCORE" and points/
      *points possible for "PERCENT"
     * @param symbols - symbols of the schema
     * @return The score
     */
    public abstract Double getScore(String value, double pointsPossible, List<GradingSchemaSymbol> symbols);
  }

  /**
   * Primary key column. getExternalId reads the inherited getId instead of this field.
   */
  @Column(value = "pk1")
  @PrimaryKey
  private Id _gradingSchemaPk1Id;

  @Column(value = "title", multiByte = true)
  private String _title;

  @Column(value = "scale_type")
  private Type _scaleType;

  /**
   * New schemas start tabular and numeric but not percentage-based.
   */
  @Column(value = "table_ind")
  private boolean _tabular = true;

  /**
   * Held as Boolean wrappers; the accessors unbox and the setters box the primitive.
   */
  @Column(value = "percentage_ind")
  private Boolean _percentage = false;

  @Column(value = "numeric_ind")
  private Boolean _numeric = true;

  public BaseGradingSchema()
  {
  }

  /**
   * Get value of the grading schema ID
   * @return the ID
   */
  public Id getGradingSchemaId()
  {
    return _gradingSchemaPk1Id;
  }

  /**
   * Set the grading schema Id.
   * @param schemaId The ID to set.
   */
  public void setGradingSchemaId(Id schemaId)
  {
    _gradingSchemaPk1Id = schemaId;
  }

  /**
   * Get value of the scale type
   * @return the scale type
   */
  public Type getScaleType()
  {
    return _scaleType;
  }

  /**
   * Set the scale type.
   * @param type The type to set.
   */
  public void setScaleType(Type type)
  {
    _scaleType = type;
  }

  /**
   * Get value of the grading schema title
   * @return the title
   */
  @Length(max=64, message="grading.schema.validation.title.length")
  @NotNull(message="grading.schema.validation.title.not.null", bundle="gradebook2")
  public String getTitle()
  {
    return _title;
  }

  /**
   * Get the localized grading schema title
   * @return the localized title
   */
  public String getLocalizedTitle()
  {
    BundleManager bundles = BundleManagerFactory.getInstance();
    BbResourceBundle gbx        = bundles.getBundle("gradebook2");

    // The stored title is used as a key in the gradebook2 bundle through getStringWithDefault.
    return gbx.getStringWithDefault(getTitle());
  }
  
  /**
   * Set the grading schema title.
   * @param title The title to set.
   */
  public void setTitle(String title)
  {
    _title = title;
  }

  public String getExternalId()
  {
    // Uses the id from AbstractIdentifiable, not _gradingSchemaPk1Id.
    return getId().toExternalString();
  }

  public boolean isTabular()
  {
    return _tabular;
  }

  public void setTabular(boolean tabular)
  {
    _tabular = tabular;
  }

  public boolean isPercentage()
  {
    return _percentage;
  }

  public void setPercentage(boolean percentage)
  {
    _percentage = percentage;
  }

  public boolean isNumeric()
  {
    return _numeric;
  }

  public void setNumeric(boolean numeric)
  {
    _numeric = numeric;
  }
}
