/*
 * Sends HTTP requests over HttpURLConnection and turns every outcome into a return value or one of
 * two checked exceptions. Each public call goes through open, which refuses when cancelled or
 * offline, applies timeouts and headers and records the connection in a shared field. The body is
 * then written, readResponse or the getFile loop reads the reply, and each finally block calls
 * close, which disconnects and clears that field. cancel sets a volatile flag that checkCancelled
 * tests between steps, and it disconnects the recorded connection so that blocked reads fail. The
 * connection field holds one connection, the one most recently opened.
 */
package com.melrevia.common.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.DownloadProgressListener;
import com.melrevia.common.exception.NetworkException;
import com.melrevia.common.exception.SdcardException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Plain HttpURLConnection requests for BaseRequest. get/post return an HttpResponse, getFile the
 * written File. Failures become NetworkException (1 no network, 2 cancelled, 3 timeout, 4 HTTP
 * status other than 200, 5 other I/O error, 6 unknown host) or, while writing a file,
 * SdcardException (1 cannot write, 2 other, 3 full). After cancel() every request fails with code 2.
 */
public class RemoteRequester {
	/**
	 * Milliseconds: a connect over 15 s or a read stalled over 30 s raises SocketTimeoutException,
	 * which toNetworkException turns into code 3.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	/**
	 * Volatile so that a cancel from another thread is seen by the next checkCancelled or
	 * toNetworkException on the request thread; nothing ever sets it back to false.
	 */
	private volatile boolean cancelled = false;
	/**
	 * The connection opened last. open sets it and close clears it, and cancel reads it to
	 * disconnect a request in flight.
	 */
	private volatile HttpURLConnection connection;

	public Object get(String url, Map<String, String> params, Map<String, String> headers) throws NetworkException {
		String query = encodeParams(params);
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		try {
			HttpURLConnection conn = open(url, "GET", headers);
			return readResponse(conn);
		} catch (IOException e) {
			// IOExceptions become codes 2, 3, 5 or 6. NetworkExceptions thrown inside are not
			// IOExceptions and pass through as they are.
			throw toNetworkException(e);
		} finally {
			close();
		}
	}

	public Object post(String url, Map<String, String> params, Map<String, String> headers) throws NetworkException {
		try {
			// The body is encoded before the connection opens, so its byte length is known for the
			// fixed-length mode below.
			byte[] body = encodeParams(params).getBytes(CHARSET);
			HttpURLConnection conn = open(url, "POST", headers);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends exactly body.length bytes with a Content-Length header rather than buffering
			// the body inside the connection.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// The body must be fully written and closed before readResponse asks for the status
			// code.
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			throw toNetworkException(e);
		} finally {
			close();
		}
	}

	/** multipart/form-data: the params as text parts, each file as a part named by its key. */
	public Object postFile(String url, Map<String, String> params, Map<String, File> files, Map<String, String> headers)
			throws NetworkException {
		return postMultipart(url, params, files, null, headers);
	}

	/** multipart/form-data: the params as text parts, each byte array as a file part named by its key. */
	public Object postFileByteArray(String url, Map<String, String> params, Map<String, byte[]> files,
			Map<String, String> headers) throws NetworkException {
		return postMultipart(url, params, null, files, headers);
	}

