/*
 * Declares the operations for loading, saving and deleting portfolio comments and for looking up a
 * user; each may throw AccessException.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.security.AccessException;

import java.util.List;

public interface PortfolioCommentManager
{
  public List<Comment> getCommentListByPortfolioId(Id portfolioId) throws AccessException;
  public User getUser(Id userId) throws AccessException;
  public Comment getCommentById(Id commentId) throws AccessException;
  /**
   * Takes the owner id separately from the comment object being saved.
   */
  public void savePortfolioComment(Id ownerId, Comment comment) throws AccessException;
  public void deleteById(Id id) throws AccessException;
}
