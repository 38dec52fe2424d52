package blackboard.util;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;

/**
 * CsvExporter -- a tool for generating Comma Separated Value representation of objects.
 * Encapsulates the opencsv library to provide predectable behavior of commonly used format,
 * with a slightly more friendly API.
 */
public class CsvExporter
{

	// Constants for ENCODING
    public static final String UTF8 = "UTF-8";
    public static final String UTF16LE = "UTF-16LE";
    public static final String UTF16BE = "UTF-16BE";

	// Constants for DELIMITER and QUOTE_CHARACTER and ESCAPE_CHARACTER
	public static final char COMMA = ',';
	public static final char TAB = '\t';
    public static final char QUOTE = '"';
    public static final char BACKSLASH = '\\';
    
    // Constants for Line Endings
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String CRLF = CR + LF;
    
    /**
     * pass as quoteChar or escapeChar to the constructor to have  
     * those features disabled
     */
    public static final char NO_QUOTE  = CSVWriter.NO_QUOTE_CHARACTER;
    public static final char NO_ESCAPE = CSVWriter.NO_ESCAPE_CHARACTER;
    
    // Exporter vars
    private final File _file;
    private final String _encoding;
    private final char _delimiter;
    private final char _quoteChar;
    private final char _escapeChar;
    private final String _lineEnd;
    private int _fieldCount = 0;
    private int _rowCount = 0;
    private CSVWriter _writer;
    
    
	public CsvExporter(File file, String encoding, char delimiter, char quoteChar, char escapeChar, String lineEnd)
	{
		_file = file;
		_encoding = encoding;
		_delimiter = delimiter;
		_quoteChar = quoteChar;
		_escapeChar = escapeChar;
		_lineEnd = lineEnd;
	}

	/**
	 * The first row fixes the column count, and every later row must match it; a null or empty row
	 * throws. Returns the 1-based number of the row just written.
	 */
	public int write(final String ...fields)
	{
		if (fields == null || fields.length == 0)
			throw new IllegalArgumentException();
		if (_fieldCount == 0)
		{
			_fieldCount = fields.length;
		}
		else if (_fieldCount != fields.length)
		{
			throw new IllegalArgumentException("Unexpected field count in row = " + Arrays.asList(fields).toString());
		}
		if (_writer == null)
		{
			Writer writer;
			try
			{
				// The file is opened on the first write only and replaces any existing content.
				// Open failures surface as RuntimeException.
				FileOutputStream out = new FileOutputStream(_file);
				try
				{
					writer = new OutputStreamWriter(out, _encoding);
				}
				catch (UnsupportedEncodingException e)
				{
					try
					{
						out.close();
					}
					catch (IOException ignored)
					{
					}
					throw e;
				}
			}
			catch (FileNotFoundException e)
			{
				throw new RuntimeException(e);
			}
			catch (UnsupportedEncodingException e)
			{
				throw new RuntimeException(e);
			}
			_writer = new CSVWriter(writer, _delimiter, _quoteChar, _escapeChar, _lineEnd);
		}
		_writer.writeNext(fields);
		return ++_rowCount;
	}
	
	/**
	 * When nothing was written, no file is created and close does nothing.
	 */
	public void close()
	{
		// The writer is only created on the first write
		if (_writer == null)
		{
			return;
		}
		try
		{
			_writer.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
