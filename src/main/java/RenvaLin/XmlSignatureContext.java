/*
 * Holds the settings and collected parts of one XML signature: transforms, references, key info,
 * objects and properties. Construction and reset set canonicalization to C14N and the signature
 * method to RSA-SHA1, clear the lists and clear validated; resetState(true) does the same but
 * keeps the signature properties.
 */
package RenvaLin;

import java.util.Vector;

class XmlSignatureContext extends Base
{
  private BufferList workingBuffer = new BufferList();

  public BufferList transformsList = new BufferList();
  public BufferList canonicalizationMethod = new BufferList();
  public BufferList signatureMethod = new BufferList();
  public BufferList digestReferences = new BufferList();
  public BufferList keyInfoList = new BufferList();

  public BufferList objectList = new BufferList();
  public boolean validated;
  public Vector referenceElements = new Vector();
  public CounterHolder signatureProperties = new CounterHolder();

  public XmlSignatureContext()
  {
    reset();
  }

  @Override
  public void reset() {
    resetState(false);
  }

  public void resetState(boolean saveProperties)
  {
    this.transformsList.clear();
    this.canonicalizationMethod.set("C14N");
    this.signatureMethod.set("RSA-SHA1");
    this.digestReferences.clear();
    this.keyInfoList.clear();
    this.referenceElements.clear();

    this.objectList.clear();
    if (!saveProperties) {
      this.signatureProperties.reset();
    }

    this.validated = false;
  }
}
