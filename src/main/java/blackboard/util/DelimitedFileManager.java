package blackboard.util;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil.BbFileEncoding;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds parsed rows in _list, each row a list of field strings. importFile appends rows to
 * whatever is already there, and exportFile writes every row.
 */
public class DelimitedFileManager
{
  /**
   * Export is always UTF-16LE, whatever encoding the imported file used.
   */
  private final Charset writeCharSet = Charset.forName("UTF-16LE");
  /**
   * An encoder from newEncoder() reports unmappable or malformed input instead of replacing it.
   * That is why exportFile catches those two exceptions.
   */
  private final CharsetEncoder cEncoder = this.writeCharSet.newEncoder();

  /**
   * Each character is a separate delimiter for StringTokenizer. The whole string is also what
   * _write puts between fields.
   */
  private final String _strDelimiter;
  private List<List<String> > _list;
  private final boolean _isGlossory;
  
  /**
   * Creates an instance of delimited file manager.
   *
   * @param delimiter
   *          The delimiter to use
   */
  public DelimitedFileManager(char delimiter)
  {
    _strDelimiter = String.valueOf(delimiter);
    _list = new ArrayList<List<String> >();
    _isGlossory = false;
  }

  /**
   * Creates an instance of delimited file manager.
   *
   * @param delimiters
   *          The delimiters to use
   */
  public DelimitedFileManager(String delimiters)
  {
    // With ",;" as the delimiters, either character splits a field on import, but ",;" is written
    // between fields on export.
    _strDelimiter = delimiters;
    _list = new ArrayList<List<String> >();
    _isGlossory = false;
  }
  
  /**
   * Constructor.
   * 
   * @param delimiters
   * @param isGlossory
   *          This parameter when true tells this instance of parser that it is 
   *          dealing with Glossory Term Loader and processes character set accordingly.
   */
  public DelimitedFileManager(String delimiters, boolean isGlossory)
  {
    _strDelimiter = delimiters;
    _list = new ArrayList<List<String> >();
    // In glossary mode lines are split on tab. A token still only counts as a separator if it
    // appears in _strDelimiter.
    _isGlossory = isGlossory;
  }

  /**
   * Gets list
   * 
   * @return List object
   */
  public List<List<String> > getList()
  {
    // Returns the live list, not a copy. Changes made through it show up in exportFile.
    return _list;
  }

  /**
   * Sets list to be a specified <code>List</code>.
   *
   * @param list
   *          The <code>List</code>
   */
  public void setList(List<List<String> > list)
  {
    // Later imports append to the list given here.
    _list = list;
  }

