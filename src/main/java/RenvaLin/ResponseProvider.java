package RenvaLin;

import java.util.Hashtable;

/**
 * Makes the provider that fetches one page of a paged result: the request's
 * properties say which page (rows@next).
 */
interface ResponseProvider {
  ResultProvider createProvider(Connection2 connection, Row row, Hashtable properties) throws Exception;
}
