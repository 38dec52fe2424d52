package blackboard.platform.batch;

import blackboard.persist.DataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * How a batch file is to be read and applied: the target data type, the operation, the file
 * format (encoding, delimiter, quote character, date and time patterns) and the reporting wanted.
 */
public class BatchOptions
{
  /**
   * What to do with each line. Any operation other than the three inserting/updating ones removes
   * the matching object.
   */
  public enum Operation
  {
    InsertOnly, UpdateOnly, InsertOrUpdate, Remove
  }

  private DataType _dataType;

  private Operation _operation = Operation.InsertOnly;

  private Object _extraInfo;

  private String _encoding = "UTF-8";

  private boolean _autoDetectEncoding = true;

  private char _delimiter = ',';

  private char _quoteChar = '"';

  private boolean _ignoreBlanks = false;

  private boolean _trimValues = true;

  private boolean _previewOnly = false;

  protected boolean _detailedSuccess = false;

  protected String _dateFormatString = "MM/dd/yyyy";

  protected String _timeFormatString = "HH:mm";

  public BatchOptions(DataType dataType, Operation operation)
  {
    _dataType = dataType;
    _operation = operation;
  }

  public DataType getDataType()
  {
    return _dataType;
  }

  public Operation getOperation()
  {
    return _operation;
  }

  public Object getExtraInfo()
  {
    return _extraInfo;
  }

  public void setExtraInfo(Object extraInfo)
  {
    _extraInfo = extraInfo;
  }

  public String getEncoding()
  {
    return _encoding;
  }

  public void setEncoding(String encoding)
  {
    _encoding = encoding;
  }

  public boolean getAutoDetectEncoding()
  {
    return _autoDetectEncoding;
  }

  public void setAutoDetectEncoding(boolean autoDetectEncoding)
  {
    _autoDetectEncoding = autoDetectEncoding;
  }

  public char getDelimiter()
  {
    return _delimiter;
  }

  public void setDelimiter(char delimiter)
  {
    _delimiter = delimiter;
  }

  public char getQuoteChar()
  {
    return _quoteChar;
  }

  public void setQuoteChar(char quoteChar)
  {
    _quoteChar = quoteChar;
  }

  public boolean getIgnoreBlanks()
  {
    return _ignoreBlanks;
  }

  public void setIgnoreBlanks(boolean ignoreBlanks)
  {
    _ignoreBlanks = ignoreBlanks;
  }

  public boolean isTrimValues()
  {
    return _trimValues;
  }

  public void setTrimValues(boolean trimValues)
  {
    _trimValues = trimValues;
  }

  public boolean isPreviewOnly()
  {
    return _previewOnly;
  }

  public void setPreviewOnly(boolean previewOnly)
  {
    _previewOnly = previewOnly;
  }

  public boolean is_detailedSuccess()
  {
    return _detailedSuccess;
  }

  public void set_detailedSuccess(boolean detailedSuccess)
  {
    _detailedSuccess = detailedSuccess;
  }

  public void setDateFormatString(String dateFormatString)
  {
    _dateFormatString = dateFormatString;
  }

  public void setTimeFormatString(String timeFormatString)
  {
    _timeFormatString = timeFormatString;
  }

  public DateFormat getDateFormat()
  {
    return new SimpleDateFormat(_dateFormatString);
  }

  public DateFormat getTimeFormat()
  {
    return new SimpleDateFormat(_timeFormatString);
  }

  /**
   * A date and time cell holds the date pattern followed by the time pattern.
   */
  public DateFormat getDateTimeFormat()
  {
    return new SimpleDateFormat(_dateFormatString + " " + _timeFormatString);
  }
}
