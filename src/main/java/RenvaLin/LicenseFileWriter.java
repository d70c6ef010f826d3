package RenvaLin;

/**
 * This task writes a license file.
 */
final class LicenseFileWriter implements LicenseTask {
	/**
	 * Returns null since there is no config section.
	 */
	@Override
	public String getName() {
		return null;
	}

	/**
	 * Downloads and writes a license file.
	 */
	@Override
	public void execute(Connection2 config) throws ProviderException {
		String stuff, data;
		String name = config.getProperty("Name");
		String email = config.getProperty("Email");
		String serialNumber = config.getProperty("ProductKey");
		String dir = config.getProperty("FileLocation");
		
		boolean isTrial = StringUtil.isEmpty(serialNumber);

		if (isTrial) {
			if (StringUtil.isEmpty(name))
				throw Messages.create("", "The 'Name' is required.", new Object[0]);
			if (StringUtil.isEmpty(email))
				throw Messages.create("", "The 'Email' is required.", new Object[0]);
		}

		if (StringUtil.isEmpty(dir))
			throw Messages.create("", "The 'FileLocation' is required.", new Object[0]);
		if (!StringUtil.fileExists(dir))
			throw Messages.create("",
				"The location doesn't exist. '{0}'", new Object[] {dir});
		if (!StringUtil.isDirectory(dir))
			throw Messages.create("",
				"The FileLocation should be a directory name.", new Object[0]);

		String productName = ProductInfo.PRODUCT;
		String buildNumber = ProductInfo.BUILD;
		String fileName = ProductInfo.FILE_NAME;
		
		String licServer = null;
		String loc = ProductInfo.getSetting("Lang");
		if (StringUtil.isEmpty(loc) || StringUtil.equalsIgnoreCase("en", loc)) {
			licServer = "license.vendor.example";
		} else {
			licServer = "license.vendor.example/" + loc;
		}
		
		String what = isTrial ? "trial license" : "license";
		
		String nodeId = NodeInfo.getNodeId();
		StringBuilder url = new StringBuilder();
		url.append("https://").append(licServer)
			.append("/lic/").append("?prod=").append(productName)
			.append("&nodeid=").append(nodeId)
			.append("&bld=").append(buildNumber)
			.append("&c=").append("1")
			.append("&setup=").append("true");
			
		if (isTrial) {
			url.append("&a=").append("itrial");
			url.append("&exp=").append("0");
		} else {
			url.append("&sno=").append(serialNumber);
			url.append("&rtk=").append("true");
			url.append("&a=").append("xset");
		}
		
		if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(email)) {
			url.append("&name=").append(name);
			url.append("&email=").append(email);
			url.append("&canemail=").append("0");
		}
			
		data = fetchLicenseData(url.toString(), what);

		String beMarker = "REGEDIT4";
		if (!data.startsWith(beMarker))
			throw Messages.create("",
				"Invalid {0} data: {1}", new Object[] {what, data});

		stuff = PathUtil.joinPath(dir, fileName + ".lic");
		try {
			ProtectedFiles.writeTextFile(FileEncoding.DEFAULT,
				data, stuff, 2, false);
		} catch (Exception e) {
			throw Messages.create("",
				"Unable to write {0} file: {1}", new Object[] {what, 
					StringUtil.asString(e), e});
		}
	}

	/**
	 * Downloads the license data.
	 * @em what is what we're downloading.
	 */
	private String fetchLicenseData(String url, String what) 
			throws ProviderException {
		HttpTransfer con;

		con = new HttpTransfer(null, this);
		try {
			con.config("EncodeURL=true");
			con.setTransferMode(1);
			con.setHeaders("x-skip-download: true");
			con.setFollowRedirects(true);
			if (!StringUtil.toBoolean(con.config(
					"UseManagedSecurityAPI"), false)) {
				con.setSecurityProvider(1); // use the unmanaged security API
			}
			con.download(url.toString());
		} catch (Exception e) {
			throw Messages.create("", 
				"Unable to download {0} file: {1}", new Object[] {what, 
					StringUtil.asString(e), e});
		}
		return StringUtil.asString(con.getResponse());
	}
}
