/*
 * HTTP provider that picks an XML or JSON exporter from the response content type and points it at
 * the continuation field used for paging. When page provider support is off, that path is mapped
 * to a rows@next column instead. It also sets authorization on the request, either a bearer token
 * or a CosRequests signature built from access key, secret key and region. It chooses the request
 * content type and turns 404 responses into NotFoundException.
 */
package RenvaLin;

public class PaginationHandler extends HttpProviderBase {

	private boolean pageProviderEnabled=true;
	
	@Override
	public AbstractExporter createExporter() throws ProviderException {
		// With both a default content type and __httptestfile set, the exporter is built up front
		// from the default type instead of waiting for a header.
		if (!StringUtil.isEmpty(params.get("defaultcontenttype")) && !StringUtil.isEmpty(params.get("__httptestfile")))
			return createPager(params.get("defaultcontenttype"));
		else
			return super.createExporter();
	}

	@Override
	public void onHeader(String name, String value) {
		try {
			if (StringUtil.equalsIgnoreCase(name,"content-type"))
				exporter = createPager(value);
		} catch (ProviderException pe) {
			// onHeader cannot throw ProviderException, so a failure to build the exporter is kept
			// in pendingError, and the header still reaches the parent.
			pendingError = pe;
		}
		
		super.onHeader(name, value);
	}
	
	private AbstractExporter createPager(String contentType) throws ProviderException {
		AbstractExporter p = null;

		// Once cleared here, pageProviderEnabled stays false for the object's life. It is cleared
		// when params is null, PAGEPROVIDER is absent or disablePageProvider is true.
		if (params == null || params.get("PAGEPROVIDER") == null || StringUtil.toBoolean(params.get("disablePageProvider"), false))
			pageProviderEnabled=false;

		// A content type containing xml, ignoring case, gets the XML exporter; every other type is
		// treated as JSON.
		if (StringUtil.contains(contentType, "xml", true)) {
			XmlExporter x = new XmlExporter(context);
			setNextLink(x,"/ListBucketResult/NextContinuationToken");
			x.writer.setSeparator('_');
			x.init();
			// Only the XML exporter is given this handler for page callbacks, and setNextLink runs
			// before init on both.
			x.setPageHandler(this);
			p = x;
		} else {
			JsonExporter j = new JsonExporter(context);
			setNextLink(j,"/json/next_url");
			j.init();
			p = j;		
		}
		
		return p;
	}
	
	private void setNextLink(AbstractExporter er, String xpath) {
		if (pageProviderEnabled) {
			if (er instanceof XmlExporter)
				((XmlExporter)er).writer.setNextPagePath(xpath);
			else if (er instanceof JsonExporter)
				((JsonExporter)er).queryWriter.setNextPagePath(xpath);
		} else {
			er.mappings.put(xpath, "rows@next");
		}		
	}
	
	@Override
	public void setupAuthentication() throws ProviderException {
		// A token takes precedence over key signing. If neither a token nor all three key values
		// are present, a 500 error is raised.
		if (!StringUtil.isEmpty(params.get("token")))
			request.setAuthorization("Bearer " + params.get("token"));
		else if (!StringUtil.isEmpty(params.get("AccessKey")) && !StringUtil.isEmpty(params.get("SecretKey")) && !StringUtil.isEmpty(params.get("Region"))) 
			CosRequests.sign(request, request.getUrl(), params.get("AccessKey"), params.get("SecretKey"), params.get("Region"));
		else
			throw Messages.create("500", "Access Token is null.",  new Object[] {});
			
		if (!StringUtil.isEmpty(params.get("ibm-service-instance-id")))
			request.setHeader("ibm-service-instance-id", params.get("ibm-service-instance-id"));
	}

	@Override
	public void setupContentType() throws ProviderException {
		if (StringUtil.toBoolean(params.get("isJobs"), false))
			request.setContentType("application/json");
        else
            request.setContentType("application/xml");
	}
	
	@Override
	public void handleError(Exception e) throws ProviderException {
		// A 404 is checked first, whatever e is. A null e, or an error whose message contains
		// Interrupted, is dropped without a throw.
		if (response.getStatus() == 404)
			throw new NotFoundException("The resource you tried to select was not found");
		else if (e!=null && !StringUtil.getMessage(e).contains("Interrupted"))
			super.handleError(e);
	}
	
}
