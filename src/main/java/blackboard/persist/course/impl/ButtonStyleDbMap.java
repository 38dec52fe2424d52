/*
 * Builds, once, the mapping between button style properties and the buttonstyles table that every
 * button style query uses. The XML loader and persister reuse its shape mapping, so shape strings
 * in XML match the stored values.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Database object mapping for the ButtonStyle data bean
 *
 */
public class ButtonStyleDbMap
{
  /** Database object mapping */
  public static DbObjectMap MAP = null;

  /** type enum mapping */
  public static DbBbEnumMapping TYPE_MAPPING = null;

  /** shape enum mapping */
  public static DbBbEnumMapping SHAPE_MAPPING = null;

  /**
   * The three public fields stay null until this block runs, which happens when the class is first
   * used.
   */
  static
  {
    MAP = new DbBbObjectMap(ButtonStyle.class, "buttonstyles");

    MAP.addMapping(new DbIdMapping("id", ButtonStyle.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // Property names here ("Type", "Shape", "Name") are the keys the loader's addWhere calls
    // filter on, so renaming one breaks those lookups.
    TYPE_MAPPING = new DbBbEnumMapping("Type", "bttnstyls_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    TYPE_MAPPING.bind(ButtonStyle.Type.PATTERN, "pattern");
    // The hand-written button style query filters on the literal "solid", so changing this string
    // splits the two.
    TYPE_MAPPING.bind(ButtonStyle.Type.SOLID, "solid");
    TYPE_MAPPING.bind(ButtonStyle.Type.STRIPED, "striped");
    TYPE_MAPPING.setDefault(ButtonStyle.Type.DEFAULT);
    MAP.addMapping(TYPE_MAPPING);

    SHAPE_MAPPING = new DbBbEnumMapping("Shape", "shape", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Likewise "sq" is matched literally in that query.
    SHAPE_MAPPING.bind(ButtonStyle.Shape.RECTANGULAR, "sq");
    SHAPE_MAPPING.bind(ButtonStyle.Shape.ROUNDED_CORNERS, "rc");
    SHAPE_MAPPING.bind(ButtonStyle.Shape.ROUNDED_ENDS, "re");
    SHAPE_MAPPING.setDefault(ButtonStyle.Shape.DEFAULT);
    MAP.addMapping(SHAPE_MAPPING);

    MAP.addMapping(new DbStringMapping("TextColor", "textcolor", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The Name property lives in the style column and appears under the STYLE tag in XML.
    MAP.addMapping(new DbStringMapping("Name", "style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
