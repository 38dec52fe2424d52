/*
 * Serves portfolio comments: it lists a portfolio's comments, fetches one comment or a user by id,
 * saves a comment against a portfolio id, and deletes a comment. Each call delegates to a default
 * loader or persister singleton, and no state is kept between calls. Every method catches any
 * Exception and rethrows it wrapped in a RuntimeException with a message, so checked persistence
 * errors never reach callers directly.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.portfolio.service.PortfolioCommentManager;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.security.AccessException;

import java.util.List;

public class PortfolioCommentManagerImpl implements PortfolioCommentManager
{

  public List<Comment> getCommentListByPortfolioId(Id portfolioId) throws AccessException
  {
    try
    {
      return PortfolioDbLoader.Default.getInstance().loadComments(portfolioId);
    }
    catch(Exception ex)
    {
      // The trace is printed here before wrapping, so the failure shows in the output even if a
      // caller swallows the RuntimeException.
      ex.printStackTrace();
      throw new RuntimeException("error while loading all portfolio comment for a portfolio  ", ex);
    }
  }
  public User getUser(Id userId) throws AccessException
  {
    try
    {
      // Users are read through the platform user loader, not the portfolio loader; whatever that
      // loader throws arrives wrapped as a RuntimeException.
      return UserDbLoader.Default.getInstance().loadById(userId);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new RuntimeException("error while loading user  ", ex);
    }
  }
  public Comment getCommentById(Id commentId) throws AccessException
  {
    try
    {
      return PortfolioDbLoader.Default.getInstance().loadCommentById(commentId);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new RuntimeException("error while loading all portfolio comment for a portfolio  ", ex);
    }
  }
  public void savePortfolioComment(Id pId,Comment comment) throws AccessException
  {
    try
    {      
      // The portfolio id is passed next to the comment, so the persister gets the owning portfolio
      // from the caller and not from the comment object.
      PortfolioDbPersister.Default.getInstance().persistComment(pId,comment);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new RuntimeException("error while persisting portfolio page on save ", ex);
    }
  }

  /**
   * This method, unlike the others, declares no AccessException and prints no stack trace before
   * wrapping the failure.
   */
  public void deleteById(Id id) {
    try
    {
      PortfolioDbPersister.Default.getInstance().deleteComment(id);
    }
    catch( Exception ex )
    {
      throw new RuntimeException("Error while deleting portfolio page by id", ex);
    }
  }

}
