/*
 * Reads an XML stream whose root must be ATTEMPTFILES and turns each child element into an
 * AttemptFile. The public loadList parses the stream and passes the root to the private loadList,
 * which walks the children and calls load on each one. load checks that the element is named
 * ATTEMPTFILE, then fills in the id, attempt id, file type and file details. The file details come
 * from a nested FILE element that is read by the UploadedFileXmlLoader looked up by name. They are
 * then copied across, with the action translated between the two Action enums.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.content.UploadedFile;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlLoader;
import blackboard.persist.gradebook.impl.AttemptFileXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttemptFileXmlLoaderImpl extends BaseXmlLoader implements AttemptFileXmlLoader, AttemptFileXmlDef
{

	@Override
	public List<AttemptFile> loadList(final InputStream inStream) throws PersistenceException
	{
		try
		{
			return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
		}
		catch(final Exception e)
		{
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}

	}

	private List<AttemptFile> loadList(final Element rootElement) throws PersistenceException
	{
		assertIsAttemptFilesElement(rootElement);

		final List<AttemptFile> list = new ArrayList<AttemptFile>();
		final NodeList childList = rootElement.getChildNodes();
		for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
		{
			final Node childNode = childList.item(nLoop);
			// Whitespace text and comment nodes between tags are skipped. Every element child must
			// be an ATTEMPTFILE, or the whole list fails. The list keeps document order.
			if (childNode instanceof Element)
			{
				list.add(load((Element) childNode));
			}
		}
		return list;
	}

	private AttemptFile load(final Element rootElement) throws PersistenceException
	{
		assertIsAttemptFileElement(rootElement);

		final AttemptFile attemptFile = new AttemptFile();
		loadId(attemptFile, rootElement);
		loadAttemptId(attemptFile, rootElement);
		loadFileType(attemptFile, rootElement);
		loadFile(attemptFile, rootElement);
		return attemptFile;
	}

	private void loadId(final AttemptFile attemptFile, final Element rootElement) throws PersistenceException
	{
		// The inherited loadId reads the id from the element using AttemptFile's data type.
		attemptFile.setId(loadId(attemptFile.getDataType(), rootElement));
	}

	private void loadAttemptId(final AttemptFile attemptFile, final Element rootElement) throws PersistenceException
	{
		final String attemptId = XmlUtil.getValueElementValue(rootElement, "ATTEMPTID");
		// The ATTEMPTID text is turned into an Id of the Attempt data type, using the container
		// held by the persistence manager.
		attemptFile.setAttemptId(XmlUtil.parseId(_pm.getContainer(), Attempt.DATA_TYPE, attemptId));
	}

	private void loadFileType(final AttemptFile attemptFile, final Element rootElement)
	{
		final String status = XmlUtil.getValueElementValue(rootElement, "FILETYPE");
		// The FILETYPE text is matched against AttemptFile.FileType, and the cast narrows the
		// returned value to that enum.
		final AttemptFile.FileType fileType = (AttemptFile.FileType) XmlUtil.parseBbEnum(status, AttemptFile.FileType.class);
		attemptFile.setFileType(fileType);
	}

	private void loadFile(final AttemptFile attemptFile, final Element rootElement) throws PersistenceException
	{
		final UploadedFileXmlLoader loader = (UploadedFileXmlLoader) getLoader(UploadedFileXmlLoader.class.getSimpleName());
		// Only the first FILE child is read; any later FILE elements are ignored.
		final Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");
		setFromFile(attemptFile, loader.load(fileElement));
	}

	private void assertIsAttemptFilesElement(final Element element) throws IllegalArgumentException
	{
		assertElementNameEquals(element, "ATTEMPTFILES");
	}

	private void assertIsAttemptFileElement(final Element element) throws IllegalArgumentException
	{
		assertElementNameEquals(element, "ATTEMPTFILE");
	}

	private void assertElementNameEquals(final Element element, final String name) throws IllegalArgumentException
	{
		if (!element.getNodeName().equals(name))
		{
			// This is thrown with no message, and the caller sees it wrapped by the catch in the
			// public loadList.
			throw new IllegalArgumentException();
		}
	}

	private void setFromFile(final AttemptFile attemptFile, final UploadedFile uploadedFile) throws PersistenceException
	{
		attemptFile.setName(uploadedFile.getFileName());
		attemptFile.setSize(uploadedFile.getFileSize());
		// This fails for any action other than EMBED, LINK or PACKAGE, which aborts the whole
		// list.
		attemptFile.setAction(translateAction(uploadedFile.getFileAction()));
		attemptFile.setLinkName(uploadedFile.getLinkName());
		attemptFile.setCreatedDate(uploadedFile.getCreatedDate());
		attemptFile.setModifiedDate(uploadedFile.getModifiedDate());
	}

	private AttemptFile.Action translateAction(final UploadedFile.Action action) throws PersistenceException
	{
		if (action == UploadedFile.Action.EMBED)
		{
			return AttemptFile.Action.EMBED;
		}
		if (action == UploadedFile.Action.LINK)
		{
			return AttemptFile.Action.LINK;
		}
		if (action == UploadedFile.Action.PACKAGE)
		{
			return AttemptFile.Action.PACKAGE;
		}
		throw new PersistenceException("Unknown file action type: " + action.toFieldName());
	}

}
