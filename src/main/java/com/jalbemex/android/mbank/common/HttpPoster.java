/*
 * Sends a form body by POST to baseUrl + "/" + urlPath using HttpURLConnection, writing and
 * reading EUC-KR text. The URL parts are set with the setters before post. On success the reply
 * lines are joined into a buffer read through getResponse. post returns true only when writing and
 * reading both finish, and false after any exception, with streams closed in the finally block.
 */
package com.jalbemex.android.mbank.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpPoster {

	/* ============================================ Fields */
	private String baseUrl; // 접속 서버
	private String urlPath; // 서버 상세 경로
	private StringBuffer response; // 수신 데이터

	/* ============================================ Accessor */
	public final StringBuffer getResponse() {
		return response;
	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public final void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public final boolean post(StringBuffer request) {
		URL url = null;
		HttpURLConnection urlcon = null;
		OutputStreamWriter osw = null;
		BufferedReader br = null;

		try {

			// Rejects only when both request and urlPath are empty; a null urlPath passes and
			// builds a URL ending in "/null", and a null request throws and returns false.
			if (("".equals(request.toString())) && ("".equals(urlPath))) {
				Log.d("LOG_TAG", "메세지/ID 생성 에러");
				return false;
			}

			if (this.baseUrl != null) {
				url = new URL(this.baseUrl + "/" + this.urlPath);
			} else {
				url = new URL("http://172.16.1.97" + "/" + this.urlPath);
			}

			urlcon = (HttpURLConnection) url.openConnection();
			urlcon.setDefaultUseCaches(false);
			urlcon.setDoOutput(true);
			urlcon.setRequestMethod("POST");
			urlcon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			// Five minutes (300000 ms) per read; no connect timeout is set.
			urlcon.setReadTimeout(300000);

			// --------------------------------------------------------------------------
			osw = new OutputStreamWriter(urlcon.getOutputStream(), "EUC-KR");

			osw.write(request.toString());
			osw.flush();

			// --------------------------------------------------------------------------
			// 응답한 결과를 읽기 위해 inputstream을 읽는다.
			br = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "EUC-KR"));
			String data = null;
			// Reset only once the input stream opens, so a failure before this point leaves the
			// previous reply in place.
			this.response = null;
			this.response = new StringBuffer();

			// readLine strips line terminators, so "a\nb" is stored as "ab".
			while ((data = br.readLine()) != null) {
				data.trim();
				this.response.append(data);
			}

		} catch (MalformedURLException mue) {
			Log.d("d", mue.getMessage() + " MalformedURLException 에러");
			return false;
		} catch (IOException ioe) {
			Log.d("d", ioe.getMessage() + " IOException 에러");
			return false;
		} catch (Exception ex) {
			Log.d("d", ex.getMessage() + "  HttpClientRun() | 에러가 발생하였습니다.");
			return false;
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			osw = null;
			br = null;
		}
		return true;
	}

}
