/*
 * Writes a list of AttemptFile objects as an ATTEMPTFILES element with one ATTEMPTFILE child each,
 * in the list's iteration order. Each child gets its id from the inherited persistId, then an
 * ATTEMPTID element, a FILETYPE value and a nested file element. The file element is written by
 * the UploadedFileXmlPersister looked up by name. It is built from a temporary UploadedFile that
 * copies the attempt file's id, name, size, action, link name and dates. The returned element is
 * created by doc but not attached to it, so the caller must append it.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.content.UploadedFile;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.gradebook.impl.AttemptFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttemptFileXmlPersisterImpl extends BaseXmlPersister implements AttemptFileXmlPersister, AttemptFileXmlDef
{

	@Override
	public Element persistList(final List<AttemptFile> attemptFiles, final Document doc) throws PersistenceException
	{
		final Element rootElement = doc.createElement("ATTEMPTFILES");

		for (final Iterator<AttemptFile> i = attemptFiles.iterator(); i.hasNext();)
		{
			// An empty list produces an empty ATTEMPTFILES element.
			rootElement.appendChild(persist(i.next(), doc));
		}

		return rootElement;
	}

	private Node persist(final AttemptFile attemptFile, final Document doc) throws PersistenceException
	{
		final Element rootElement = createRootElement(attemptFile, doc);

		persistAttemptId(attemptFile, doc, rootElement);
		persistFileType(attemptFile, doc, rootElement);
		persistFile(attemptFile, doc, rootElement);

		return rootElement;
	}

	private Element createRootElement(final AttemptFile attemptFile, final Document doc) throws PersistenceException
	{
		final Element rootElement = doc.createElement("ATTEMPTFILE");
		// The id goes on the ATTEMPTFILE element itself, before any children are added.
		persistId(attemptFile, rootElement);
		return rootElement;
	}

	private void persistAttemptId(final AttemptFile attemptFile, final Document doc, final Element rootElement) throws PersistenceException
	{
		// ATTEMPTID is created with no text, and the id is written into it under "value" by
		// persistMappedId. Whatever that call returns replaces the attempt file's own attempt id,
		// so persisting changes the input object.
		final Element aiElement = XmlUtil.buildChildElement(doc, rootElement, "ATTEMPTID", null);
		attemptFile.setAttemptId(persistMappedId(attemptFile.getAttemptId(), aiElement, "value"));
	}

	private void persistFileType(final AttemptFile attemptFile, final Document doc, final Element rootElement)
	{
		final AttemptFile.FileType fileType = attemptFile.getFileType();
		XmlUtil.buildChildValueElement(doc, rootElement, "FILETYPE", XmlUtil.writeBbEnum(fileType));
	}

	private void persistFile(final AttemptFile attemptFile, final Document doc, final Element rootElement) throws PersistenceException
	{
		final UploadedFileXmlPersister persister = (UploadedFileXmlPersister) getPersister(UploadedFileXmlPersister.class.getSimpleName());
		final Element fileElement = persister.persist(createFile(attemptFile), doc);
		// Appending this last gives the child order ATTEMPTID, FILETYPE, file, which is the order
		// the loader reads them back.
		rootElement.appendChild(fileElement);
	}

	private UploadedFile createFile(final AttemptFile attemptFile) throws PersistenceException
	{
		final UploadedFile uploadedFile = new UploadedFile();
		uploadedFile.setId(attemptFile.getId());
		uploadedFile.setFileName(attemptFile.getName());
		uploadedFile.setFileSize(attemptFile.getSize());
		// This goes through the same three-way action mapping as the loader, in reverse. Any other
		// action aborts the whole list.
		uploadedFile.setFileAction(translateAction(attemptFile.getAction()));
		uploadedFile.setLinkName(attemptFile.getLinkName());
		uploadedFile.setCreatedDate(attemptFile.getCreatedDate());
		uploadedFile.setModifiedDate(attemptFile.getModifiedDate());
		return uploadedFile;
	}

	private UploadedFile.Action translateAction(final AttemptFile.Action action) throws PersistenceException
	{
		if (action == AttemptFile.Action.EMBED)
		{
			return UploadedFile.Action.EMBED;
		}
		if (action == AttemptFile.Action.LINK)
		{
			return UploadedFile.Action.LINK;
		}
		if (action == AttemptFile.Action.PACKAGE)
		{
			return UploadedFile.Action.PACKAGE;
		}
		throw new PersistenceException("Unknown file action type: " + action.toFieldName());
	}

}
