package RenvaLin;

import java.util.Vector;

class SignatureContainer
{
	// properties
	private Vector entries = new Vector();
	private String subject = "";
	private byte[] data    = ByteArrays.EMPTY_BYTES;
	private String dataStr = "";

	// temporaries
	private BufferList context   = new BufferList();

	// index of the selected entry, -1 if none
	private int currentIndex = -1;

	/* Last error */
	private int errorCode = -1;

	/*************************************************************
	 * ACCESSORS
	 *************************************************************/

	private CertificateEntry getCurrentEntry()
	{
		if (currentIndex >= 0 && currentIndex < entries.size())
			return getEntry(currentIndex);
		else
			return entries.size() > 0 ? getEntry(0) : null;
	}

	private CertificateEntry getEntry(int idx)
	{
		return (CertificateEntry)(entries.get(idx));
	}

	/**
	 * Get the actual signer representation of the current entry in the container.
	 */
	public SignerCertificate getSigner()
	{
		CertificateEntry entry = getCurrentEntry();
		if(entry == null)
			return null;

		if(entry.workbookPart != null)
			return entry.workbookPart.selected;
		else if(entry.sharedStringsPart != null)
			return entry.sharedStringsPart.styleInfo;
		else if(entry.themePart != null)
			return entry.themePart.selected;
		else if(entry.relsPart != null)
			return entry.relsPart.certificate;
		else if(entry.contentTypes != null)
			return entry.contentTypes.selected;
		else
			return entry.sheetPart;
	}

	public void selectSubject(String subject)
	{
		currentIndex = -1;
		this.subject = subject;

		if(subject == null || subject.length() == 0 || subject.equals("*"))
			return;

		if(entries.size() == 0)
			return;
		else if(entries.size() == 1)
		{
			// A single entry: select the matching certificate inside it.
			if(((CertificateEntry)entries.get(0)).workbookPart != null)
			{
				// selects a certificate
				CertificateStore entry = ((CertificateEntry)entries.get(0)).workbookPart;
				int idx = CertificateUtil.indexOfSubject(entry.certificates, subject);
				if(idx < 0)
					throw new CompressionException(271, "No certificate in the store matches the given subject.");

				// get the certificate
				entry.selected = new SignerCertificate((RawCertificate)entry.certificates.get(idx));

				// set the key name if any
				if(!StringUtil2.isEmpty((String)entry.keyNames.get(idx)))
					CertificateUtil.setKeyName(entry.key, entry.resolveKeyName((String)entry.keyNames.get(idx)));
			}

			if(((CertificateEntry)entries.get(0)).themePart != null)
			{
				CertificateList entry = ((CertificateEntry)entries.get(0)).themePart;
				int idx = CertificateUtil.indexOfSubject(entry.certificates, subject);
				if(idx < 0)
					throw new CompressionException(271, "No certificate in the store matches the given subject.");
				entry.selected = new SignerCertificate((RawCertificate)entry.certificates.get(idx));
			}

			if(((CertificateEntry)entries.get(0)).contentTypes != null)
			{
				KeyedCertificateList entry = ((CertificateEntry)entries.get(0)).contentTypes;
				int idx = CertificateUtil.indexOfSubject(entry.certificates, subject);
                if(idx >= 0)
                {
    				entry.selected = new SignerCertificate((RawCertificate)entry.certificates.get(idx));

    				//set the key name
    				CertificateUtil.setKeyName(entry.key, (String)entry.keyNames.get(idx));
                }
			}

			return;
		}

		// We have more than one entry. Let's find the
		// entry for the given subject.
		Vector subjects = new Vector();
		for(int i = 0; i < entries.size(); i++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(i);
			if(entry.workbookPart != null)
				subjects.add(entry.workbookPart.selected.subject);
			if(entry.sharedStringsPart != null)
				subjects.add(entry.sharedStringsPart.styleInfo.subject);
			if(entry.themePart != null)
				subjects.add(entry.themePart.selected.subject);
			if(entry.sheetPart != null)
				subjects.add(entry.sheetPart.subject);
			if(entry.stylesPart != null)
				subjects.add(null);
			if(entry.relsPart != null)
				subjects.add(entry.relsPart.certificate);
			if(entry.contentTypes != null)
				subjects.add(entry.contentTypes.selected);
		}

		currentIndex = CertificateUtil.indexOfSubject(subjects, subject);
		if(currentIndex < 0)
			throw new CompressionException(271, "No certificate in the store matches the given subject.");
	}

