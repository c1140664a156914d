/*
 * Adds a form string of app and device details to outgoing HTTP requests as a request-filter
 * plugin. The string holds the app version, fixed browser fields, device and model, OS level and
 * line number. It is built on the first qualifying request from the constructor's Context and then
 * kept in a static cache shared by every instance. Qualifying uses the URI path only and skips
 * paths under /shttp. A form-encoded POST gets the string put in front of its body, and any other
 * method gets it as the whole body; both are reissued as POST with the original URI and headers.
 * Failures are logged and leave the request unchanged.
 */
package com.jalbemex.android.mbank.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lordara.android.sfilter.core.BasicPluginActionResult;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.PluginRequestFilterResult;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPClientPlugin;
import com.lordara.android.sfilter.core.SHTTPURLPatternChecker;
import com.lordara.android.sfilter.util.HttpUtils;
import com.lordara.android.sfilter.util.IOUtils;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

///HttpClient를 사용하는 DeviceInfoAttachPlugin
/**
 * DeviceInfoAttachPlugin
 * 수신 페이지에서 사용할 어플리케이션과 단말 관련 정보를 수신하고자 할때 사용하는 HttpClient용 Plugin 클래스.
 */
public final class DeviceInfoAttachPlugin extends SHTTPClientPlugin
{
	/**
	 * Built once per process; later instances and later context changes do not rebuild it.
	 */
	private static String cachedSystemInfo = null;
	private SHTTPURLPatternChecker urlPattern = null;
	private Context context = null;
	
	public DeviceInfoAttachPlugin(Context p_Context)	// 생성자 : 넘겨받은 context 를 멤버변수에 저장한다.
	{
		this.context = p_Context;
	}
	
	@Override
	public final String getPluginName() {
		return "CustDeviceInfoAttachPlugin" ;
	}

	@Override
	public final PluginRequestFilterResult doRequestFilter(boolean p_AttachForced, SHTTPClient p_Client, HttpRequest p_HttpReq) {
		String targetURI = p_HttpReq.getRequestLine().getUri();
		
		// 경로 부분만 패턴 비교에 사용
		try
		{
			// Turns "/app/login.do?x=1" into "/app/login.do"; if parsing throws, the raw URI stays
			// in use, and a URI without a path yields null, which the checks below treat as no
			// match.
			URI uri = new URI(targetURI);
			targetURI = uri.getPath();
		}
		catch(Exception e)
		{
		}
		
		if (!p_AttachForced) 
		{
			if (urlPattern == null || targetURI == null || !urlPattern.match(targetURI)) 
			{
				return BasicPluginActionResult.NoneResult ;
			}
		}
		
		// The parsed path decides the /shttp skip.
		if( targetURI != null && targetURI.startsWith("/shttp") )
		{
			return BasicPluginActionResult.NoneResult;
		}
		
		try
		{
			if (cachedSystemInfo == null)
			{
				// Fixed values, not read from any package.
				String applicationVersion = "INISAFESecureBrowserForAndroid";	// INISAFESecureBrowserForAndroid
				String mainAppVersion = "";
				String INISAFESecureBrowserVersion = "1.0.0.0";
				
				PackageInfo pkiInfo = null;
		    	try
		    	{
		    		pkiInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		    	}
		    	catch (Exception e)
		    	{
		    		pkiInfo = null;
		    	}
		    	if(pkiInfo != null)
		    	{
		    		// Appending to an empty string means a null versionName becomes the text
		    		// "null".
		    		mainAppVersion += pkiInfo.versionName;
		    	}
				
		    	// 단말 ID는 조회만 하고 전송하지 않음
		    	try
		    	{
		    		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		    	}
		    	catch (Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    	// Stays empty when the telephony lookup throws; if getLine1Number returns null,
		    	// StringBuffer.append writes "null" into the field.
		    	String PhoneNumber = "";	// 전화번호
		    	try
		    	{
		    		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    		PhoneNumber = tm.getLine1Number();	// 전화번호
			    }
		    	catch (Exception e)
			    {
		    		e.printStackTrace();
		    	}
		    	
			    final String ModelNames = Build.MODEL;
			    final String DeviceNames = Build.DEVICE;
			    final String OSNames = "Android";	// Android
			    // The API level as digits, for example "30".
			    final String OSVersions = String.valueOf(Build.VERSION.SDK_INT);
			    
			    // Values are appended as they are, without URL encoding, giving for example
			    // "ApplicationVersion=...&MainAppVersion=2.1&...&OSVersion=30&PhoneNumber=...".
			    cachedSystemInfo = new StringBuffer()	// 보안인증서버로 보낼 파라메터
					.append("ApplicationVersion=").append(applicationVersion)
					.append("&MainAppVersion=").append(mainAppVersion)
					.append("&INISAFESecureBrowserVersion=").append(INISAFESecureBrowserVersion)
					.append("&DeviceName=").append(DeviceNames)
					.append("&ModelName=").append(ModelNames)
					.append("&OSName=").append(OSNames)
					.append("&OSVersion=").append(OSVersions)
					.append("&PhoneNumber=").append(PhoneNumber)	// 전화번호
					.toString();
			}
			
			HttpEntity reqEntity = null;
			// A POST is assumed to carry an entity; a non-enclosing request throws
			// ClassCastException, and a missing content type throws, and both are logged below.
			if ("POST".equals(p_HttpReq.getRequestLine().getMethod()))
			{
				HttpEntity httpEntity = ((HttpEntityEnclosingRequest) p_HttpReq).getEntity();
				if ("application/x-www-form-urlencoded".equalsIgnoreCase(httpEntity.getContentType().getValue().split(";")[0].trim())) 
				{
					StringBuffer orgContent = new StringBuffer(cachedSystemInfo).append("&").append(IOUtils.toString(httpEntity.getContent()));
					reqEntity = new StringEntity(orgContent.toString());
				} 
				else 
				{
					return BasicPluginActionResult.NoneResult;
				}
			}
			else
			{
				reqEntity = new StringEntity(cachedSystemInfo);
			}
			((StringEntity) reqEntity).setContentType("application/x-www-form-urlencoded");
			
			// The rebuilt request keeps the original URI, query included, and all headers, but its
			// method is always POST.
			HttpRequest newHttpReq = HttpUtils.newHttpReuqest("POST", p_HttpReq.getRequestLine().getUri(), p_HttpReq.getAllHeaders(), (StringEntity) reqEntity) ;
			
			return new BasicPluginActionResult(newHttpReq) ;
		}
		catch (Exception e)
		{
			Logger.error("CustDeviceInfoAttachPlugin", "attachSystemInfo", "error", e);
		}
		return BasicPluginActionResult.NoneResult;
    }
	
	@Override
	public final void init(SHTTPClient p_Client, SHTTPClientPlugin[] p_Plugins) {
		// do nothing
		return ;    	
	}
	
	@Override
	public final void doResponseFilter(boolean p_AttachForced, SHTTPClient p_Client, HttpRequest p_HttpReq, HttpResponse p_HttpRes) {
		// do nothing. 
	}
}
