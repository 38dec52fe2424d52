/*
 * Holds one page of AssociatedNodeObject entries together with the total record count across all
 * pages, so the list size can be smaller than the total.
 */
package blackboard.platform.institutionalhierarchy;

import blackboard.data.Identifiable;

import java.util.List;

public class PagedAssociatedNodeObject<T extends Identifiable> {

	private List<AssociatedNodeObject<T>> _associateNodeObjects;
	/**
	 * The initial zero is overwritten by the constructor, so it only shows in an instance whose
	 * count is later reset.
	 */
	private int _totalRecordCount = 0;
	
	public PagedAssociatedNodeObject(
			List<AssociatedNodeObject<T>> associateNodeObject,
			int totalRecordCount) {
		super();
		_associateNodeObjects = associateNodeObject;
		_totalRecordCount = totalRecordCount;
	}

	public List<AssociatedNodeObject<T>> getAssociateNodeObjects() {
		return _associateNodeObjects;
	}
	public void setAssociateNodeObjects(
			List<AssociatedNodeObject<T>> associateNodeObject) {
		_associateNodeObjects = associateNodeObject;
	}
	public int getTotalRecordCount() {
		return _totalRecordCount;
	}
	public void setTotalRecordCount(int totalRecordCount) {
		_totalRecordCount = totalRecordCount;
	}
	
}
