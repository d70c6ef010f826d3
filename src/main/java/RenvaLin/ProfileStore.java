/*
 * Reads and writes named profiles by building a request context with an "action" of get, update or
 * delete and passing it, together with this store, to session.invoke("rsbProfile", ...). Reads
 * never take data from invoke's return: getProfile and listProfiles invoke first and then read the
 * profiles table, which only loadProfiles fills from the profile:* entries of a request. filter
 * narrows the names that listProfiles returns; createFiltered builds a new store on the same
 * session with its own empty table.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ProfileStore extends BaseContext implements ProfileSource
{
  public static String PROFILE_PREFIX = "_profile";
  /**
   * "*" means no restriction; listProfiles returns only keys that match both this filter and the
   * requested one.
   */
  public String filter = "*";

  private Hashtable profiles;

  private RenderContext session = null;
  private LicenseTask context = null;

  public ProfileStore (RenderContext session)
  {
    this.session = session;
    this.profiles = new Hashtable ();

    this.name = PROFILE_PREFIX;
  }

  @Override
  public EntityContext createFiltered (String vFilter, boolean preserveCache)
  {
    ProfileStore store = new ProfileStore (session);
    store.filter = vFilter;
    return store;
  }

  @Override
  public String getProfile (String profileName, boolean useCache)
    throws ProviderException
  {
    EntityContext request = session.createContext ();
    request.set ("action", "get");

    EntityContext requestContext = session.createContext ();
    EntityContext requestWorkspace = session.createContext ();

    session.invoke ("rsbProfile", request, this, requestContext, requestWorkspace);

    // Returns null when the name is not in the table after the get request.
    return (String) profiles.get (profileName);
  }

  @Override
  public void setProfile (String key, String value) throws ProviderException
  {
    // A null value deletes the profile
    EntityContext request = session.createContext ();

    if (value == null)
    {
      request.set ("action", "delete");
      // A delete request still carries the key, with an empty value.
      request.set ("profile:" + key, "");
    }
    else
    {
      request.set ("action", "update");
      request.set ("profile:" + key, value);
    }

    EntityContext requestContext = session.createContext ();
    EntityContext requestWorkspace = session.createContext ();

    session.invoke ("rsbProfile", request, this, requestContext, requestWorkspace);
  }

  @Override
  public Vector listProfiles (String filter, boolean preserveCache)
  {
    Vector list = new Vector ();

    // A null argument means "*", and a store filter other than "*" replaces the argument.
    if (filter == null)
      filter = "*";
    if (! this.filter.equals ("*"))
      filter = this.filter;

    try
    {
      EntityContext request = session.createContext ();
      request.set ("action", "get");

      EntityContext requestContext = session.createContext ();
      EntityContext requestWorkspace = session.createContext ();

      session.invoke ("rsbProfile", request, this, requestContext, requestWorkspace);
    }
    catch (Exception e) {
    }

    Enumeration en = profiles.keys ();
    String key;
    while (en.hasMoreElements ())
    {
      key = (String) en.nextElement ();
      // The key has to match both the requested filter and this store's filter
      if ((StringUtil.matchesPattern (key, filter)) &&
          (StringUtil.matchesPattern (key, this.filter)))
      {
        list.add (key);
      }
    }

    return list;
  }

  /*
   * Replaces the cached profiles with the profile:* entries of the response.
   */
  @Override
  public void loadProfiles (RenderContext session, EntityContext request)
       throws ProviderException
  {
    String key, value, profileName;
    Vector names = request.getNames ("profile:*");
    // The table is cleared first, so profiles missing from this request are dropped.
    profiles.clear ();

    for (int i = 0; i < names.size (); i++)
    {
      key = (String) names.elementAt (i);
      value = request.get (key);
      // The prefix is stripped, so "profile:theme" is stored as "theme".
      profileName = key.substring ("profile:".length ());
      profiles.put (profileName, value);
    }
  }
}