	/**
	 * The last error that has occurred on the implemented object.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Checks if the current entry holds a certificate store.
	 */
	public boolean hasCertificateStore()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.workbookPart != null;
	}

	/**
	 * Checks if the current entry holds a certificate paired with a key.
	 */
	public boolean hasPairedCertificate()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.sharedStringsPart != null;
	}

	/**
	 * Checks if the current entry holds a certificate list.
	 */
	public boolean hasCertificateList()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.themePart != null;
	}

	/**
	 * Checks if the current entry holds a single certificate.
	 */
	public boolean hasSingleCertificate()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.sheetPart != null;
	}

	/**
	 * Checks if the current entry holds a key.
	 */
	public boolean hasKey()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.stylesPart != null;
	}

	/**
	 * Checks if the current entry holds a certificate loaded with its key.
	 */
	public boolean hasKeyPair()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.relsPart != null;
	}

	/**
	 * Checks if the current entry holds a keyed certificate list.
	 */
	public boolean hasKeyedCertificateList()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.contentTypes != null;
	}

	/**
	 * Checks if there is a private key in the container.
	 */
	public boolean hasPrivateKey()
	{
		CryptoKey pk = getPrivateKey();
		if(pk == null)
			return false;
		return pk.isPrivate();
	}

	/**
	 * Get the key in the current container entry.
	 *
	 * @return <code>null</code> if there is no key, the key otherwise.
	 */
    public CryptoKey getPrivateKey()
    {
		if(hasKey())
			return getCurrentEntry().stylesPart;
		else if(hasCertificateStore())
			return getCurrentEntry().workbookPart.key;
		else if(hasPairedCertificate())
			return getCurrentEntry().sharedStringsPart.rowInfo;
		else if(hasCertificateList())
			return getCurrentEntry().themePart.selected.key;
		else if(hasSingleCertificate())
			return getCurrentEntry().sheetPart.key;
		else if(hasKeyPair())
			return getCurrentEntry().relsPart.key;
		else if(hasKeyedCertificateList())
			return getCurrentEntry().contentTypes.key;
		return null;
	}

	/**
	 * Clears this SignatureContainer object from any entries and loaded data.
	 */
	public void clearAll()
	{
		entries.clear();
		subject = "";
		data    = ByteArrays.EMPTY_BYTES;
		dataStr = "";

		context.clear();

		currentIndex = -1;
	}

	/**
	 * Selects the entry matching the given subject name.
	 */
	public void setSubjectName(String value)
	{
		selectSubject(StringUtil2.normalize(value));
	}

	/**
	 * Loads the container from raw data.
	 */
	public void load(byte[] value)
	{
		loadWithPassword(value, "");
	}

	/**
	 * Loads the container from raw data protected by the given password.
	 */
	public void loadWithPassword(byte[] value, String pwd)
	{
		int[] ec = { 0 };
		boolean[] bIsP7Ext = { false };
		CertificateUtil.load(this, value, pwd, context, bIsP7Ext, ec);

		errorCode = ec[0];

		if(bIsP7Ext[0])
		{
			dataStr = StringUtil2.toText(value);
			data = CertificateUtil.decode(dataStr);
		}
		else
		{
			data = value;
		}
	}

	/**
	 * Adds an entry to the container.
	 */
	public void addEntry(CertificateEntry entry)
	{
		entries.add(entry);
	}

	/**
	 * Add a key to the container.
	 */
	public void addKey(CryptoKey key)
	{
		CertificateEntry sig = new CertificateEntry();
		sig.stylesPart = key;
		entries.add(sig);
	}

	/**
	 * Remove a key from the container.
	 */
	public void removeEntry(String name)
	{
		for(int i = 0; i < entries.size(); i++)
		{
			CertificateEntry sig = (CertificateEntry)entries.get(i);
			if(sig.stylesPart != null && sig.stylesPart.getName().equals(name))
			{
				entries.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Find a key by its name.
	 */
	public CryptoKey findEntry(String name)
	{
		for(int i = 0; i < entries.size(); i++)
		{
			CertificateEntry sig = (CertificateEntry)entries.get(i);
			if(sig.stylesPart != null && sig.stylesPart.getName().equals(name))
				return sig.stylesPart;
		}
		return null;
	}

	/**
	 * Get all the certificates in the container.
	 *
	 * @return a <code>Vector</code> containing all the certificates
	 *         in the current signature container.
	 */
	public Vector getAllEntries()
	{
		Vector result = new Vector();

		for(int i = 0; i < entries.size(); i++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(i);
			if(entry.workbookPart          != null)
			{
				for(int j = 0; j < entry.workbookPart.certificates.size(); j++)
					result.add(new SignerCertificate((RawCertificate)entry.workbookPart.certificates.get(j)));
			}
			else if(entry.themePart != null)
			{
				for(int j = 0; j < entry.themePart.certificates.size(); j++)
					result.add(new SignerCertificate((RawCertificate)entry.themePart.certificates.get(j)));
			}
			else if(entry.sheetPart      != null)
				result.add(entry.sheetPart);
			else if(entry.sharedStringsPart  != null)
				result.add(entry.sharedStringsPart.styleInfo);
			else if(entry.relsPart         != null  && entry.relsPart.certificate != null)
				result.add(entry.relsPart.certificate);
			else if(entry.contentTypes       != null)
			{
				for(int j = 0; j < entry.contentTypes.certificates.size(); j++)
					result.add(new SignerCertificate((RawCertificate)entry.contentTypes.certificates.get(j)));
			}
		}
		return result;
	}

	/**
	 * Get the name of the signature container context.
	 *
	 * @return a <code>String</code> containing the signature container context name.
	 */
	public String getContextName()
	{
		return context.get();
	}

	/**
	 * Reset the current signer in the container.
	 */
	public void resetSigner()
	{
		if(hasCertificateStore())
			getCurrentEntry().workbookPart.reset();
	}

	/**
	 * Pairs keys with the certificates they match.
	 */
	public boolean linkEntries()
	{
		boolean result = false;
		// Handle each key:
		for(int i = 0; i < entries.size(); i++)
		{
			if(getEntry(i).stylesPart != null && getEntry(i).stylesPart.isPrivate())
			{
				CryptoKey pkey = getEntry(i).stylesPart.getPublicKey();
				for(int j = 0; j < entries.size(); j++)
				{
					if(getEntry(j).sheetPart != null)
					{
						if(getEntry(j).sheetPart.key.matches(pkey))
						{
							// OK make them a pair:
							CellRefs ce = new CellRefs();
							ce.rowInfo = getEntry(i).stylesPart;
							ce.styleInfo = getEntry(j).sheetPart;

							getEntry(j).sharedStringsPart = ce;
							getEntry(j).sheetPart = null;

							result = true;
						}
					}
				}
			}
		}
		return result;
	}
}
