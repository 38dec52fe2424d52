/*
 * Stand-in for outside code that cannot be had here: the report server's request property keys.
 * The values are this stand-in's own; the server that reads them is not here.
 */
package jet.cs.util;

public class APIConst {
    public static final String TAG_PARAM_PREFIX = "param.";
    public static final String TAG_RESULT_TYPE = "resultType";
    public static final String TAG_REPORT_COUNTRY = "reportCountry";
    public static final String TAG_REPORT_LANGUAGE = "reportLanguage";
    public static final String TAG_REPORT_ENCODING = "reportEncoding";
}
