/*
 * Sends form-encoded POSTs and plain GETs through HttpURLConnection and returns the status code,
 * the UTF-8 body and the header map as an HttpResponse. httpPostWithRetries appends package,
 * version, OS release, model and optional seed fields to the caller's builder. It then tries up to
 * the given count with a 15 second pause between attempts, and turns to resolveDns when a host
 * name cannot be resolved. resolveDns queries a DNS-over-HTTPS JSON endpoint through httpGet and
 * keeps answers in the shared static dnsCache until their TTL runs out. Failures go through
 * handleErrorResponse, which logs the server's error body and wraps the failure in
 * HttpIOException.
 */
package app.billing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import de.syrero.android.core.util.HttpIOException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	/**
	 * Shared generator, used only to pick one of several DNS answers.
	 */
	public static final Random random = new Random();

	/**
	 * Maps a host name to a resolved address with its expiry, and is read and written only inside
	 * synchronized (dnsCache) because HashMap itself is not thread-safe.
	 */
	public static final HashMap<String, DnsEntry> dnsCache = new HashMap<>();

	/**
	 * Performs one GET with 10 second connect and read timeouts and caching off. It returns null
	 * only when the status is -1. An IOException leaves as HttpIOException through
	 * handleErrorResponse, and any other Throwable is wrapped in HttpIOException directly.
	 */
	public static HttpResponse httpGet(final String us, Context activity, boolean onlyStrongTls) throws IOException {

		HttpURLConnection urlc = null;

		InputStream is = null;

		try {
			final boolean metered = DeviceHelper.isMeteredConnection(activity);

			final URL url = new URL(us);
			// When DeviceHelper reports a metered connection, HTTPS requests bypass any proxy
			// through Proxy.NO_PROXY, while plain HTTP still uses the default proxy selection.
			if (metered && us.startsWith("https")) {
				urlc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			} else {
				urlc = (HttpURLConnection) url.openConnection();
			}
			urlc.setConnectTimeout(10000);
			urlc.setReadTimeout(10000);
			urlc.setRequestMethod("GET");

			// Only strong-TLS mode asks the server to close the connection after the response.
			if (onlyStrongTls) {
				urlc.setRequestProperty("Connection", "close");
			}
			urlc.setUseCaches(false);
			urlc.setDoInput(true);
			urlc.setDoOutput(false);
			is = urlc.getInputStream();
			// The body is read before getResponseCode, and readBytes sizes its buffer from
			// Content-Length.
			final byte[] buffer = readBytes(urlc, is);

			final int res = urlc.getResponseCode();
			if (res == -1)
				return null;

			String answer = new String(buffer, "UTF-8");
			return new HttpResponse(res, answer, urlc.getHeaderFields());
		} catch (final IOException e) {
			// With throwException true, handleErrorResponse always throws, so this IOException
			// leaves as an HttpIOException carrying the error body and status.
			handleErrorResponse(urlc, e, true);
			return null;
		} catch (final Throwable t) {
			throw new HttpIOException(null, t, 0);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
			if (urlc != null) {
				urlc.disconnect();
			}
		}
	}

	/**
	 * Reads the error stream, if any, into memory and logs it with the status code. res stays -1
	 * when there is no connection or the status cannot be read. IllegalStateException and
	 * IOException raised while reading are swallowed, so the exception passed in is the one
	 * wrapped.
	 */
	public static void handleErrorResponse(HttpURLConnection urlc, IOException e, boolean throwException) throws IOException {
		String error = null;
		InputStream es = null;
		int res = -1;
		if (urlc != null) {
			try {
				res = urlc.getResponseCode();
				es = urlc.getErrorStream();
				if (es != null) {
					es = new BufferedInputStream(es);
					byte[] errorBuffer = new byte[0];
					{
						final byte[] buffer = new byte[8192];
						// Grows the array by copying after each read of at most 8192 bytes. For
						// example, reads returning 8192 and then 1808 bytes produce two
						// reallocations and a 10000-byte array.
						for (;;) {

							int l = es.read(buffer);
							if (l < 0)
								break;
							byte[] replace = new byte[errorBuffer.length + l];
							System.arraycopy(errorBuffer, 0, replace, 0, errorBuffer.length);
							System.arraycopy(buffer, 0, replace, errorBuffer.length, l);
							errorBuffer = replace;
						}
					}
					// Decoded with the platform default charset, unlike successful bodies, which
					// are decoded as UTF-8.
					error = new String(errorBuffer);

					Log.w("AppCore", "HTTP error " + res + " " + error);
				}
			} catch (IllegalStateException e2) {
			} catch (final IOException e3) {
			} finally {
				if (es != null) {
					try {
						es.close();
					} catch (final IOException e2) {
					}
				}
			}
		}
		// Retry loops pass false for attempts that will be repeated, so only the final failure
		// becomes an HttpIOException.
		if (throwException) {
			throw new HttpIOException(error, e, res);
		}
	}

	/**
	 * Replaces the host of a non-HTTPS URL with a looked-up address, keeping protocol, port and
	 * path, and returns HTTPS URLs unchanged. Any IOException, including an invalid or empty
	 * answer, returns the original URL. JSON errors also return it, after being reported to
	 * CrashLogger.
	 */
	static public URL resolveDns(Context context, URL url, boolean isHttpPost) {
		try {
			final String protocol = url.getProtocol();
			final String host = url.getHost();
			if (!protocol.equals("https")) {
				long now = System.currentTimeMillis();
				// The whole lookup, including the network request, runs under the cache lock, so
				// concurrent lookups for any host wait on each other.
				synchronized (dnsCache) {
					DnsEntry entry = dnsCache.get(host);
					if (entry != null) {
						// A cached entry is reused while its expiry is at or after the current
						// time.
						if (entry.expiry >= now) {
							return new URL(url.getProtocol(), entry.address, url.getPort(), url.getFile());
						}
					}
					String answer = null;
					final HttpResponse hr = HttpClient.httpGet("https://dns.google.com/resolve?name=" + host, context, true);
					if (hr != null) {
						answer = HttpResponse.bodyOf(hr);
					}
					if (answer != null) {
						JSONObject json = new JSONObject(answer);
						// A response without an Answer array throws JSONException, which is logged
						// and yields the original URL.
						JSONArray array = json.getJSONArray("Answer");
						final int num = array.length();
						if (num != 0) {
							// With several records one is picked at random, so nextInt(3) gives
							// index 0, 1 or 2, while a single record always uses index 0.
							final int index = num > 1 ? random.nextInt(num) : 0;
							json = array.getJSONObject(index);
							String address = json.getString("data");
							// TTL arrives in seconds, so a TTL of 300 gives 300000 ms and an
							// expiry five minutes ahead. A missing TTL gives 0, which makes the
							// entry reusable only within the same millisecond.
							long ttl = 1000 * json.optLong("TTL", 0);
							dnsCache.put(host, new DnsEntry(address, now + ttl));
							return new URL(url.getProtocol(), address, url.getPort(), url.getFile());
						} else {
							throw new IOException("length == 0");
						}
					} else {
						throw new IOException("invalid response");
					}
				}
			} else {
				return url;
			}
		} catch (JSONException e) {
			CrashLogger.getInstance().logException(e);
			return url;
		} catch (IOException e) {
			return url;
		}
	}

	/**
	 * Uses two attempts, so one failure is retried after a 15 second pause.
	 */
	public static HttpResponse httpPost(final String us, Context activity, StringBuilder params, String myPackage, String seed, String uuid) throws IOException {
		return httpPostWithRetries(us, activity, params, myPackage, seed, uuid, 2);
	}

	/**
	 * The body is encoded once and sent unchanged on every attempt, and the appended fields stay
	 * in the caller's builder. Returns the first response with a status other than -1. Returns
	 * null when interrupted during a pause, or when the loop runs out without a response and
	 * without throwing.
	 */
	public static HttpResponse httpPostWithRetries(final String us, Context activity, StringBuilder params, String myPackage, String seed, String uuid,
			int retries) throws IOException {
		// The package field carries the running app's package name, while the version is looked up
		// for myPackage.
		final String name = activity.getPackageName();
		byte[] bytes;
		try {
			params.append("&package=");
			params.append(URLEncoder.encode(name, "UTF-8"));
			String version = "unknown";
			try {
				// If myPackage is not found, the version stays "unknown" and is still sent, both
				// as a form field and in the AppVersion header.
				final PackageInfo pi = activity.getPackageManager().getPackageInfo(myPackage, 0);
				version = pi.versionName;
			} catch (final PackageManager.NameNotFoundException e) {
			}
			params.append("&version=");
			params.append(URLEncoder.encode(version, "UTF-8"));
			params.append("&android=");
			params.append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
			params.append("&model=");
			params.append(URLEncoder.encode(Build.MODEL, "UTF-8"));
			if (seed != null) {
				params.append("&seed=");
				params.append(URLEncoder.encode(seed, "UTF-8"));
			}
			bytes = params.toString().getBytes("UTF-8");

			// A zero or negative count is raised to a single attempt.
			if (retries <= 0)
				retries = 1;

			HttpURLConnection urlc = null;

			OutputStream os = null;
			InputStream is = null;

			try {
				URL url = new URL(us);

				for (int i = 0; i < retries; i++) {
					// Every attempt after the first waits 15 seconds first, and an interrupt
					// during that wait returns null.
					if (i > 0) {
						try {
							Thread.sleep(15000L);
						} catch (InterruptedException e) {
							return null;
						}
					}

					try {
						final boolean metered = DeviceHelper.isMeteredConnection(activity);
						if (metered && us.startsWith("https")) {
							urlc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
						} else {
							urlc = (HttpURLConnection) url.openConnection();
						}

						urlc.setConnectTimeout(10000);
						urlc.setReadTimeout(10000);
						urlc.setRequestMethod("POST");
						urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						// Content-Length is the byte length of the UTF-8 body, not its character
						// count.
						urlc.setRequestProperty("Content-Length", Integer.toString(bytes.length));
						urlc.setRequestProperty("Connection", "close");
						urlc.setRequestProperty("AppVersion", version);
						if (uuid != null) {
							urlc.setRequestProperty("Origin", uuid);
						}
						urlc.setUseCaches(false);
						urlc.setDoInput(true);
						urlc.setDoOutput(true);

						os = new BufferedOutputStream(urlc.getOutputStream());
						os.write(bytes);
						os.flush();
						os.close();
						// os is cleared after a successful close so the finally block does not
						// close it again.
						os = null;

						is = urlc.getInputStream();
						final byte[] buffer = readBytes(urlc, is);

						final int res = urlc.getResponseCode();
						// A status of -1 moves on to the next attempt after the usual pause, and
						// on the last attempt the loop ends and null is returned.
						if (res == -1)
							continue;

						final String answer = new String(buffer, "UTF-8");
						return new HttpResponse(res, answer, urlc.getHeaderFields());
					} catch (final UnknownHostException t) {
						// On an unresolvable host the URL is passed through resolveDns. If the URL
						// comes back unchanged, the failure is handled like any other. Otherwise
						// the next attempt uses the returned URL, and a rewrite on the final
						// attempt ends the loop with null.
						final URL nurl = resolveDns(activity, url, true);
						if (nurl.equals(url)) {
							handleErrorResponse(urlc, t, i + 1 >= retries);
						}
						url = nurl;
					} catch (final IOException e) {
						// Throws only on the last attempt; for example, with retries 2, the
						// failure at i = 1 throws because 1 + 1 >= 2.
						handleErrorResponse(urlc, e, i + 1 >= retries);
					} catch (final Throwable e) {
						// Any non-IOException failure stops the loop at once instead of retrying.
						throw new HttpIOException(null, e, 0);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (final IOException e) {
							}
						}
						if (os != null) {
							try {
								os.close();
							} catch (final IOException e) {
							}
						}
						if (urlc != null) {
							urlc.disconnect();
						}
					}
				}
			} catch (final MalformedURLException e) {
				throw new HttpIOException(null, e, 0);
			}

			return null;
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A positive Content-Length preallocates exactly that many bytes and fills them, and 0 gives
	 * an empty array. An unknown length (-1) grows the array by copying after each read of up to
	 * 4096 bytes.
	 */
	public static byte[] readBytes(HttpURLConnection connection, InputStream is) throws IOException {
		byte[] buffer;
		{
			final int cl = connection.getContentLength();
			if (cl == 0) {
				buffer = new byte[0];
			} else if (cl > 0) {
				buffer = new byte[cl];
				int count = 0;
				do {
					// A read can return fewer bytes than asked, so the offset advances by the
					// amount actually read until cl bytes are in.
					count += is.read(buffer, count, cl - count);
				} while (count < cl);
			} else {
				buffer = new byte[0];
				final byte[] tmp = new byte[4096];
				for (;;) {
					int l = is.read(tmp);
					if (l < 0)
						break;
					byte[] replace = new byte[buffer.length + l];
					System.arraycopy(buffer, 0, replace, 0, buffer.length);
					System.arraycopy(tmp, 0, replace, buffer.length, l);
					buffer = replace;
				}
			}
		}
		return buffer;
	}

	/**
	 * Decides from the types of the root cause and of the tracked throwable, and from the tracked
	 * throwable's message, whether a failure counts as retryable.
	 */
	public static boolean isRetryable(final Throwable t) {
		// walk down to the root cause; while an HttpIOException is involved, the
		// throwable whose message is checked follows along
		Throwable root = t;
		Throwable e = t;
		while (root.getCause() != null) {
			root = root.getCause();
			if (root instanceof HttpIOException || e instanceof HttpIOException)
				e = root;
		}
		final String m = e.getMessage();
		// Returns false for unknown hosts, interruptions, socket timeouts, unreachable routes, end
		// of stream, and messages naming a timeout. A ConnectException is retryable only when its
		// message says the connection was refused. File-not-found, protocol, socket and SSL
		// failures are retryable unless their message contains one of the listed phrases. For
		// example, a SocketException containing "Connection reset" gives false, while one with
		// another message gives true.
		return !(root instanceof UnknownHostException) && !(e instanceof UnknownHostException)
				&& !(root instanceof InterruptedIOException) && !(e instanceof InterruptedIOException)
				&& !(root instanceof InterruptedException) && !(e instanceof InterruptedException)
				&& !(root instanceof SocketTimeoutException) && !(e instanceof SocketTimeoutException)
				&& !(root instanceof NoRouteToHostException) && !(e instanceof NoRouteToHostException)
				&& !(root instanceof EOFException) && !(e instanceof EOFException)
				&& (m == null || m.indexOf("ETIMEDOUT") < 0 && m.indexOf("after 15000ms") < 0)
				&& (!(root instanceof ConnectException) && !(e instanceof ConnectException) || m != null && m.indexOf("Connection refused") >= 0)
				&& (!(root instanceof FileNotFoundException) && !(e instanceof FileNotFoundException) || m == null
						|| m.indexOf("images.app-host.example") < 0 && !m.endsWith(".png")
						&& m.indexOf("504 Gateway Time-out") < 0 && m.indexOf("HTTP error 502 server awselb/2.0") < 0)
				&& (!(root instanceof ProtocolException) && !(e instanceof ProtocolException) || m == null
						|| m.indexOf("HTTP/1.1 401.3 Unauthorized") < 0 && m.indexOf("unexpected end of stream") < 0)
				&& (!(root instanceof SocketException) && !(e instanceof SocketException) || m == null
						|| m.indexOf("Connection reset") < 0 && m.indexOf("Software caused connection abort") < 0
						&& m.indexOf("Network is unreachable") < 0 && m.indexOf("Connection timed out") < 0)
				&& (!(root instanceof SSLHandshakeException || e instanceof SSLHandshakeException || root instanceof SSLException
						|| e instanceof SSLException) || m == null || m.indexOf("Software caused connection abort") < 0
						&& m.indexOf("Connection reset by peer") < 0);
	}

	/**
	 * Holds the status code, the decoded body and the connection's header map.
	 */
	static public class HttpResponse {

		public int code;

		public String body;

		public Map<String, List<String>> headers;

		public HttpResponse(int code, String body, Map<String, List<String>> headerFields) {
			this.code = code;
			this.body = body;
			this.headers = headerFields;
		}

		public String getBody() {
			return body;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Dereferences hr directly, so resolveDns checks it for null before calling.
		 */
		public static String bodyOf(HttpResponse hr) {
			return hr.body;
		}

	}

	/**
	 * A cached DNS answer. Its constructor stores the second argument as expiry, an absolute time
	 * in milliseconds (resolveDns passes now plus the TTL), not as a duration.
	 */
	public static class DnsEntry {

		public long expiry;

		public String address;

		public DnsEntry(String address, long ttl) {
			this.address = address;
			this.expiry = ttl;
		}

	}
}