	/**
	 * Downloads url into filePath (parent folders are made). With currentLength > 0 the download
	 * resumes: a Range header is sent and a 206 answer is appended to the file. targetLength, when
	 * above 0, is the expected total used for progress if the server sends no length. Progress goes
	 * to listener.onProgress(written, total) on the calling thread. Returns the File.
	 */
	public Object getFile(String url, String filePath, long currentLength, long targetLength,
			DownloadProgressListener listener, Map<String, String> headers) throws NetworkException, SdcardException {
		File file = new File(filePath);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new SdcardException(SdcardException.NOT_WRITABLE);
		}
		if (dir != null && !dir.canWrite()) {
			throw new SdcardException(SdcardException.NOT_WRITABLE);
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			// Example: currentLength 1000 sends "Range: bytes=1000-", while currentLength 0 sends
			// no Range at all.
			HttpURLConnection conn = open(url, "GET", headers, currentLength > 0 ? "bytes=" + currentLength + "-" : null);
			int code = conn.getResponseCode();
			// Checked after the blocking status read, so a cancel during connect ends the call
			// here before any file is opened.
			checkCancelled();
			// Appends only when the server honours the Range with 206. A 200 reply to a resume is
			// written from byte 0 over the old file.
			boolean append = currentLength > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !append) {
				throw new NetworkException(NetworkException.HTTP_STATUS, String.valueOf(code));
			}
			long written = append ? currentLength : 0;
			long length = conn.getContentLength();
			// Example: resuming at 1000 with a 500-byte 206 body gives a total of 1500. With no
			// Content-Length (-1), the caller's targetLength is used instead.
			long total = length >= 0 ? written + length : targetLength;
			// Needs strictly more usable space than the announced body; an unknown or zero length
			// skips the check.
			if (dir != null && length > 0 && dir.getUsableSpace() <= length) {
				throw new SdcardException(SdcardException.FULL);
			}
			in = conn.getInputStream();
			try {
				// If the file cannot be opened for writing, this is reported as not writable
				// rather than as a network error.
				out = new FileOutputStream(file, append);
			} catch (IOException e) {
				throw new SdcardException(SdcardException.NOT_WRITABLE);
			}
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Checked once per buffer, so a cancel stops the copy within one read of up to
				// 8192 bytes.
				checkCancelled();
				try {
					out.write(buffer, 0, read);
				} catch (IOException e) {
					// A failed write is a storage problem, so it becomes an SdcardException
					// instead of falling into the IOException catch below.
					throw toSdcardException(e, dir);
				}
				written += read;
				if (listener != null) {
					listener.onProgress(written, total);
				}
			}
			try {
				out.close();
				// Set to null so the finally block does not close it again; an error on close is
				// reported as a storage error.
				out = null;
			} catch (IOException e) {
				throw toSdcardException(e, dir);
			}
			return file;
		} catch (IOException e) {
			// Reached for failures of the connection or the input stream; SdcardException and
			// NetworkException are not IOExceptions and leave unchanged.
			throw toNetworkException(e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			// Streams close before the connection disconnects, and a partly written file is left
			// on disk.
			close();
		}
	}

	/** Stops the running request; it and every later one fail with NetworkException code 2. */
	public void cancel() {
		cancelled = true;
		// Copied to a local so that close on the request thread, which clears the field, cannot
		// null it between the check and the use.
		final HttpURLConnection conn = connection;
		if (conn != null) {
			// disconnect can touch the socket, so it runs off the calling (often the main) thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A read blocked on the request thread can then throw IOException, which
						// toNetworkException maps to code 2 because cancelled is already set.
						conn.disconnect();
					} catch (Exception ignored) {
					}
				}
			}).start();
		}
	}

	private Object postMultipart(String url, Map<String, String> params, Map<String, File> files,
			Map<String, byte[]> byteFiles, Map<String, String> headers) throws NetworkException {
		// The boundary changes per call with the current time.
		String boundary = "----melrevia" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url, "POST", headers);
			conn.setDoOutput(true);
			// Chunk length 0 selects the default chunk size, so the total length need not be known
			// before files are streamed.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
					writeText(out, e.getValue() == null ? "" : e.getValue());
					writeText(out, "\r\n");
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					// A file part uses the file's own name as filename; byte-array parts below use
					// their key for both name and filename.
					writeFilePartHeader(out, boundary, e.getKey(), e.getValue().getName());
					InputStream in = new FileInputStream(e.getValue());
					try {
						copy(in, out);
					} finally {
						closeQuietly(in);
					}
					writeText(out, "\r\n");
				}
			}
			if (byteFiles != null) {
				for (Map.Entry<String, byte[]> e : byteFiles.entrySet()) {
					writeFilePartHeader(out, boundary, e.getKey(), e.getKey());
					out.write(e.getValue());
					writeText(out, "\r\n");
				}
			}
			// The closing delimiter ends with two extra dashes; every part before it opened with a
			// plain delimiter line.
			writeText(out, "--" + boundary + "--\r\n");
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			throw toNetworkException(e);
		} finally {
			close();
		}
	}

	private HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException,
			NetworkException {
		return open(url, method, headers, null);
	}

	private HttpURLConnection open(String url, String method, Map<String, String> headers, String range)
			throws IOException, NetworkException {
		// Refuses before any network work once cancelled, so a request made after cancel never
		// connects.
		checkCancelled();
		if (!isNetworkAvailable()) {
			throw new NetworkException(NetworkException.NO_NETWORK, "no network");
		}
		URLConnection c = new URL(url).openConnection();
		// Schemes other than HTTP, such as file:, throw here and surface as code 5.
		if (!(c instanceof HttpURLConnection)) {
			throw new IOException("not an http url: " + url);
		}
		HttpURLConnection conn = (HttpURLConnection) c;
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				// Entries with a null key or value are skipped rather than sent.
				if (e.getKey() != null && e.getValue() != null) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
		}
		if (range != null) {
			// Set after the caller's headers, so it replaces any Range they passed.
			conn.setRequestProperty("Range", range);
		}
		connection = conn;
		return conn;
	}

	private HttpResponse readResponse(HttpURLConnection conn) throws IOException, NetworkException {
		int code = conn.getResponseCode();
		checkCancelled();
		// Only 200 counts; any other status, 201 and 204 included, fails with code 4 and the
		// status number as message.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new NetworkException(NetworkException.HTTP_STATUS, String.valueOf(code));
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			closeQuietly(in);
		}
		// Checked again after the body is read, so a cancel during the read still wins over a
		// complete result.
		checkCancelled();
		// Decoded with the charset named in Content-Type, or UTF-8 when none is named or it is
		// unsupported.
		return new HttpResponse(code, new String(bytes.toByteArray(), charsetOf(conn.getContentType())),
				conn.getHeaderFields());
	}

	private void checkCancelled() throws NetworkException {
		if (cancelled) {
			throw new NetworkException(NetworkException.CANCELLED, "cancelled");
		}
	}

	private NetworkException toNetworkException(IOException e) {
		// Tested first: the disconnect done by cancel surfaces as some IOException, and that must
		// read as a cancellation, not as an I/O error.
		if (cancelled) {
			return new NetworkException(NetworkException.CANCELLED, "cancelled");
		}
		if (e instanceof SocketTimeoutException) {
			return new NetworkException(NetworkException.TIMEOUT, e.getMessage());
		}
		if (e instanceof UnknownHostException) {
			return new NetworkException(NetworkException.UNKNOWN_HOST, e.getMessage());
		}
		return new NetworkException(NetworkException.IO_ERROR, e.getMessage());
	}

	private static SdcardException toSdcardException(IOException e, File dir) {
		// String.valueOf turns a null message into "null", so the contains checks cannot throw.
		String msg = String.valueOf(e.getMessage());
		// A full volume is inferred from the error text or from zero usable space; every other
		// failure is code 2.
		if (msg.contains("ENOSPC") || msg.contains("No space") || (dir != null && dir.getUsableSpace() == 0)) {
			return new SdcardException(SdcardException.FULL);
		}
		return new SdcardException(SdcardException.OTHER);
	}

	private void close() {
		HttpURLConnection conn = connection;
		// Cleared before disconnecting, so a cancel arriving now finds no connection to
		// disconnect.
		connection = null;
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception ignored) {
			}
		}
	}

	/** True unless the connectivity service positively reports no active network. */
	@SuppressLint("MissingPermission")
	private static boolean isNetworkAvailable() {
		try {
			Context context = CommonManager.application;
			if (context == null) {
				// Before the application context is set there is nothing to ask, so the request is
				// let through.
				return true;
			}
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return true;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			// No permission to ask, or no service: let the request itself find out.
			return true;
		}
	}

	/**
	 * Example: {q="a b", n=null} encodes to "q=a+b&n=". Null keys are dropped, and the order
	 * follows the map's iteration.
	 */
	static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch cannot be
			// reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				// Example: for text/html; Charset="ISO-8859-1" the match ignores case, and
				// dropping the 8-character prefix and the quotes gives ISO-8859-1.
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					String cs = part.substring(8).replace("\"", "").trim();
					try {
						// isSupported throws for malformed names; those, like unknown names, fall
						// through to UTF-8.
						if (java.nio.charset.Charset.isSupported(cs)) {
							return cs;
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
		return CHARSET;
	}

	private static void writeFilePartHeader(OutputStream out, String boundary, String name, String fileName)
			throws IOException {
		writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(CHARSET));
	}

	/**
	 * Copies until end of stream and closes neither stream; the callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
