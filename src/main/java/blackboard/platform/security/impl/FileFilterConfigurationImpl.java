package blackboard.platform.security.impl;

import blackboard.platform.security.FileFilterConfiguration;

import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * File filter configuration read from a properties file. The keys upload.permitted.mimetypes,
 * filtered.mimetypes, upload.permitted.filetypes and filtered.filetypes hold comma separated
 * lists; mimetype.map.&lt;mime type&gt; and filetype.map.&lt;file type&gt; name the mime type that
 * a mime type or file type is mapped to. Types compare case-insensitively; a type that no list
 * names is neither permitted nor filtered.
 */
public class FileFilterConfigurationImpl implements FileFilterConfiguration
{
	private final Properties _properties;
	private final Set<String> _uploadPermittedMimeTypes;
	private final Set<String> _filteredMimeTypes;
	private final Set<String> _uploadPermittedFileTypes;
	private final Set<String> _filteredFileTypes;

	public FileFilterConfigurationImpl(Properties properties)
	{
		_properties = properties;
		_uploadPermittedMimeTypes = readList("upload.permitted.mimetypes");
		_filteredMimeTypes = readList("filtered.mimetypes");
		_uploadPermittedFileTypes = readList("upload.permitted.filetypes");
		_filteredFileTypes = readList("filtered.filetypes");
	}

	public boolean isUploadPermittedMimeType(String mime)
	{
		return _uploadPermittedMimeTypes.contains(normalize(mime));
	}

	public boolean isFilteredMimeType(String mime)
	{
		return _filteredMimeTypes.contains(normalize(mime));
	}

	public boolean isUploadPermittedFileType(String fType)
	{
		return _uploadPermittedFileTypes.contains(normalize(fType));
	}

	public boolean isFilteredFileType(String fType)
	{
		return _filteredFileTypes.contains(normalize(fType));
	}

	/**
	 * @return the mapped mime type, or null if the mime type is not mapped
	 */
	public String getMappedMimeTypeForMimeType(String mime)
	{
		return _properties.getProperty("mimetype.map." + normalize(mime));
	}

	/**
	 * @return the mapped mime type, or null if the file type is not mapped
	 */
	public String getMappedMimeTypeForFileType(String fType)
	{
		return _properties.getProperty("filetype.map." + normalize(fType));
	}

	private Set<String> readList(String key)
	{
		Set<String> values = new HashSet<String>();
		String list = _properties.getProperty(key);
		if (list != null)
		{
			for (String value : list.split(","))
			{
				if (value.trim().length() > 0)
				{
					values.add(normalize(value));
				}
			}
		}
		return values;
	}

	private static String normalize(String type)
	{
		return type == null ? null : type.trim().toLowerCase(Locale.ENGLISH);
	}
}
