/*
 * Decodes DER-encoded bytes and keeps selected parts as public fields. The first child of the
 * outer node is walked with a running index. version is read only if the current field's tag is 2,
 * four required fields follow in fixed order, and three optional fields are taken only when their
 * tags match. Each consumed field advances the index. The third outer child supplies
 * signatureBytes.
 */
package RenvaLin;

import java.util.Vector;

class ParsedSignature
{
	public int version;
	public String subject;
	public String issuer;
	public String digest;
	public String signer;
	public Vector certificates = new Vector();
	public Vector certificateNames = new Vector();
	
	public byte[] contentBytes;
	public byte[] signatureBytes;
	
	public void parse(byte[] content)
	    throws KeyException
	{
	    DerNode address = new DerNode(content);
	    address.decodeChildren();
	    DerNode mirror = address.getChild(0);
	    mirror.decodeChildren();
	    // contentBytes is taken from the first child as a whole, before its fields are read.
	    contentBytes = mirror.getContent();
	    
	    //version (tag 2)
	    int index = 0;
	    // Without a tag-2 first field, version stays 0 and index stays 0, so the next required
	    // field is read from position 0.
	    if (mirror.getChild(index).getTag() == 2)
	    	version = mirror.getChild(index++).getInt(0);
	    
	    //subject
	    SignatureAlgorithmIdentifier origin = new SignatureAlgorithmIdentifier();
	    origin.decode(mirror.getChild(index++).getContent(), 0);
	    subject = origin.algorithm.value;
	
	    //issuer
	    RdnSequenceType certificate = new RdnSequenceType();
	    certificate.decode(mirror.getChild(index++).getContent());
	    issuer = Hex.encode(Hex.decode(certificate));

	    //digest time
	    UtcTime utcTime  = new UtcTime();
	    utcTime.decodeFrom(mirror.getChild(index++).getContent());
	    digest = utcTime.getTime();
	    
	    //optional signer time (tag 23)
	    if (mirror.getChild(index).getTag() == 23)
	    {
	    	utcTime  = new UtcTime();
	    	utcTime.decodeFrom(mirror.getChild(index++).getContent());
	    	signer = utcTime.getTime();
	    }
	    
	    //optional certificate sequence (tag 48)
	    if (mirror.getChild(index).getTag() == 48)
	    {
	    	DerNode chain = mirror.getChild(index++);
	    	chain.decodeChildren();
	    	// certificates and certificateNames grow together, so entry x of one belongs to entry
	    	// x of the other.
	    	for (int x = 0; x < chain.childCount(); x++)
	    	{
	    		DerNode linkCert = chain.getChild(x);
	    		linkCert.decodeChildren();
	    		byte[] data = linkCert.getChild(0).getBytes(0);
	    		certificates.add(data);

		    	// The second child's bytes are turned into hex text before UtcTime parses them.
		    	UtcTime date = new UtcTime(StringUtil2.toHex(linkCert.getChild(1).getBytes(0)));
		    	String time = date.getTime();
		    	certificateNames.add(time);
	    		
	    		if (linkCert.childCount() > 2){
	    			data = linkCert.getChild(2).getBytes(0);
	    		}
	    	}
	    }
	    
	   
	    //optional tagged block (tag 160)
	    if (mirror.getChild(index).getTag() == 160)
	    {
	    	DerNode revocation = mirror.getChild(index++);
	    	revocation.getBytes(0);
	    }
	    
	    address.getChild(1).getBytes(0);
	    DerNode signInfo = address.getChild(2);
	    signatureBytes = signInfo.getRawBytes();
	}
}
