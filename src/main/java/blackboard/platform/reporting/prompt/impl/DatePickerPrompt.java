/*
 * Renders a date input by running the date picker JSP with the chosen date and field name as
 * request attributes, then copying its captured output into the page. The date shown comes from
 * the helper's default string when it parses as yyyy-MM-dd, and otherwise from the Calendar given
 * to the constructor, which may be null. Dates are held as GregorianCalendar objects.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.platform.servlet.processing.JspCapture;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class DatePickerPrompt extends AbstractPrompt
{
  private Calendar _value;

  public DatePickerPrompt(ParameterInfo parameterInfo, Date value)
  {
    this(parameterInfo, dateToCalendar(value));
  }

  public DatePickerPrompt(ParameterInfo parameterInfo, Calendar value)
  {
    super(parameterInfo);
    this._value = value;
  }

  public void render(PageContext context, RenderHelper helper)
    throws IOException
  {
    try
    {
      HttpServletRequest request = (HttpServletRequest)context.getRequest();
      HttpServletResponse response = (HttpServletResponse)context.getResponse();

      // The field name is passed under two attribute names, the second with
      // addRequestStringAttribute's escape flag set.
      JspCapture jspCapture = new JspCapture(request, response);
      jspCapture.addRequestAttribute("startDate", getCalendarValue(helper));
      jspCapture.addRequestStringAttribute("startDateFieldName", 
        helper.getFieldName());
      jspCapture.addRequestStringAttribute("startDateFieldNameEscaped", 
        helper.getFieldName(), true);

      String jspOutput = jspCapture.capture("/webapis/reporting/prompt/date_picker.jsp");
      context.getOut().println(jspOutput);
    }
    catch (ServletException e)
    {
      // A ServletException from the JSP capture is rethrown unchecked, since render only declares
      // IOException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null for empty input; otherwise parses with pattern yyyy-MM-dd and throws
   * ParseException when the text does not start with a date in that form.
   */
  public static final Calendar stringToCalendar(String strDate)
    throws ParseException
  {
    if (StringUtil.isEmpty(strDate)) {
      return null;
    }
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date date = formatter.parse(String.valueOf(strDate));
    return dateToCalendar(date);
  }

  private Calendar getCalendarValue(RenderHelper helper) 
  {
    Calendar calendar = getOverridenValue(helper);
    if (calendar == null)
    {
      calendar = getDefaultValue();
    }
    return calendar;
  }

  /**
   * Returns null for an empty default, which sends getCalendarValue to the constructor value. An
   * unparseable default returns the constructor value directly, so both cases end in the same
   * fallback.
   */
  private Calendar getOverridenValue(RenderHelper helper) {
    String userSpecifiedValue = helper.getDefaultValue();
    if (StringUtil.isEmpty(userSpecifiedValue)) {
      return null;
    }
    try {
      return stringToCalendar(userSpecifiedValue);
    }
    catch (ParseException e) {
    }
    return getDefaultValue();
  }

  private Calendar getDefaultValue() {
    return this._value;
  }

  /**
   * Null-safe; wraps the date in a GregorianCalendar using the default time zone and locale.
   */
  private static final Calendar dateToCalendar(Date date) {
    if (date == null) {
      return null;
    }
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar;
  }
}
