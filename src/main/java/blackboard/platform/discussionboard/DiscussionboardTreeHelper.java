package blackboard.platform.discussionboard;

import blackboard.base.BaseComparator;
import blackboard.data.discussionboard.Message;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides helper classes to deal with performing tree operations over Messages
 * Right now the only operation is to order the tree into a flat list using "sorted" order
 */
public class DiscussionboardTreeHelper
{

  public DiscussionboardTreeHelper()
  {}

  /**
   * Given a parent element, this method orders the parent return references into a flat tree
   * struture. 
   * 
   * @param parent - the parent node (top node of a tree)
   * @param sortedList - the flat list of t ordered by order found from a sorted traversal
   * @param ascending - true= ascending, false = descending
   * @return nothing - the sortedList argument about be sent in for proper results
   */
  public static void getFlatResponseTree( Message parent, List<Message> sortedList, boolean ascending) {
  	// Clears each message's responses by default.
  	getFlatResponseTree( parent, sortedList, ascending, true);
  }
  
  /**
   * Given a parent element, this method orders the parent return references into a flat tree
   * struture. 
   * 
   * @param parent - the parent node (top node of a tree)
   * @param sortedList - the flat list of t ordered by order found from a sorted traversal
   * @param ascending - true= ascending, false = descending
   * @param resetReponses - cleanup responses from the top message by setting to null
   * @return nothing - the sortedList argument about be sent in for proper results
   */
  public static void getFlatResponseTree( Message parent, List<Message> sortedList, boolean ascending, boolean resetReponses)
  {
    // first get self add
    List<Message> myChildren = parent.getResponses();
    // The parent is added before its children, giving a pre-order list. Example: root with replies
    // 9 and 7, where 7 has reply 8, ascending gives root, 7, 8, 9.
    sortedList.add(parent);

    // now recur to kids
    if (myChildren != null)
    {
      // Sorts the message's own response list in place, so its order changes for any other holder
      // of that list.
      Collections.sort(myChildren, new MsgIdComparator(ascending));
      
      Iterator<Message> kids = myChildren.iterator();
      while (kids.hasNext())
        getFlatResponseTree((Message)kids.next(),sortedList,ascending, resetReponses);
    }
    // Cleared only after every child has been visited. Once the tree is flattened, sortedList is
    // the only structure still holding the messages.
    if ( resetReponses ) {
		  parent.setResponses(null);
    }
  }


  public static class MsgIdComparator extends BaseComparator<Message> {
  	private static final long serialVersionUID = 1547208388744888062L;
  	
    
		public MsgIdComparator(boolean ascending) {
			super(ascending);
		}
		@Override
		public int doCompare(Message m1, Message m2) {
      // Messages are ordered by id alone; BaseComparator applies the ascending or descending
      // direction.
      int topicSort = 0;
      
			if ( topicSort == 0 ) {
	    topicSort = m1.getId().compareTo(m2.getId());
      }
	    return topicSort;
		}
  	
  }
}