  /**
   * Import the specified <code>File</code>, parsed using delimiter. Every line in the file becomes a <code>List</code>
   * element.
   *
   * @param aFile
   *          The <code>File</code> to import
   * @throws IOException
   */
  public void importFile(File aFile) throws IOException
  {
    BufferedReader reader = null;

    try
    {
      // Rows accumulate across calls, so importing two files gives the rows of both.
      reader = FileUtil.getPreparedFileReader(aFile);
      String line = "";

      while ((line = reader.readLine()) != null)
      {
        _load(line);
      }

    }
    catch (UnmappableCharacterException umc)
    {
      // Only the message is kept; the original exception is not attached as the cause.
      throw new IOException(umc.getMessage());
    }
    catch (MalformedInputException mie)
    {
      throw new IOException(mie.getMessage());
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (Exception exc)
        {
          // eat the exception, this error is not important for the process
          LogServiceFactory.getInstance().logDebug("importFile", exc);
        }
      }
    }
  }

  /**
   * Export a file, where every <code>List</code> element is embedded within the delimiter.
   *
   * @param aFile
   *          The target <code>File</code>
   * @throws IOException
   */
  public void exportFile(File aFile) throws IOException
  {
    BufferedWriter writer = null;

    try
    {
      OutputStream oStream = new FileOutputStream(aFile);
      // The marker goes straight to the stream before the writer wraps it, so it comes first in
      // the file.
      FileUtil.addFileMarker(oStream, BbFileEncoding.Utf16_LE);
      cEncoder.reset();
      writer = new BufferedWriter(new OutputStreamWriter(oStream, cEncoder));

      Iterator<List<String> > iteratorObj = _list.iterator();
      while (iteratorObj.hasNext())
      {
        List<String> innerList = iteratorObj.next();

        _write(writer, innerList);
      }
      writer.flush();
    }
    catch (UnmappableCharacterException umc)
    {
      throw new IOException(umc.getMessage());
    }
    catch (MalformedInputException mie)
    {
      throw new IOException(mie.getMessage());
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          // Flush and close are tried separately so a flush failure still lets close run. Failures
          // in either are only logged at debug level.
          writer.flush();
        }
        catch (Exception exc)
        {
          // eat the exception, this error is not important for the process
          LogServiceFactory.getInstance().logDebug("exportFile", exc);
        }

        try
        {
          writer.close();
        }
        catch (Exception exc)
        {
          // eat the exception, this error is not important for the process
          LogServiceFactory.getInstance().logDebug("exportFile", exc);
        }
      }
    }

  }

  /**
   * Writes a <code>List</code> to a flat file.
   *
   * @param writer
   *          <code>BufferedWriter</code>
   * @param line
   *          The <code>List</code> to export
   * @throws IOException
   */
  private void _write(BufferedWriter writer, List<String> line) throws IOException
  {
    // Fields are written as they are, with no quoting or escaping.
    StringBuilder sBuffer = new StringBuilder();

    // Loop through all the elements in the array and write it to the writer
    Iterator<String> iterator = line.iterator();

    boolean append = false;
    while (iterator.hasNext())
    {
      if (append == true)
      {
        sBuffer.append(_strDelimiter);
      }
      
      sBuffer.append(iterator.next());
      append = true;
    }

    // A row with no fields, or a single empty field, writes no line at all.
    if (sBuffer.length() > 0)
    {
      writer.write(sBuffer.toString());
      writer.newLine();
    }
  }

  /**
   * Parses a line into the internal <code>List</code> based upon the delimiter. If a double-quote is encountered, the
   * parser will stop at the next double quote at the end of line or followed by the delimiter. This is useful for
   * elements containing textual content that might have the delimiter in the body but is embedded within quotes, e.g.,
   * ,"One, Two, Three",
   *
   * @param line
   */
  private void _load(String line)
  {
    StringTokenizer tkn;
    
    // Glossary input is tab separated; a line without any tab has its
    // first comma turned into a tab.
    if(_isGlossory)
    {
      if(line.indexOf('\t') == -1)
      {
        // Only the first comma is changed. Any later commas stay inside the second field.
        line = line.replaceFirst(",", "\t");
      }
      
      // With returnDelims true, each delimiter character comes back as its own token. The loop
      // needs this to decide whether a delimiter sits inside quotes.
      tkn = new StringTokenizer(line, "\t", true);
    } 
    else
    {
      tkn = new StringTokenizer(line, _strDelimiter, true);
    }
    
    List<String> theList = new ArrayList<String>();
    StringBuilder sBuffer = new StringBuilder();

    while (tkn.hasMoreElements())
    {
      String value = (String)tkn.nextElement();

      // Found single character token which could be a delimiter.
      if (value.length() == 1 && (_strDelimiter.indexOf(value) >= 0))
      {
        // Need to find the next token because we found the delimiter.

        // If there are no more tokens then get out right now.
        if (!tkn.hasMoreElements())
        {
          // A trailing delimiter adds no empty field: "a,b," gives [a, b].
          break;
        }

        // Peek at the next token.
        String nValue = (String)tkn.nextElement();

        // If we found the quote character we will now need to start
        // looking for another quote, the use of quotes is used to
        // escape the delimiter.
        if ((sBuffer.toString().startsWith("\"")) && 
            (!sBuffer.toString().endsWith("\"")) && (!value.equals("\t")))
        {
          // Build up here until we find the next quote.
          sBuffer.append(value);
          // The delimiter is kept as text only when the buffered value opened a quote that is not
          // yet closed. A tab delimiter never qualifies. With
          // ",", the line "x, y",z gives ["x, y", z].
          sBuffer.append(nValue);

          // Continue parsing the line waiting for the end quote to show up.
          // Note: After the end quote shows up then break out to the else
          // statement.
          continue;
        }
        else
        {
          // Add the buffer, even if empty, and save off the next token that we peeked at.
          theList.add(_unescape(sBuffer.toString()));

          if (nValue.length() == 1 && (_strDelimiter.indexOf(nValue) >= 0))
          {
            // Two delimiters in a row hold an empty field between them.
            theList.add("");
            nValue = "";
          }

          // Start building a new buffer.
          sBuffer = new StringBuilder(nValue);
          continue;

        }

      }

      // Keep on building the buffer.
      sBuffer.append(value);

    }

    // Adds the last element in the line that may have just been missed.
    if (sBuffer.length() > 0)
    {
      theList.add(_unescape(sBuffer.toString()));
    }

    // Blank lines add no row.
    if (!theList.isEmpty())
    {
      _list.add(theList);
    }
  }

  /**
   * Removes the double quotes and transforms escaped ones.
   *
   * @param value
   *          The <code>String</code> to unescape
   * @return A <code>String</code> representing the unescaped content
   */
  private String _unescape(String value)
  {
    if (value == null)
    {
      return value;
    }
    
    // trim
    value = value.trim();
    
    // A lone quote would make startIdx 1 and endIdx 0, so substring would throw. It is mapped to
    // an empty value instead.
    if(value.equals("\""))
    {
      return "";
    }
    
    // Each end is stripped on its own, so "abc (with only an opening quote) becomes abc.
    int startIdx = 0;
    if(value.startsWith("\""))
    {
      startIdx += 1;
    }
    
    int endIdx = value.length();
    if(value.endsWith("\""))
    {
      endIdx -= 1;
    }
    
    // remove quotes.
    value = value.substring(startIdx, endIdx).trim();
    // replace escaped quotes, now in the middle.
    value = StringUtil.replace(value, "\\\"", "\"");
    // Backslash-quote is replaced before doubled quotes. So a""b becomes a"b, and \"" also ends as
    // a single quote.
    value = StringUtil.replace(value, "\"\"", "\"");
    
    // for glossory process the terms are allowed to have carraige returns and 
    // new lines separated by \r and \n respectively
    if(_isGlossory)
    {
      // These are the literal two-character sequences backslash-r and backslash-n, not real
      // control characters.
      value = StringUtil.replace(value, "\\r", "\r");
      value = StringUtil.replace(value, "\\n", "\n");
    }
    
    return value;
  }
}
