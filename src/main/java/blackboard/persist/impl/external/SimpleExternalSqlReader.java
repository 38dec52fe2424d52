package blackboard.persist.impl.external;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A very simple implementation of an ExternalSqlReader.  This class
 * understands the following markers:
 *   1. Comments *MUST* begin with double hashes "##" or else the parser might get confused.
 * 	 2. Beginning of SQL tags are denoted with <SQL NAME>=\ 
 *   3. The end of the SQL tags are indicated by the beginning of a new SQL 
 *      tag or the end of the file.
 * 
 * 
 */
public class SimpleExternalSqlReader implements ExternalSqlReader
{
	/**
	 * Read forward only. getAsStream consumes it, so each instance answers one lookup.
	 */
	private BufferedReader _reader = null;
	
	private static final String SQL_START_MARKER = "=\\";
	
	/**
	 * Creates a SimpleExternalSqlReader object that reads data from the provided File.
	 * 
	 * @param file The file to be read.
	 * @throws FileNotFoundException if file can't be found
	 */
	public SimpleExternalSqlReader(File file) throws FileNotFoundException
	{
		_reader = new BufferedReader(new FileReader(file));
	}
	
	/* (non-Javadoc)
	 * @see blackboard.persist.impl.external.ExternalSqlReader#getAsStream(java.lang.String, java.lang.String)
	 */
	public InputStream getAsStream(String sqlName, String encoding) throws IOException, UnsupportedEncodingException
	{
		boolean bInSql = false;
		String line = null;
		StringBuilder buf = new StringBuilder();
		
		while((line = _reader.readLine()) != null)
		{
			// Only "##" at column 0 marks a comment, and indented lines are kept as SQL.
			if(line.startsWith("##"))
			{
				continue;
			}
			else
			{
				// A header is any line whose trimmed end is "=\", and its name is the trimmed text
				// before the first "=\". For example, "selectById =\" names selectById. With
				// duplicate names, the first block wins.
				if(line.trim().endsWith(SQL_START_MARKER))
				{
					if(bInSql)
					{
						break;
					}
					
					int idx = line.indexOf(SQL_START_MARKER);
					
					if(sqlName.equals(line.substring(0, idx).trim()))
					{
						bInSql = true;
					}
					
					continue;
				}
				
				if(bInSql)
				{
					buf.append(line + "\n");
				}
			}
		}
		
		// An empty or whitespace-only block returns null, which the loader reports as not found.
		String sql = buf.toString().trim();

		if(sql.length() > 0)
		{
			// Encoded with the caller's charset. The loader passes ISO-8859-1, matching the
			// encoding used to merge the template.
			return new ByteArrayInputStream(sql.getBytes(encoding));
		}
		else
		{
			return null;
		}
	}
}
