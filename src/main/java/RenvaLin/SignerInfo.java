/*
 * Encodes and incrementally decodes a tagged record made of a version number, a body chosen by
 * that version, an identifier, an optional part tagged 0xa0, a security parameter element, a data
 * element and an optional part tagged 0xa1, in that fixed order. Encoding writes each present part
 * into a buffer and wraps it with the outer tag 0x30. Decoding can resume: each part keeps its own
 * decoded flag. parse returns the current index whenever a part is incomplete, so a later call
 * with more data continues at the first undecoded part.
 */
package RenvaLin;

class SignerInfo 
	extends AbstractRecord
{
	
	 SmallIntegerRecord version = new SmallIntegerRecord();
     V1Section v1Body = new V1Section();
     V3Section v3Body = new V3Section();

     IdentifierElement messageId = new IdentifierElement();
     AttributeValueSet tag0Part = new AttributeValueSet(); 
     AlgorithmIdentifier securityParams = new IdentifierElement();
     RsaSpecAdapter pduData = new RsaSpecAdapter();

     ResettingNode tag1Part = new ResettingNode(); 

    /**
     * Records that an optional part's presence was already decided, so a resumed parse keeps that
     * decision instead of peeking again.
     */
    private boolean tag0Checked = false;
    private boolean tag1Checked = false;

     public SignerInfo ()
     {
         tag = 0x30;
         tag0Part.setPresent (false); 
         tag1Part.setPresent (false);

         tag0Part.tag = 0xa0; 
         tag1Part.tag = 0xa1;
     }
     
     
     @Override
     public void encode(ByteWriter out) throws CompressionException
     {
    	 // Content goes to a separate writer so that it is complete before wrap applies the outer
    	 // tag and the bytes are copied to out.
    	 ByteWriter bos = new ByteWriter();
         version.encode(bos);
         // Version 1 writes v1Body and version 3 writes v3Body tagged 0x80; any other version
         // writes no body here.
         if (version.value == 1)
         {
             v1Body.encode(bos);
         }
         else if (version.value == 3)
         {
        	 v3Body.tag = 0x80;
             v3Body.encode(bos);
         }
         
         messageId.encode(bos);
         
         if (tag0Part.isPresent()) {
             tag0Part.setTag(0xa0);
             tag0Part.encode(bos);
         }
         
         securityParams.encode(bos);
         pduData.encode(bos);
         
         if (tag1Part.isPresent()) {
             tag1Part.setTag(0xa1);
             tag1Part.encode(bos);
         }
         
         bos.wrap (tag);
         out.write (bos.toByteArray());
     }

     
     @Override
     protected int parse(byte[] dataBuffer, int index)
     {
         if (!version.decoded)
         {
             index = version.decode(dataBuffer, index);
             if (!version.decoded)
             {
                 return index;
             }
         }
         if (version.value == 1)
         {
             if (!v1Body.decoded)
             {
                 index = v1Body.decode(dataBuffer, index);
                 if (!v1Body.decoded)
                 {
                     return index;
                 }
             }
         }
         else if (version.value == 3)
         {
             if (!v3Body.decoded)
             {
                 index = v3Body.decode(dataBuffer, index);
                 if (!v3Body.decoded)
                 {
                     return index;
                 }
             }
         }
         else
         {
             // Unlike encode, decoding rejects any version other than 1 or 3, with error 446.
             throw new CompressionException 
               (446, "not supported version number");
         }
         if (!messageId.decoded)
         {
             index = messageId.decode(dataBuffer, index);
             if (!messageId.decoded)
             {
                 return index;
             }
         }
         if (! tag0Checked) {
             // Presence is decided by peeking at the next byte, so when no byte is available yet
             // the parse stops and retries on a later call.
             if (index >= dataBuffer.length) {
                 return index;
             }
             checkTag0(dataBuffer, index);
         }
         if (tag0Part.isPresent() && !tag0Part.decoded)
         {
             index = tag0Part.decode(dataBuffer, index);
             if (!tag0Part.decoded)
             {
                 return index;
             }
         }
         if (!securityParams.decoded)
         {
             index = securityParams.decode(dataBuffer, index);
             if (!securityParams.decoded)
             {
                 return index;
             }
         }
         if (!pduData.decoded)
         {
             index = pduData.decode(dataBuffer, index);
             if (!pduData.decoded)
             {
                 return index;
             }
         }
         
         // the optional trailing part is only examined when more data is available
         if (index < dataBuffer.length) {
             if (! tag1Checked) {
                 checkTag1 (dataBuffer, index);
             }
             if (tag1Part.isPresent() && !tag1Part.decoded) {
                 index = tag1Part.decode(dataBuffer, index);
                 if (!tag1Part.decoded)
                 {
                     return index;
                 }
             }
         }
         // Also reached when the buffer ends right after pduData; the trailing part then stays
         // absent.
         return finishDecode (dataBuffer, index);
     }
     
     protected void checkTag0(byte[] buffer, int index)
     {
    	 // Only the exact byte 0xa0 marks the first optional part as present.
    	 if (peekByte(buffer, index) == 0xa0)
         {
             tag0Part.setPresent (true);
         }
         else
         {
        	 tag0Part.setPresent (false);
         }
    	 tag0Checked = true;
     }
     
     protected void checkTag1(byte[] buffer, int index)
     {
         // Here presence is a bit test. For example, 0xa1 & 0xa0 = 0xa0 counts as present, while
         // 0x30 & 0xa0 = 0x20 counts as absent.
         if ((peekByte (buffer, index) & 0xa0) == 0xa0)
         {
        	 tag1Part.setPresent (true);
         }
         else
         {
        	 tag1Part.setPresent (false);
         }
         tag1Checked = true;
     }
     
}
