package com.lordara.android.sfilter.client;

import com.lordara.android.sfilter.core.SHTTPConstant;
import com.lordara.android.sfilter.core.SourceRequestCookies;
import com.lordara.android.sfilter.util.HttpUtils;
import com.lordara.pki.util.Hex;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;

/**
 * Gates a local proxy behind a one-time URL token that is exchanged for an access cookie; every
 * check returns early and passes when the feature is disabled.
 */
class AuthenticateProcess {
	boolean LOOP_FLAG=false;
	boolean AUTHENTICATED=false;
	int ISSUE_ACCESS_COOKIE_COUNT=0;
	final static int MAX_ACCESS_COOKIE_ISSUE_NUM=3;
	String issuedToken=null;
	String issuedAccessCookieCode=null;
	boolean isEnabled=false;
	
	/**
	 * 접근 토큰을 반환한다. 필요한 경우 토큰과 access cookie code를 새로 생성한다.
	 * @return String 접근 토큰 (기능 비활성화 시 빈 문자열)
	 * @throws NoSuchAlgorithmException
	 */
	protected String getToken() throws NoSuchAlgorithmException{
		String rs = "";
		if(isEnabled()==false){
			return rs;
			
		}
		//인증된 상태이거나 발급된 토큰이 없으면 토큰과 access cookie code를 새로 발급한다.
		//인증되지 않았고 이미 발급된 토큰이 있으면 그 토큰을 재사용한다.
		if(AUTHENTICATED==true || issuedToken==null){
			// A new token and cookie code are drawn together, so a previously issued access cookie
			// stops matching once a fresh token is handed out.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// 12 random bytes give a 24-character hex token; the 20-byte cookie code below gives
			// 40 characters.
			byte[] buf = new byte[12];
			random.nextBytes(buf);
			issuedToken = Hex.dumpHex(buf);
			
			buf =  new byte[20];
			random.nextBytes(buf);
			issuedAccessCookieCode = Hex.dumpHex(buf);
			
			rs = issuedToken;
		}else{
			rs = issuedToken;
		}
		return rs;
	}
	/**
	 * 인증 여부 체크.
	 * @return boolean 인증이 성공한 경우 true 
	 */
	boolean isAuthenticated(){
		// When disabled, callers see the client as authenticated, so no token is appended to URLs.
		if(isEnabled()==false){
			return true;
		}else{
			return AUTHENTICATED;
		}
	}
	/**
	 * Authenticate Process 기능이 활성화 되어있는지 체크(Default=disable)
	 * @return boolean
	 */
	public boolean isEnabled(){
		return isEnabled;
	}
	/**
	 * 접근토큰을 가지고 접속한 URL에 대한 처리.
	 * 토큰이 발급된 토큰과 일치하면 접근 쿠키값을 발급하고, 토큰을 제거한 URL로 스크립트를 통해 재이동 시킨다.
	 * 그렇지 않으면 403으로 응답한다.
	 */
	void isProcessedAuthentication(HttpRequest req,HttpResponse res) throws UnsupportedEncodingException{
		
		if(isEnabled()==false){
			return;
		}
		String targetURL=req.getRequestLine().getUri();
		int idx =targetURL.indexOf("?");
		// At most three access cookies are issued; after that every request with a query gets the
		// 403 below.
		if(idx!=-1 && ISSUE_ACCESS_COOKIE_COUNT<MAX_ACCESS_COOKIE_ISSUE_NUM ){//최대 접근쿠키 발행횟수 미만일 때만 처리.
			String queryString=targetURL.substring(idx+1,targetURL.length());
			String uri = targetURL.substring(0,idx);
			List<NameValuePair> params=HttpUtils.rawParse(queryString);
			
			String name=null;
			String value=null;
			for(int i=0;i<params.size();i++){
				NameValuePair param = params.get(i);	
				name=param.getName();
				value=param.getValue();
				// Only an exact match with the current token counts; a null issuedToken never
				// matches because equals(null) is false.
				if(name.equals(SHTTPConstant.TOKEN_QUERY_NAME)  && value.equals(issuedToken)){
					StringBuffer buf = new StringBuffer();
					boolean firstLine=true;
					buf.append(uri);
					for(int j=0;j<params.size();j++){
						NameValuePair npv=params.get(j);
						name=npv.getName();
						value=npv.getValue();
						// Every occurrence of the token parameter is dropped from the redirect
						// target, keeping all other pairs in their order.
						if(name.equals(SHTTPConstant.TOKEN_QUERY_NAME)){
							continue;
						}
						if(firstLine){
							buf.append("?");
							buf.append(name);
							buf.append("=");
							buf.append(value);
							firstLine=false;
						}else{
							buf.append("&");
							buf.append(name+"="+value);
						}
					}
					//200으로 사용
					res.setStatusCode(HttpStatus.SC_OK);
					res.addHeader("Set-Cookie",SHTTPConstant.SFPX_ACCESS_COOKIE_NAME+"="+issuedAccessCookieCode+"; Path=/");
					
					//스크립트 문자열 안에 들어가므로 따옴표, 역슬래시, '<' 를 이스케이프한다.
					String location = buf.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c");
					StringEntity entity = new StringEntity("<html><script type=\"text/javascript\">location.href=\""+location+"\";</script></html>");
					res.setEntity(entity);
					// The count rises only on a successful exchange, so it tracks issued cookies,
					// not attempts.
					ISSUE_ACCESS_COOKIE_COUNT++;
					return;			
				}
				
			}
		}
		// Any request without a valid token resets the count while it is below the limit; once it
		// reaches the limit it is never reset here.
		if(ISSUE_ACCESS_COOKIE_COUNT<MAX_ACCESS_COOKIE_ISSUE_NUM)
		{
			ISSUE_ACCESS_COOKIE_COUNT=0;
		}
		
		
		
			res.setStatusCode(HttpStatus.SC_FORBIDDEN);
			StringEntity entity = new StringEntity("403 : Access denied");
			res.setEntity(entity);

		
	}
	/**
	 * 인증 여부 판단.
	 * 접근쿠키코드를 가지고 있으면 인증된 것으로, 그렇지않으면 인증되지 않은 것으로 처리.
	 * @param cookie
	 * @param req
	 */
	void procAuthenticate(SourceRequestCookies cookie,HttpRequest req){
		if(isEnabled()==false){
			return;
		}
		// Reset first so each request is judged only by its own cookies.
		AUTHENTICATED=false;
		String[] tokens=cookie.getCookie(SHTTPConstant.SFPX_ACCESS_COOKIE_NAME);
		
		if(tokens!=null && tokens.length>=1){
			for(int i=0;i<tokens.length;i++){
				// Any one of several same-named cookies matching the current code is enough.
				if(tokens[i].equals(issuedAccessCookieCode)){
					AUTHENTICATED=true;
					return;
				}
			}	
		}
				
		
	}

	/**
	 * Authenticate Process 기능 활성화/비활성화 설정
	 * @param isEnabled boolean
	 */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	
}
