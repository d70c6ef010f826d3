/*
 * Builds HTML img tags for the Google chart image service, one gauge per parameter value. The
 * size, value and label are URL-encoded into each query string.
 */
package RenvaLin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <code>GoogleGaugeImage</code> displays a google gauge chart from a list of data points
 *
 */
public class GoogleGaugeImage implements Function {
	public GoogleGaugeImage() { }

	@Override
	public String evaluate(String[] params,
								String[] info) throws
			ProviderException {
		String tempStr = "";
		//optional label, width and height
		String gWidth = "225", gHeight = "125";
		// Optional overrides come from info: index 1 is the width and index 2 the height,
		// otherwise 225 by 125.
		if(info.length>1)gWidth = info[1];
		if(info.length>2)gHeight = info[2];
		for (int i = 0; i < params.length; i++) {
			String dataStr = params[i] + "%"; 
			// A label in info[0] replaces the default label on every gauge. The default is the
			// value plus a percent sign: param 40 gives "40%", encoded as 40%25.
			if(info.length>0)dataStr = info[0];
			tempStr += "<img src='";
			tempStr += "http://chart.apis.google.com/chart?chs=" + encodeParam(gWidth) + 
							"x" + encodeParam(gHeight) + "&cht=gom&chd=t:" + encodeParam(params[i]) + "&chl=" + encodeParam(dataStr);
			tempStr += "'>";
		}
		return tempStr;
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
