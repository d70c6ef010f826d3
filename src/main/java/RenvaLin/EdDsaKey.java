/*
 * Holds raw EdDSA key bytes for a curve id and turns them into key objects. The full constructor
 * stores the fields and calls initialize at once. With the empty constructor, the caller sets the
 * public fields and then calls initialize. initialize builds the key objects through a named
 * provider's KeyFactory when a provider is given, and otherwise builds EdDsaPublicKey and
 * EdDsaPrivateKey directly. getSize reads the bit length back from whichever key object exists.
 */
package RenvaLin;

import java.security.KeyFactory;

class EdDsaKey extends KeyContainer
   {
   public int curveId;
   public byte[] publicKey;
   public byte[] privateKey;
   public String keyName;

   /** Create an empty EdDSA key container. */
   public EdDsaKey()
      {
      }

   /** Attempt to create a key object from the key data. */
   public EdDsaKey(int curveId, byte[] publicKey, byte[] privateKey, String keyName, String provider) 
      {
      this.curveId = curveId;
      this.publicKey = publicKey;
      this.privateKey = privateKey;
      this.keyName = keyName;
      initialize(provider);
      }

   /** Return the size of the key. */
   @Override
   public int getSize()
      {
      // The public key is preferred; when neither object was built the size is 0.
      if (publicKeyObject != null) return ((EdDsaPublicKey)publicKeyObject).getBitLength();
      if (privateKeyObject != null) return ((EdDsaPrivateKey)privateKeyObject).getBitLength();
      return 0;
      }

   /** Validate key data and create key objects. */
   public void initialize(String provider) throws CompressionException
      {
      if (privateKey == null && publicKey == null) throw new CompressionException("EdDsa key data contained no public or private values.");
      state = 4;
      CurveSpec spec = new CurveSpec(curveId);
      try
         {
         if (!StringUtil2.isEmpty(provider)) 
            {
            KeyFactory factory = getKeyFactory("EdDSA", provider);

            // Either half may be absent; only the non-null arrays become key objects.
            if (publicKey != null)
               {
               KeySpecData publicSpec = new KeySpecData(publicKey, spec);
               publicKeyObject = factory.generatePublic(publicSpec);
               }

            if (privateKey != null)
               {
               PrivateKeySpecData privateSpec = new PrivateKeySpecData(privateKey, spec);
               privateKeyObject = factory.generatePrivate(privateSpec);
               }
            }
         else
            {
            if (publicKey != null) publicKeyObject = new EdDsaPublicKey(publicKey, spec);
            if (privateKey != null) privateKeyObject = new EdDsaPrivateKey(privateKey, publicKey, keyName, spec);
            }
         }
      catch (Exception ex)
         {
         // Any failure in either branch surfaces as this single error with code 280, without the
         // underlying exception's message.
         throw new CompressionException(280, "Could not validate EdDSA key data.");
         }
      }

   /** Return the OID for an eddsa curve type. */
   public static String getOid(int curveId)
      {
      if (curveId == 3) return "1.3.101.112";
      if (curveId == 4) return "1.3.101.113";
      // Any other curve id yields an empty string rather than an error.
      return "";
      }
   }
