package blackboard.platform.filesystem;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * package scoped helper class to parse headers of multipart-form content from
 * HTML form upload requests for content-disposition lines
 */
class Disposition
{
	String _disposition;
	String _field;
	String _fileName;

	/**
	 * constructor to parse a passed string for content-disposition header info
	 * 
	 * @param line Header string to parse
 	 * @throws IOException if invalid content-disposition tokens are found in the header
	 */
	protected Disposition(String line) throws IOException
	{
		// The line must be at least 19 characters, or substring throws
		// StringIndexOutOfBoundsException rather than IOException.
		if (!line.substring(0, 19).equalsIgnoreCase("content-disposition"))
		{
			throw new IOException("Malformed content-disposition line: " + line);
		}

		try
		{
			StringTokenizer strTok = new StringTokenizer(line, ";");
			String tok = strTok.nextToken();
			// The text after the first colon is the disposition type; only "form-data" is
			// accepted.
			_disposition = tok.substring(tok.indexOf(":") + 1).trim();
			if (!_disposition.equalsIgnoreCase("form-data"))
			{
				throw new IOException("Malformed content-disposition: expected form-data.");
			}
			tok = strTok.nextToken();
			// Skips '=' and the opening quote, and drops the last character as the closing quote:
			// ' name="file1"' gives file1.
			_field = tok.substring(tok.indexOf("=") + 2, tok.length() - 1);
			int pos = line.indexOf("filename");
			// The filename is taken only when a third token exists; pos + 10 skips 'filename="'
			// and the text ends before the last quote on the line.
			if (pos >= 0 && strTok.hasMoreTokens())
			{
				int lastPos = line.lastIndexOf("\"");
				if (lastPos >= 0)
					_fileName = line.substring(pos + 10, lastPos);
				else
					_fileName = line.substring(pos + 10);
			}
		}
		catch (NoSuchElementException nse)
		{
			// Thrown when the line has no second ';'-separated token for the field name.
			throw new IOException("Malformed content-disposition line: not enough tokens.");
		}
	}

	/**
	 * @return the content disposition type
	 */
	public String getDisposition()
	{
		return _disposition;
	}
	
	/**
	 * @return the field name from the header
	 */
	public String getField()
	{
		return _field;
	}
	
	/**
	 * @return the file name from the header, or null if no file name is present
	 */
	public String getFileName()
	{
		return _fileName;
	}
}
