package RenvaLin;

import java.util.Vector;

/**
 * The profiles (named settings of the user) a script reads as the _profile item, kept by the
 * rsbProfile operation of the host: loadProfiles takes each item that operation returns.
 */
public interface ProfileSource {
  EntityContext createFiltered(String filter, boolean preserveCache);

  String getProfile(String profileName, boolean useCache) throws ProviderException;

  void setProfile(String key, String value) throws ProviderException;

  Vector listProfiles(String filter, boolean preserveCache);

  void loadProfiles(RenderContext session, EntityContext request) throws ProviderException;
}
