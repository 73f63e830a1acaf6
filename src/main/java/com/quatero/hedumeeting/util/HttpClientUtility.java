/*
 * Performs blocking HTTP and HTTPS requests with HttpURLConnection and maps each outcome to an
 * HttpResponse. getURL, postURL, downloadURL and httpRequest go through doHttpMethod, while
 * uploadImage and uploadImageToWeMeet go through doHttpPOSTUploadFile. Both build the connection
 * the same way: TLS settings for https URLs, the caller's headers, optional Basic authorization
 * and a default Content-Type. The running connection is published in a volatile field so that
 * cancelHttpRequest can disconnect it from another thread. Each request clears that field when it
 * ends, and because the field holds one connection, cancellation reaches whichever request set it
 * last.
 */
package com.quatero.hedumeeting.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientUtility {

	private static final String TAG = "HttpClientUtility";

	/**
	 * Compared against method.toUpperCase(), so callers may pass "post" or "get" in any letter
	 * case.
	 */
	public static final String mHTTP_METHOD_POST = "POST";
	public static final String mHTTP_METHOD_GET = "GET";

	/**
	 * A non-static inner class, so an instance needs an enclosing HttpClientUtility. The
	 * no-argument form is the failure result returned when a request throws: not successful, code
	 * 0, empty message and zero length.
	 */
	public class HttpResponse {
		public boolean mIsSuccess;
		public int mHttpCode;
		public String mMessage;
		public int mDownloadFileLen; // real download file len

		public HttpResponse() {
			mIsSuccess = false;
			mHttpCode = 0;
			mMessage = "";
			mDownloadFileLen = 0;
		}

		public HttpResponse(boolean isSuccess, int httpCode, String message,
				int downloadFileLen) {
			mIsSuccess = isSuccess;
			mHttpCode = httpCode;
			mMessage = message;
			mDownloadFileLen = downloadFileLen;
		}
	}

	/**
	 * The connection of the request in progress, or null. It is volatile so that a
	 * cancelHttpRequest call on another thread sees the value the request thread wrote.
	 */
	private volatile HttpURLConnection mCurHttpURLConnection = null;

	/**
	 * Installs a new TLS SSLContext whose only trust manager is mX509TrustManager, plus a hostname
	 * verifier that forwards to the platform default. The cast to HttpsURLConnection holds because
	 * callers invoke this only for URLs starting with "https", compared case-insensitively.
	 */
	private void httpsSettings(HttpURLConnection conn)
			throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, new TrustManager[] { mX509TrustManager }, null);
		HttpsURLConnection connHttps = (HttpsURLConnection) conn;
		connHttps.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		connHttps.setSSLSocketFactory(sc.getSocketFactory());
	}

	// Looks up the platform's default X509 trust manager for certificate validation
	private static X509TrustManager getDefaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore selects the system's default trust anchors. Any lookup failure is
			// rethrown as CertificateException, so it surfaces from the certificate checks.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

	/**
	 * Both client and server checks go to a default trust manager that is looked up again on each
	 * call, so a rejected chain throws CertificateException and aborts the handshake.
	 */
	private TrustManager mX509TrustManager = new X509TrustManager() {
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			Log.d(TAG, "X509TrustManager.checkServerTrusted()");
			getDefaultTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			Log.d(TAG, "X509TrustManager.checkClientTrusted()");
			getDefaultTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};

	/**
	 * Runs one request and maps the status. A status from 201 to 299 is success with an empty
	 * message. A status of 200 is success with the body read as text, or streamed into
	 * downLoadFilePath when that is not blank. Any other status is failure with the message "{}".
	 * Any exception, including a null urlStr or method, is caught and yields the default
	 * HttpResponse.
	 */
	private HttpResponse doHttpMethod(String urlStr, String bodyData, String dataType, String method, Map<String, String> headers,
			String httpUserName, String httpPassword, String downLoadFilePath) {
		HttpURLConnection conn = null;
		try {
			if (urlStr.toLowerCase().startsWith("https")) {
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
				httpsSettings(conn);
			} else {
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
			}

			// Published before any network I/O, so cancelHttpRequest can interrupt the connect,
			// the body write or the response read.
			mCurHttpURLConnection = conn;
			
			conn.setRequestMethod(method.toUpperCase());
			// Timeouts are in milliseconds: 20 s to connect and 60 s for each read.
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(60 * 1000);

			// Caller headers go first, so the checks below fill in Authorization and Content-Type
			// only when the map lacks them.
			if (headers != null) {
				Set<Entry<String, String>> mapKeys = headers.entrySet();
				for (Entry<String, String> mapEntry : mapKeys) {
					conn.setRequestProperty(mapEntry.getKey(),
							(mapEntry.getValue()));
				}
			}

			// Basic credentials are added only when there is no caller Authorization header and
			// the user name is non-empty. For example, user "a" with password "b" encodes "a:b" to
			// "YTpi" and is sent as "Basic YTpi". NO_WRAP keeps the value on one header line.
			if ((headers == null || !headers.containsKey("Authorization")) && (httpUserName != null && !httpUserName.isEmpty())){
				String authorizationBase64 = Base64.encodeToString((httpUserName + ":" + httpPassword).getBytes(),Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", "Basic "+ authorizationBase64);
				Log.d(TAG, "set header, 'Authorization: Basic ***'");
			}

			// Only the exact keys "Content-Type" and "content-type" count as a caller-supplied
			// type. The default is set only for POST, and a null or empty dataType gives
			// "application/json; charset=utf-8".
			if (headers == null || (!headers.containsKey("Content-Type") && !headers.containsKey("content-type"))) {

				if (dataType == null || dataType.isEmpty()){
					dataType = "application/json";
				}

				if (method.toUpperCase().contentEquals(mHTTP_METHOD_POST)) {
					conn.setRequestProperty("Content-Type",dataType + "; charset=utf-8");
				}
			}

			// setDoOutput lets a POST obtain the output stream for its body; a POST with null
			// bodyData still sends no body.
			if (method.toUpperCase().contentEquals(mHTTP_METHOD_POST)) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
			}

			if (method.toUpperCase().contentEquals(mHTTP_METHOD_POST) && bodyData != null) {

				Log.d(TAG, "doHttpMethod()\n" + method + " : " + urlStr + "\n" + "POST DATA: " + bodyData);

				// The body is encoded as UTF-8, matching the charset in the default Content-Type.
				// Closing the writer ends the request body before the status is read.
				PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
				// Send body
				out.print(bodyData);
				out.flush();
				out.close();
			} else {
				Log.d(TAG, "doHttpMethod()\n" + method + " : " + urlStr + "\n");
			}

			// getResponseCode sends the request if needed and blocks until the status arrives. The
			// range 201 to 299 is tested before 200, so 200 is the only 2xx status whose body is
			// read.
			int httpResponseCode = conn.getResponseCode();
			if (httpResponseCode >= 201 && httpResponseCode <= 299) {
				Log.d(TAG, "doHttpMethod(), Response: <" + method + "  " + urlStr + ">\n" + "HttpCode:" + httpResponseCode + ", Message body is empty.");
				return new HttpResponse(true, httpResponseCode, "", 0);
			} else if ( httpResponseCode == 200) {
				if (StringUtility.isBlank(downLoadFilePath)) {
					String httpResponseMsgBody = getHttpResponseMsgBody(conn);
					Log.d(TAG, "doHttpMethod(), Response: <" + method + "  " + urlStr + ">\n" + "HttpCode:" + httpResponseCode + "\nMessageBody:" + httpResponseMsgBody);
					return new HttpResponse(true, httpResponseCode, httpResponseMsgBody, 0);
				} else {
					// On a download the message stays empty and the byte count becomes
					// mDownloadFileLen. A read or write error thrown here falls to the catch
					// below.
					int downloadFileLen = downloadHttpResponseBodyToFile(conn, downLoadFilePath);
					String httpResponseMsgBody = "";
					Log.d(TAG, "doHttpMethod(), Response: <" + method + "  " + urlStr + ">\n" + "HttpCode:" + httpResponseCode + "\nDownloadLen:" + downloadFileLen + "\ndownloadFile:" + downLoadFilePath);
					return new HttpResponse(true, httpResponseCode, httpResponseMsgBody, downloadFileLen);
				}
			} else {
				Log.d(TAG, "doHttpMethod(), Response: <" + method + "  " + urlStr + ">\n" + "HttpCode:" + httpResponseCode);
				return new HttpResponse(false, httpResponseCode, "{}", 0);
			}

		} catch (Exception e) {
			Log.d(TAG, "doHttpMethod() catch a Exception");
			e.printStackTrace();
		} finally {
			Log.d(TAG, "doHttpMethod(), finally");
			if (conn != null) {
				conn.disconnect();
				conn = null;
				mCurHttpURLConnection = null;
			}
		}
		return new HttpResponse();
	}

	/**
	 * Sends one file as a multipart/form-data POST and maps the status as doHttpMethod does,
	 * except that a 200 body is always read as text. Unlike doHttpMethod, it returns null when an
	 * exception is caught.
	 */
	private HttpResponse doHttpPOSTUploadFile(String urlStr, String baseFilePath, String fileName, Map<String, String> headers,
			String httpUserName, String httpPassword) {
		Log.d(TAG, "doHttpPOSTUploadFile(), " + urlStr + ", " + baseFilePath + ", " + fileName);
		String method = HttpClientUtility.mHTTP_METHOD_POST;
		String CONTENT_TYPE_VALUE = "multipart/form-data"+"; boundary="+"----WebKitFormBoundaryRYzD7dvlia8K78Kd";
		String LINE_END = "\r\n";
		String BOUNDARY = "----WebKitFormBoundaryRYzD7dvlia8K78Kd";
		int MAX_BUFFER_SIZE = 1024 * 128;
		// The field name is "uploadPic" and the part type is always image/png, whatever the file
		// holds. The final blank line ends the part headers.
		StringBuffer partHeader = new StringBuffer();
		partHeader.append("--" + BOUNDARY + "\r\n");
		partHeader.append("Content-Disposition: form-data; name=\"uploadPic\"; filename=\"" + fileName + "\"" + "\r\n");
		partHeader.append("Content-Type: image/png" + "\r\n");
		partHeader.append("\r\n");//3. 上传文件之间要传两个回车换行
		
		StringBuffer partTrailer = new StringBuffer();
		// The CRLF ends the file bytes, and the delimiter with trailing "--" closes the last part.
		partTrailer.append("\r\n");
		partTrailer.append("--" + BOUNDARY + "--" + LINE_END);
		
		HttpURLConnection conn = null;
		try {
			if (urlStr.toLowerCase().startsWith("https")) {
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
				httpsSettings(conn);
			} else {
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
			}

			mCurHttpURLConnection = conn;
			
			conn.setRequestMethod(method.toUpperCase());
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(60 * 1000);

			if (headers != null) {
				Set<Entry<String, String>> mapKeys = headers.entrySet();
				for (Entry<String, String> mapEntry : mapKeys) {
					conn.setRequestProperty(mapEntry.getKey(), (mapEntry.getValue()));
				}
			}

			if ((headers == null || !headers.containsKey("Authorization")) && (httpUserName != null && !httpUserName.isEmpty())){
				String authorizationBase64 = Base64.encodeToString((httpUserName + ":" + httpPassword).getBytes(),Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", "Basic "+ authorizationBase64);
				Log.d(TAG, "set header, 'Authorization: Basic ***'");
			}

			// The boundary in this default must equal BOUNDARY, because the body delimiters are
			// built from it; a Content-Type supplied by the caller replaces it.
			if (headers == null || (!headers.containsKey("Content-Type") && !headers.containsKey("content-type"))) {
				conn.setRequestProperty("Content-Type",CONTENT_TYPE_VALUE);
			}
			
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");//设置编码
			
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			
			// The file is read from baseFilePath joined with fileName, the same name placed in the
			// part header.
			File file = new File(baseFilePath, fileName);
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int len = 0;
			
			// The body is the part header, then the raw file bytes in 128 KiB chunks (131072 bytes),
			// then the closing delimiter.
			dos.writeBytes(partHeader.toString());
			while((len=fis.read(buffer))!=-1){
				dos.write(buffer, 0, len);
			}
			fis.close();
			dos.writeBytes(partTrailer.toString());
			dos.flush();
			
			String httpResponseMsgBody = "";
			int httpResponseCode = conn.getResponseCode();
			if (httpResponseCode >= 201 && httpResponseCode <= 299) {
				Log.d(TAG, "doHttpPOSTUploadFile(), Response: <" + method + "  " + urlStr + ">\n" + "HttpCode:" + httpResponseCode + ", Message body is empty.");
				return new HttpResponse(true, httpResponseCode, "", 0);
			} else if ( httpResponseCode == 200) {
				httpResponseMsgBody = getHttpResponseMsgBody(conn);
				Log.d(TAG, "doHttpPOSTUploadFile(), Response: <" + method + "  " + urlStr + ">\n" + "HttpCode:" + httpResponseCode + "\nMessageBody:" + httpResponseMsgBody);
				return new HttpResponse(true, httpResponseCode, httpResponseMsgBody, 0);
			} else {
				Log.d(TAG, "doHttpPOSTUploadFile(), Response: <" + method + "  " + urlStr + ">\n" + "HttpCode:" + httpResponseCode);
				return new HttpResponse(false, httpResponseCode, "{}", 0);
			}
			
		}catch (Exception e) {
			Log.d(TAG, "doHttpPOSTUploadFile() catch a Exception");
			e.printStackTrace();
		}finally {
			Log.d(TAG, "doHttpPOSTUploadFile(), finally");
			if (conn != null) {
				conn.disconnect();
				conn = null;
				mCurHttpURLConnection = null;
			}
		}
		
		
		return null;
	}

	/**
	 * Reads the response as UTF-8 line by line and joins the lines without separators, so the
	 * body's line breaks are dropped. An exception while reading yields an empty string rather
	 * than a partial body.
	 */
	private String getHttpResponseMsgBody(HttpURLConnection conn) {
		String responseMsg = "";
		try {
			conn.getErrorStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));

			StringBuffer sb = new StringBuffer();
			String readStr;
			while ((readStr = in.readLine()) != null) {
				sb.append(readStr);
			}

			responseMsg = sb.toString();
		} catch (Exception e) {
			Log.d(TAG, "getHttpResponseMsgBody() catch an Exception");
			e.printStackTrace();
		}

		return responseMsg;
	}

	/**
	 * Returns the number of bytes written, 0 for an empty body. A read or write error is thrown to
	 * the caller, which then reports the request as failed.
	 */
	private int downloadHttpResponseBodyToFile(HttpURLConnection conn,
			String downLoadFilePath) throws IOException {
		// The file is opened without append, so any existing file at that path is overwritten.
		// Chunk lengths are summed as they are written: a 3000-byte body read as chunks such as
		// 1024, 1024 and 952 returns 3000.
		int downloadFileLen = 0;
		FileOutputStream fileOutputStream = null;

		try {
			InputStream fileInputStream = conn.getInputStream();

			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					fileInputStream);

			fileOutputStream = new FileOutputStream(
					downLoadFilePath);
			byte[] buffer = new byte[1024];
			int len;
			downloadFileLen = 0;
			while ((len = bufferedInputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
				downloadFileLen += len;
			}
			fileOutputStream.flush();
		} finally {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}

		return downloadFileLen;
	}

	public HttpResponse httpRequest(String urlStr, String bodyData, String dataType,
			String method, Map<String, String> headers, String httpUserName,
			String httpPassword) {
		return doHttpMethod(urlStr, bodyData, dataType, method,
				headers, httpUserName, httpPassword, null);
	}

	/**
	 * The volatile field is copied to a local first, so a request that ends on another thread and
	 * clears the field cannot cause a NullPointerException between the check and the disconnect.
	 * Any exception the disconnect raises in the running request is caught there and reported as a
	 * failed result.
	 */
	public void cancelHttpRequest() {
		HttpURLConnection conn = mCurHttpURLConnection;
		if (conn != null) {
			conn.disconnect();
			mCurHttpURLConnection = null;
		}

	}

	/**
	 * Returns the body, or an empty string on failure, on a 2xx status other than 200, or on a
	 * blank body.
	 */
	public String getURL(String urlStr, String httpUserName, String httpPassword) {
		String result;
		HttpResponse httpResponse = doHttpMethod(urlStr, null, null, mHTTP_METHOD_GET,
				null, httpUserName, httpPassword, null);
		if (httpResponse != null && httpResponse.mIsSuccess
				&& !StringUtility.isBlank(httpResponse.mMessage)) {
			result = httpResponse.mMessage;
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * No caller headers are passed, so the body is sent as "application/json; charset=utf-8"; the
	 * result follows the same rules as getURL.
	 */
	public String postURL(String urlStr, String bodyData, String httpUserName,
			String httpPassword) {
		String result;
		HttpResponse httpResponse = doHttpMethod(urlStr, bodyData, null, mHTTP_METHOD_POST,
				null, httpUserName, httpPassword, null);
		if (httpResponse != null && httpResponse.mIsSuccess
				&& !StringUtility.isBlank(httpResponse.mMessage)) {
			result = httpResponse.mMessage;
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * Returns the number of bytes written, or 0 on failure, on a 2xx status other than 200 and on
	 * an empty body, so 0 alone does not tell these cases apart. A POST method sends bodyData
	 * before the download.
	 */
	public int downloadURL(String urlStr, String bodyData, String method,
			String httpUserName, String httpPassword, String downLoadFilePath) {
		int result;
		HttpResponse httpResponse = doHttpMethod(urlStr, bodyData, null, method,
				null, httpUserName, httpPassword, downLoadFilePath);
		if (httpResponse != null && httpResponse.mIsSuccess
				&& httpResponse.mDownloadFileLen != 0) {
			result = httpResponse.mDownloadFileLen;
		} else {
			result = 0;
		}

		return result;
	}
	
	/**
	 * A successful, non-blank response is handed to JsonUtility.parseWeMeetHeadingUrl. A failure,
	 * a blank body or a blank parsed value each yields an empty string.
	 */
	public String uploadImageToWeMeet(String urlStr, String baseFilePath, String fileName) {
		String wemeetHeadingUrl = "";
		HttpResponse httpResponse = uploadImage(urlStr, baseFilePath, fileName);
		if (httpResponse != null && httpResponse.mIsSuccess && !StringUtility.isBlank(httpResponse.mMessage) ) {
			wemeetHeadingUrl = JsonUtility.parseWeMeetHeadingUrl(httpResponse.mMessage);
			if (!StringUtility.isBlank(wemeetHeadingUrl)){
				return wemeetHeadingUrl;
			} else {
				return "";
			}
		}
		return "";
	}

	/**
	 * Uploads without extra headers or credentials. The result is null when the upload threw,
	 * which is why the logging is guarded, and callers must check for null.
	 */
	public HttpResponse uploadImage(String urlStr, String baseFilePath, String fileName) {
		HttpResponse result = doHttpPOSTUploadFile(urlStr, baseFilePath, fileName,
				null, null, null);
		if (null != result) {
			String msg = "HttpCode:" + result.mHttpCode + ", Message:" + result.mMessage;
			Log.d(TAG, "uploadImage(), " + msg);
		}
		
		return result;
	}
}
