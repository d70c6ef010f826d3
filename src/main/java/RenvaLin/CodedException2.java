/*
 * A DecodeException subtype that passes a state code, a message and an optional cause straight to
 * its base constructors.
 */
package RenvaLin;

class CodedException2 extends DecodeException
{
  CodedException2(int state, String message)
  {
    super(state, message);
  }

  CodedException2(Throwable cause, int state, String message)
  {
    super(cause, state, message);
  }
}
