/*
 * An AuthAdapter subclass adding no members; all its behaviour comes from AuthAdapter.
 */
package RenvaLin;

public class BasicAuthAdapter extends AuthAdapter 
{
}
