package RenvaLin;

import java.util.Vector;

/**
 * Holds certificate and key entries loaded from raw data. currentIndex selects one entry for the
 * accessors, with entry 0 used as the fallback.
 */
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
		// An unset or out-of-range index falls back to the first entry. The result is null only
		// when the container is empty.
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

		// The first part present decides the signer, in this order. If none is set, the plain
		// certificate is returned, which may be null.
		if(entry.certificateStore != null)
			return entry.certificateStore.selected;
		else if(entry.pairedCertificate != null)
			return entry.pairedCertificate.certificate;
		else if(entry.certificateList != null)
			return entry.certificateList.selected;
		else if(entry.keyPair != null)
			return entry.keyPair.certificate;
		else if(entry.keyedCertificateList != null)
			return entry.keyedCertificateList.selected;
		else
			return entry.certificate;
	}

	public void selectSubject(String subject)
	{
		// Resetting first means null, empty or "*" leave no explicit selection, so the first entry
		// is used.
		currentIndex = -1;
		this.subject = subject;

		if(subject == null || subject.length() == 0 || subject.equals("*"))
			return;

		if(entries.size() == 0)
			return;
		else if(entries.size() == 1)
		{
			// A single entry: select the matching certificate inside it.
			if(((CertificateEntry)entries.get(0)).certificateStore != null)
			{
				// selects a certificate
				CertificateStore entry = ((CertificateEntry)entries.get(0)).certificateStore;
				// In a store the match also selects a key name, and no match throws 271.
				int idx = CertificateUtil.indexOfSubject(entry.certificates, subject);
				if(idx < 0)
					throw new CompressionException(271, "No certificate in the store matches the given subject.");

				// get the certificate
				entry.selected = new SignerCertificate((RawCertificate)entry.certificates.get(idx));

				// set the key name if any
				if(!StringUtil2.isEmpty((String)entry.keyNames.get(idx)))
					CertificateUtil.setKeyName(entry.key, entry.resolveKeyName((String)entry.keyNames.get(idx)));
			}

			if(((CertificateEntry)entries.get(0)).certificateList != null)
			{
				CertificateList entry = ((CertificateEntry)entries.get(0)).certificateList;
				int idx = CertificateUtil.indexOfSubject(entry.certificates, subject);
				if(idx < 0)
					throw new CompressionException(271, "No certificate in the store matches the given subject.");
				entry.selected = new SignerCertificate((RawCertificate)entry.certificates.get(idx));
			}

			// Unlike a store or a list, no match in a keyed list does not throw and keeps the
			// earlier selection.
			if(((CertificateEntry)entries.get(0)).keyedCertificateList != null)
			{
				KeyedCertificateList entry = ((CertificateEntry)entries.get(0)).keyedCertificateList;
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
			if(entry.certificateStore != null)
				subjects.add(entry.certificateStore.selected.subject);
			if(entry.pairedCertificate != null)
				subjects.add(entry.pairedCertificate.certificate.subject);
			if(entry.certificateList != null)
				subjects.add(entry.certificateList.selected.subject);
			if(entry.certificate != null)
				subjects.add(entry.certificate.subject);
			if(entry.key != null)
				subjects.add(null);
			if(entry.keyPair != null)
				subjects.add(entry.keyPair.certificate);
			if(entry.keyedCertificateList != null)
				subjects.add(entry.keyedCertificateList.selected);
		}

		// The index found in the subject list becomes currentIndex; no match throws 271.
		currentIndex = CertificateUtil.indexOfSubject(subjects, subject);
		if(currentIndex < 0)
			throw new CompressionException(271, "No certificate in the store matches the given subject.");
	}

	/**
	 * The last error that has occurred on the implemented object.
	 */
	public int getErrorCode()
	{
		// -1 until the first load sets it.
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

		return se.certificateStore != null;
	}

	/**
	 * Checks if the current entry holds a certificate paired with a key.
	 */
	public boolean hasPairedCertificate()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.pairedCertificate != null;
	}

	/**
	 * Checks if the current entry holds a certificate list.
	 */
	public boolean hasCertificateList()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.certificateList != null;
	}

	/**
	 * Checks if the current entry holds a single certificate.
	 */
	public boolean hasSingleCertificate()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.certificate != null;
	}

	/**
	 * Checks if the current entry holds a key.
	 */
	public boolean hasKey()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.key != null;
	}

	/**
	 * Checks if the current entry holds a certificate loaded with its key.
	 */
	public boolean hasKeyPair()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.keyPair != null;
	}

	/**
	 * Checks if the current entry holds a keyed certificate list.
	 */
	public boolean hasKeyedCertificateList()
	{
		CertificateEntry se = getCurrentEntry();
		if(se == null)
			return false;

		return se.keyedCertificateList != null;
	}

	/**
	 * Checks if there is a private key in the container.
	 */
	public boolean hasPrivateKey()
	{
		CryptoKey pk = getPrivateKey();
		if(pk == null)
			return false;
		// Having a key is not enough; it must be a private key.
		return pk.isPrivate();
	}

	/**
	 * Get the key in the current container entry.
	 *
	 * @return <code>null</code> if there is no key, the key otherwise.
	 */
    public CryptoKey getPrivateKey()
    {
		// Checks run in a fixed order. A bare key wins over any certificate key in the same entry.
		// Each has-check looks at the current entry again.
		if(hasKey())
			return getCurrentEntry().key;
		else if(hasCertificateStore())
			return getCurrentEntry().certificateStore.key;
		else if(hasPairedCertificate())
			return getCurrentEntry().pairedCertificate.key;
		else if(hasCertificateList())
			return getCurrentEntry().certificateList.selected.key;
		else if(hasSingleCertificate())
			return getCurrentEntry().certificate.key;
		else if(hasKeyPair())
			return getCurrentEntry().keyPair.key;
		else if(hasKeyedCertificateList())
			return getCurrentEntry().keyedCertificateList.key;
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

		// With no selection, later accessors fall back to the first entry.
		currentIndex = -1;
	}

	/**
	 * Selects the entry matching the given subject name.
	 */
	public void setSubjectName(String value)
	{
		// The value is normalized before matching.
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
		// Single-element arrays act as out parameters that CertificateUtil.load fills.
		int[] ec = { 0 };
		boolean[] bIsP7Ext = { false };
		CertificateUtil.load(this, value, pwd, context, bIsP7Ext, ec);

		errorCode = ec[0];

		// When the flag is set, the raw bytes are text that is decoded to produce data. Otherwise
		// the caller's array is stored as is.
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
		sig.key = key;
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
			// Only entries that hold a key are compared by name. The loop stops after the first
			// removal, so the indexes of later entries do not matter.
			if(sig.key != null && sig.key.getName().equals(name))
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
			// Returns the first key with that name.
			if(sig.key != null && sig.key.getName().equals(name))
				return sig.key;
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

		// Each entry adds only its first present part, in this order. Stores, lists and keyed
		// lists expand to one signer per raw certificate. Key-only entries add nothing.
		for(int i = 0; i < entries.size(); i++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(i);
			if(entry.certificateStore          != null)
			{
				for(int j = 0; j < entry.certificateStore.certificates.size(); j++)
					result.add(new SignerCertificate((RawCertificate)entry.certificateStore.certificates.get(j)));
			}
			else if(entry.certificateList != null)
			{
				for(int j = 0; j < entry.certificateList.certificates.size(); j++)
					result.add(new SignerCertificate((RawCertificate)entry.certificateList.certificates.get(j)));
			}
			else if(entry.certificate      != null)
				result.add(entry.certificate);
			else if(entry.pairedCertificate  != null)
				result.add(entry.pairedCertificate.certificate);
			else if(entry.keyPair         != null  && entry.keyPair.certificate != null)
				result.add(entry.keyPair.certificate);
			else if(entry.keyedCertificateList       != null)
			{
				for(int j = 0; j < entry.keyedCertificateList.certificates.size(); j++)
					result.add(new SignerCertificate((RawCertificate)entry.keyedCertificateList.certificates.get(j)));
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
		// Only store entries have a signer to reset; other entries are left unchanged.
		if(hasCertificateStore())
			getCurrentEntry().certificateStore.reset();
	}

	/**
	 * Pairs keys with the certificates they match.
	 */
	public boolean linkEntries()
	{
		// Every private key is compared with every bare certificate, so one key can pair with
		// several certificates. The key's own entry stays in the list.
		boolean result = false;
		// Handle each key:
		for(int i = 0; i < entries.size(); i++)
		{
			if(getEntry(i).key != null && getEntry(i).key.isPrivate())
			{
				CryptoKey pkey = getEntry(i).key.getPublicKey();
				for(int j = 0; j < entries.size(); j++)
				{
					if(getEntry(j).certificate != null)
					{
						if(getEntry(j).certificate.key.matches(pkey))
						{
							// OK make them a pair:
							CellRefs ce = new CellRefs();
							ce.key = getEntry(i).key;
							ce.certificate = getEntry(j).certificate;

							getEntry(j).pairedCertificate = ce;
							// Clearing the bare certificate keeps later keys from matching it
							// again.
							getEntry(j).certificate = null;

							result = true;
						}
					}
				}
			}
		}
		// True if at least one pair was made.
		return result;
	}
}
