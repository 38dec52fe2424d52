/*
 * Provides fixed category constants that wrap a CategoryType and use the type's toString as the
 * localizable name. The private constructor means only the two constants declared here are ever
 * created.
 */
package blackboard.data.course.convert.impl;

import blackboard.data.course.convert.UltraConversionCategory;

/**
 * The categories of the conversion report messages.
 */
public class BaseUltraConversionCategory implements UltraConversionCategory
{
  public static final UltraConversionCategory CONTENT = new BaseUltraConversionCategory(CategoryType.Content);
  public static final UltraConversionCategory CONTENT_SETTINGS = new BaseUltraConversionCategory(CategoryType.ContentSettings);

  private final CategoryType _type;

  private BaseUltraConversionCategory(CategoryType type)
  {
    _type = type;
  }

  @Override
  public CategoryType getType()
  {
    return _type;
  }

  @Override
  public String getLocalizableName()
  {
    return _type.toString();
  }
}
