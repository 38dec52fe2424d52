/*
 * Builds the static mapping between PortfolioStyle objects and the prtfl_style table. It covers
 * keys to the layout, the background attachment and button styles, header and footer heights and
 * texts, font and colour settings, editable, hidden and default flags, and creation and
 * modification dates. The same MAP drives the loader's join query, where it is aliased s, as well
 * as the persister's writes and delete-by-id queries. A change here therefore alters both how
 * styles are read and how they are written.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextClobMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;

public class PortfolioStyleDbMap
{

  /**
   * Ready once class initialization finishes, and final, so nothing can rebuild it later.
   */
  public static final DbObjectMap MAP;


  static
  {
    MAP = new ReflectionObjectMap(PortfolioStyle.class, "prtfl_style");
    // Column names are written inline here, not through a column enum as in the pass and role
    // maps. pk1 is the only mapping with OUTPUT, NONE and a true last flag, and every other
    // explicit mapping uses INPUT for both uses.
    MAP.addMapping(new IdMapping("id", PortfolioStyle.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // Each Id mapping passes the data type of the record its key points at: a layout, an
    // attachment or a button style.
    MAP.addMapping(new IdMapping("portfolioLayoutId", PortfolioLayout.DATA_TYPE,
        "prtfl_layout_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // Holds the attachment key that the loader's outer join matches. The persister sets it after
    // saving a new image and resets it to unset when the image is removed.
    MAP.addMapping(new IdMapping("backgroundImageId", Attachment.DATA_TYPE,
        "background_image_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("buttonStylesId", ButtonStyle.DATA_TYPE, "buttonstyles_pk1",
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    // Heights are stored as integers, while every font, size and colour value below is a plain
    // string column with no numeric type.
    MAP.addMapping(new IntegerMapping("headerHeight", "header_height", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("footerHeight", "footer_height", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // Each formatted text uses two columns, the text in header or footer and its text type in
    // header_type or footer_type. Copying a style rewrites folder paths inside the text and keeps
    // the type.
    MAP.addMapping(new FormattedTextClobMapping("header", "header", "header_type", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false, true));
    MAP.addMapping(new FormattedTextClobMapping("footer", "footer", "footer_type", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false, true));
    
    MAP.addMapping(new StringMapping("font", "font", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("fontColor", "font_color", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("fontSize", "font_size", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("pageFont", "page_font", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("pageFontColor", "page_font_color", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("pageFontSize", "page_font_size", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("secFont", "sec_font", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("secFontColor", "sec_font_color", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("secFontSize", "sec_font_size", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("navFont", "nav_font", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("navFontColor", "nav_font_color", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("navFontSize", "nav_font_size", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("backgroundColor", "background_color", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("navBackgroundColor", "nav_background_color", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("navigationStyle", "navigation_style", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    
    // Each boolean property is stored in a column ending in _ind, and backgroundEditable is the
    // one whose column shortens its prefix, to bg_editable_ind.
    MAP.addMapping(new BooleanMapping("headerAvailable", "header_available_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("footerAvailable", "footer_available_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("pageTitleHidden", "page_title_hidden_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("secTitleHidden", "sec_title_hidden_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("headerEditable", "header_editable_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("footerEditable", "footer_editable_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("fontEditable", "font_editable_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("pageFontEditable", "page_font_editable_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("secFontEditable", "sec_font_editable_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("navFontEditable", "nav_font_editable_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("pageFontDefault", "page_font_default_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("secFontDefault", "sec_font_default_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("navFontDefault", "nav_font_default_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("backgroundEditable", "bg_editable_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("layoutEditable", "layout_editable_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));

    // No names are passed here, so the property and column names for the two dates come from these
    // mapping classes themselves.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }
}
