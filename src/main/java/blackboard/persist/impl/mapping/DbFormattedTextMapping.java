/*
 * Maps a FormattedText field, which is a text string plus a format type, to and from database
 * columns in one of two layouts chosen at construction. In the new-style layout the type is a
 * one-letter code held in its own column. In the old-style layout the type is split into a break
 * indicator column and a preformat indicator column. getColumns, unmarshall and marshall all
 * branch on the same _bNewStyle flag, so the column list and the statement positions stay in one
 * order: the text first, then either the type or the break and preformat indicators. The static
 * helpers translate between FormattedText.Type and each stored form.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.FormattedText;
import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is an implementation of DbMapping for the FormattedText
 * object type. It can handle two different ways of storing the
 * FormattedText type. One is using a single character column
 * for the text type, and the other is using two indicator
 * columns, one for break_ind and one for preformat_ind.
 */
public class DbFormattedTextMapping
  extends AbstractDbMapping
{
  /**
   * Construct using single character enumeration
   *
   * @param strName       Name to use for this field
   *
   * @param strTextColumnName   Database column name to
   *                     use for storage and retrieval of
   *                     formatted text string value
   *
   * @param strTypeColumnName   Database column name to
   *                     use for storage and retrieval
   *                     of formatted text type value
   */
  public
  DbFormattedTextMapping(String      strName,
                         String      strTextColumnName,
                         String      strTypeColumnName,
                         Use         eInsertUse,
                         Use         eUpdateUse,
                         boolean     bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strTextColumnName  = strTextColumnName;
    _strTypeColumnName  = strTypeColumnName;

    // New-style layout: the type has one code column, and the break and preformat column names
    // stay null because this path never reads them.
    _bNewStyle          = true;
  }

  /**
   * Same new-style layout as the constructor above, except that bIsMultiByte decides whether
   * marshall binds the text through DbUtil.setNString instead of setString.
   */
  public
  DbFormattedTextMapping(String      strName,
                         String      strTextColumnName,
                         String      strTypeColumnName,
                         Use         eInsertUse,
                         Use         eUpdateUse,
                         boolean     bPrimaryKey,
                         boolean     bIsMultiByte)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strTextColumnName  = strTextColumnName;
    _strTypeColumnName  = strTypeColumnName;

    _bNewStyle          = true;
    _bForceMultiByte    = bIsMultiByte;
  }

  /**
   * Old-style layout: the type is stored in two indicator columns, break then preformat, and
   * _strTypeColumnName stays null.
   */
  public
  DbFormattedTextMapping(String      strName,
                         String      strTextColumnName,
                         String      strBreakIndColumnName,
                         String      strPreformatIndColumnName,
                         Use         eInsertUse,
                         Use         eUpdateUse,
                         boolean     bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strTextColumnName  = strTextColumnName;
    _strBreakIndColumnName = strBreakIndColumnName;
    _strPreformatIndColumnName = strPreformatIndColumnName;

    _bNewStyle          = false;
  }

  /**
   * Old-style layout with the same multibyte text binding option as the second new-style
   * constructor.
   */
  public
  DbFormattedTextMapping(String      strName,
                         String      strTextColumnName,
                         String      strBreakIndColumnName,
                         String      strPreformatIndColumnName,
                         Use         eInsertUse,
                         Use         eUpdateUse,
                         boolean     bPrimaryKey,
                         boolean     bIsMultiByte)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strTextColumnName  = strTextColumnName;
    _strBreakIndColumnName = strBreakIndColumnName;
    _strPreformatIndColumnName = strPreformatIndColumnName;

    _bNewStyle          = false;
    _bForceMultiByte    = bIsMultiByte;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#getColumns()
   */
  @Override
  public String[]
  getColumns()
  {
    // In each array the text column comes first, matching the parameter order that marshall binds
    // from nStartPos and the order in which unmarshall reads.
    String[] aColumns1 = { _strTextColumnName, _strTypeColumnName };
    String[] aColumns2 = { _strTextColumnName,
                           _strBreakIndColumnName,
                           _strPreformatIndColumnName };

    if(_bNewStyle)
      return aColumns1;
    else
      return aColumns2;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
   */
  @Override
  public Object
  unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException
  {
    // If any DbUtil read below throws ConstraintViolationException, the catch turns the whole
    // field into null instead of building a partial FormattedText.
    try
    {
      if(_bNewStyle)
      {
        String strText =
          DbUtil.getString(rst, buildColumnName(strTableAlias,_strTextColumnName));

        String strType =
          DbUtil.getString(rst, buildColumnName(strTableAlias,_strTypeColumnName));

        // getString throws ConstraintViolationException for a NULL text or type column, so a field
        // saved as null never reaches stringToType and loads as null below.
        return  new FormattedText(strText, stringToType(strType));
      }
      else
      {
        String strText =
          DbUtil.getString(rst, buildColumnName(strTableAlias,_strTextColumnName));

        boolean      bIsBreak =
          DbUtil.getBoolean(rst, buildColumnName(strTableAlias,_strBreakIndColumnName));

        boolean      bIsPreformat =
          DbUtil.getBoolean(rst, buildColumnName(strTableAlias,_strPreformatIndColumnName));

        // The two indicators decide the type through msgflagsToType: for example, break true with
        // preformat false gives SMART_TEXT, and both false give HTML.
        return  new FormattedText(strText, msgflagsToType(bIsBreak, bIsPreformat));
      }
    }
    catch(ConstraintViolationException cve)
    {
      return null;
    }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
   */
  @Override
  public Object
  unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    // TODO - Implement method
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.PreparedStatement, int, java.lang.Object)
   */
  @Override
  public int
  marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException
  {
    // Returns how many positions were filled so the caller can place the next mapping: 2 in this
    // branch and 3 in the old-style branch.
    if(_bNewStyle)
    {
      if(obj != null)
      {
        // The Oracle flag from the container's database is passed to setNString, so the container
        // must be a DatabaseContainer whenever _bForceMultiByte is set, or the cast throws
        // ClassCastException.
        if(_bForceMultiByte)
          DbUtil.setNString(stmt, nStartPos, ((FormattedText)obj).getText(),
                  ((DatabaseContainer)container).getBbDatabase().isOracle());
        else
          DbUtil.setString(stmt,  nStartPos, ((FormattedText)obj).getText());

        // typeToString throws RuntimeException for any type other than HTML, PLAIN_TEXT or
        // SMART_TEXT, so a DEFAULT-typed value cannot be written in this layout.
        DbUtil.setString(stmt,  nStartPos + 1, typeToString(((FormattedText)obj).getType()));
      }
      else
      {
        // A null field still fills both positions with SQL NULL, which keeps the count at 2 so the
        // positions of later parameters do not shift.
        DbUtil.setString(stmt,  nStartPos, null);
        DbUtil.setString(stmt,  nStartPos + 1, null);
      }
        return 2;
    }
    else
    {
      if (obj != null)
      {
        if(_bForceMultiByte)
          DbUtil.setNString(stmt,  nStartPos, ((FormattedText)obj).getText(),
                  ((DatabaseContainer)container).getBbDatabase().isOracle());
        else
          DbUtil.setString(stmt,  nStartPos, ((FormattedText)obj).getText());

        // PLAIN_TEXT sets both indicators, SMART_TEXT sets only break, and HTML and DEFAULT set
        // neither, so a DEFAULT value written here reads back as HTML through msgflagsToType.
        DbUtil.setString(stmt,  nStartPos + 1,
          DbUtil.booleanToYN(typeToBreakInd(((FormattedText)obj).getType())));

        DbUtil.setString(stmt,  nStartPos + 2,
          DbUtil.booleanToYN(typeToPreformatInd(((FormattedText)obj).getType())));
      }
      else
      {
        // All three positions are filled with NULL so the returned count of 3 stays correct.
        DbUtil.setString(stmt,  nStartPos, null);
        DbUtil.setString(stmt,  nStartPos + 1, null);
        DbUtil.setString(stmt,  nStartPos + 2, null);
      }

        return 3;
      }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#registerOutParameter(java.sql.CallableStatement, int)
   */
  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    // TODO - Implement method
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }


  /*
   * Static utilities
   */
  /**
   * Convert a String representation of type into a FormattedText.Type enum.
   */
  public static final FormattedText.Type
  stringToType(String str)
  {
    // The comparison ignores case, so "h" and "H" both give HTML, and any unknown code gives
    // DEFAULT. A null str would throw NullPointerException.
    if(str.equalsIgnoreCase(HTML))
      return FormattedText.Type.HTML;
    else if(str.equalsIgnoreCase(PLAIN_TEXT))
      return FormattedText.Type.PLAIN_TEXT;
    else if(str.equalsIgnoreCase(SMART_TEXT))
      return FormattedText.Type.SMART_TEXT;
    else
      return FormattedText.Type.DEFAULT;
  }


  /**
   * Convert a FormattedText.Type enum into its String representation.
   */
  public static final String
  typeToString(FormattedText.Type type)
  {
    // Inverse of stringToType for the three named types, so stringToType(typeToString(t)) returns
    // t for each of them; DEFAULT has no code.
    if(type == FormattedText.Type.HTML)
      return HTML;
    else if(type == FormattedText.Type.PLAIN_TEXT)
      return PLAIN_TEXT;
    else if(type == FormattedText.Type.SMART_TEXT)
      return SMART_TEXT;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }


  /**
   * Convert two boolean values into a FormattedText.Type enum.
   */
  public static final FormattedText.Type
  flagsToType(boolean bIsHtml, boolean bIsNewLineLiteral)
  {
    // The HTML flag together with the literal-newline flag gives SMART_TEXT, HTML alone gives
    // HTML, newlines alone give PLAIN_TEXT, and neither gives DEFAULT.
    if(bIsHtml && bIsNewLineLiteral)
      return FormattedText.Type.SMART_TEXT;
    else if (bIsHtml && !bIsNewLineLiteral)
      return FormattedText.Type.HTML;
    else if (!bIsHtml && bIsNewLineLiteral)
      return FormattedText.Type.PLAIN_TEXT;
    else
      return FormattedText.Type.DEFAULT;
  }


  /**
   * True exactly for the types that flagsToType produces when bIsHtml is set. DEFAULT gives false
   * here and in typeToLineBreakInd, and flagsToType turns that pair back into DEFAULT.
   */
  public static final boolean
  typeToHtmlInd(FormattedText.Type type)
  {
    if(type == FormattedText.Type.SMART_TEXT ||
       type == FormattedText.Type.HTML)
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * True exactly for the types that flagsToType produces when bIsNewLineLiteral is set.
   */
  public static final boolean
  typeToLineBreakInd(FormattedText.Type type)
  {
    if(type == FormattedText.Type.PLAIN_TEXT ||
       type == FormattedText.Type.SMART_TEXT)
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * Convert the break and preformat indicators into a FormattedText.Type enum.
   */
  public static final FormattedText.Type
  msgflagsToType(boolean bIsBreak, boolean bIsPreformat)
  {
    // Preformat without break has no type of its own and falls to DEFAULT; typeToBreakInd and
    // typeToPreformatInd never produce that combination.
    if(bIsBreak && !bIsPreformat)
      return FormattedText.Type.SMART_TEXT;
    else if (!bIsBreak && !bIsPreformat)
      return FormattedText.Type.HTML;
    else if (bIsBreak && bIsPreformat)
      return FormattedText.Type.PLAIN_TEXT;
    else
      return FormattedText.Type.DEFAULT;
  }


  /**
   * True for the two types that msgflagsToType builds from a set break indicator.
   */
  public static final boolean
  typeToBreakInd(FormattedText.Type type)
  {
    if(type == FormattedText.Type.SMART_TEXT ||
       type == FormattedText.Type.PLAIN_TEXT)
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * PLAIN_TEXT is the only type that msgflagsToType builds from a set preformat indicator.
   */
  public static final boolean
  typeToPreformatInd(FormattedText.Type type)
  {
    if(type == FormattedText.Type.PLAIN_TEXT)
      return true;
    else
      return false;
  }


  /**
   * Only the column names for the active layout are assigned; the others keep these null defaults.
   */
  protected String _strTextColumnName      = null;
  protected String _strTypeColumnName      = null;
  protected String _strBreakIndColumnName  = null;
  protected String _strPreformatIndColumnName = null;
  /**
   * Chooses the layout used by getColumns, marshall and unmarshall; each constructor sets it
   * explicitly.
   */
  protected boolean _bNewStyle             = true;
  /**
   * Set only by the two constructors that take bIsMultiByte; otherwise the text is bound with
   * setString.
   */
  protected boolean _bForceMultiByte        = false;

  /**
   * One-letter codes stored in the type column, which stringToType compares without regard to
   * case.
   */
  private final static String HTML = "H";
  private final static String PLAIN_TEXT = "P";
  private final static String SMART_TEXT = "S";
}
