package blackboard.platform.email;

import blackboard.base.GenericFieldComparator;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Stores information about list of valid and invalid emails and users. Also performs validation
 * of emails and users. Emails or users which pass validation go in valid categories and rest go in
 * failed categories.
 * 
 */
class RecipientManager
{
  private Map<String, InternetAddress> _usersInternetAddressValid = null;
  private Map<String, User> _usersValid = null;
  private Map<Id, User> _usersFailed = null;

  private Map<String, InternetAddress> _emailsInternetAddressValid = null;
  private ArrayList<String> _emailsFailed = null;

  /**
   * Constructor. Initialize all data structures.
   */
  RecipientManager()
  {
    init();
  }

  /**
   * Initialize all data structures.
   */
  private void init()
  {
    // separate data structures for valid and failed users and emails
    _usersInternetAddressValid = new HashMap<String, InternetAddress>();
    _usersValid = new HashMap<String, User>();
    _usersFailed = new HashMap<Id, User>();

    _emailsInternetAddressValid = new HashMap<String, InternetAddress>();
    _emailsFailed = new ArrayList<String>();
  }
  
  /**
   * Initialize all data structures.
   */
  public void clear()
  {
    init();    
  }

  /**
   * Clear current user list and add user to the list.
   * 
   * @param user user to be added
   */
  void setUser(User user)
  {
    _usersInternetAddressValid = new HashMap<String, InternetAddress>();
    _usersValid = new HashMap<String, User>();
    _usersFailed = new HashMap<Id, User>();

    addUser(user);
  }

  /**
   * Clear current user list and add all users from given users list.
   * 
   * @param users list of users to be added
   */
  void setUsers(List<User> users)
  {
    _usersInternetAddressValid = new HashMap<String, InternetAddress>();
    _usersValid = new HashMap<String, User>();
    _usersFailed = new HashMap<Id, User>();

    addUsers(users);
  }

  /**
   * Validate given user and add to valid or failed category of users
   * 
   * @param user user to validate and add
   */
  void addUser(User user)
  {
    if (user != null)
    {
      String email = user.getEmailAddress();
      if (StringUtil.notEmpty(email))
      {
        try
        {
          InternetAddress ia = AddressUtil.getValidAddress(user);
          _usersInternetAddressValid.put(email, ia);
          _usersValid.put(email, user);
        }
        catch (AddressException e)
        {
          _usersFailed.put(user.getId(), user);
        }
      }
      // user does not have email address
      else
      {
        _usersFailed.put(user.getId(), user);
      }
    }
  }

  /**
   * Validate given users and add to valid or failed category of users
   * 
   * @param users users to validate and add
   */
  void addUsers(List<User> users)
  {
    Iterator<User> itr = users.iterator();
    while (itr.hasNext())
    {
      User user = itr.next();
      addUser(user);
    }
  }

  /**
   * Clear current email list and add an email to the list
   * 
   * @param email email to be added
   */
  void setEmail(String email)
  {
    _emailsInternetAddressValid = new HashMap<String, InternetAddress>();
    _emailsFailed = new ArrayList<String>();

    addEmail(email);
  }

  /**
   * Clear current emails list and add all emails in given list
   * 
   * @param emails emails to be added
   */
  void setEmails(List<String> emails)
  {
    _emailsInternetAddressValid = new HashMap<String, InternetAddress>();
    _emailsFailed = new ArrayList<String>();

    addEmails(emails);
  }

  /**
   * Validate email and add to valid or failed email categories. Null or empty emails
   * are discarded.
   * 
   * @param email email to validate and add
   */
  void addEmail(String email)
  {
    if (StringUtil.notEmpty(email))
    {
      try
      {
        InternetAddress ia = AddressUtil.getValidAddress(email);
        _emailsInternetAddressValid.put(email, ia);
      }
      catch (AddressException e)
      {
        _emailsFailed.add(email);
      }
    }
  }

  /**
   * Validate emails and add to valid or failed email categories. Null or empty emails
   * are discarded.
   * 
   * @param emails emails to validate and add
   */
  void addEmails(List<String> emails)
  {
    Iterator<String> itr = emails.iterator();
    while (itr.hasNext())
    {
      String email = itr.next();
      addEmail(email);
    }
  }

  /**
   * Returns all the valid internet addresses of all registered users and emails.
   * 
   * @return internet addresses of all registered users and emails.
   */
  ArrayList<InternetAddress> getValidAddresses()
  {
    ArrayList<InternetAddress> list = new ArrayList<InternetAddress>(_usersInternetAddressValid
        .values());
    list.addAll(_emailsInternetAddressValid.values());
    // sort based on address/email
    GenericFieldComparator<InternetAddress> gc = new GenericFieldComparator<InternetAddress>(
        "getAddress", InternetAddress.class);
    Collections.sort(list, gc);

    return list;
  }
  
    /**
     * Returns all the valid users
     * 
     * @return valid users
     */
    ArrayList<User> getValidUsers()
    {
        return new ArrayList<User>(_usersValid.values());
    }
  
  /**
   * Returns all the valid manually added emails
   * 
   * @return valid emails
   */
  ArrayList<String> getValidManualEmails()
  {
    ArrayList<String> emails = new ArrayList<String>(_emailsInternetAddressValid.keySet());
    // sort to keep emails in same order
    GenericFieldComparator<String> gc = new GenericFieldComparator<String>("toString",
        String.class);
    Collections.sort(emails, gc);

    return emails;
  }

  /**
   * Returns all the invalid users
   * 
   * @return invalid users
   */
  ArrayList<User> getFailedUsers()
  {
    return new ArrayList<User>(_usersFailed.values());
  }

  /**
   * Returns all the invalid manually added emails
   * 
   * @return invalid manually added emails
   */
  ArrayList<String> getFailedEmails()
  {
    return _emailsFailed;
  }

  /**
   * MArk an internet address as invalid
   * 
   * @param internetAddress
   */
  void markInternetAddressFailed(InternetAddress internetAddress)
  {
    if (getValidAddresses().contains(internetAddress))
    {
      String email = internetAddress.getAddress();
      if (_emailsInternetAddressValid.containsKey(email))
      {
        _emailsFailed.add(email);
        _emailsInternetAddressValid.remove(email);
      }
      else
      {
        User user = _usersValid.get(email);
        _usersFailed.put(user.getId(), user);
        _usersValid.remove(user.getEmailAddress());
        _usersInternetAddressValid.remove(user.getEmailAddress());
      }
    }
  }

}
