/*
 * Sends the agent's HTTP traffic through one shared Apache DefaultHttpClient, which getInstance
 * builds on first use. The client gets timeouts, a thread-safe connection pool and, on carrier WAP
 * mobile APNs, a proxy. requestCollector posts JSON to the collector endpoints under baseUrl,
 * deflating larger bodies, and turns error codes in the JSON reply into typed exceptions. The get,
 * stream and bitmap methods go through executeRequest (GET or POST) or executePut (form PUT),
 * which hand back the entity only on status 200 and otherwise throw NetworkException with a
 * message key. uploadFile streams a file with HttpURLConnection instead of the shared client.
 */
package com.networkbench.agent.impl.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.networkbench.agent.impl.AgentConfig;
import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.common.AgentConstants;
import com.networkbench.agent.impl.common.CollectorIOException;
import com.networkbench.agent.impl.common.CollectorInvalidRequestException;
import com.networkbench.agent.impl.common.CollectorRejectedException;
import com.networkbench.agent.impl.common.CollectorThrottledException;
import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.metrics.Stopwatch;
import com.networkbench.agent.impl.metrics.SupportabilityMetrics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    public static final String REDIRECT_HOST_URL = "https://redirect.agent.example/getMobileRedirectHost";
    public static final String CMWAP_PROXY_HOST = "10.0.0.172";
    public static final String CTWAP_PROXY_HOST = "10.0.0.200";
    /**
     * Kept as text and turned into a number with Integer.parseInt whenever a proxy HttpHost is
     * built, so it must stay a plain decimal port.
     */
    public static final String PROXY_PORT = "80";
    private static final String TAG = "HttpUtils";
    /**
     * One client serves every request made through the instance methods; getInstance creates it
     * once and then keeps reusing it.
     */
    private static DefaultHttpClient httpClient;
    /**
     * The constructor is private and getInstance is the only way to reach this object, so the
     * shared client is always built before any instance method runs.
     */
    private static HttpUtils instance = new HttpUtils();
    /**
     * Start of every collector URL in requestCollector; it must be set before the first collector
     * call.
     */
    public static String baseUrl = null;
    public static String fallbackUrl = null;
    private static final Logger logger = LoggerFactory.getLogger();
    public static final String CLASS_NAME = HttpUtils.class.getSimpleName();

    public static Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Answers true unconditionally and checks nothing; isNetworkConnected does the real
     * connectivity check.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * The Context is read only on the first call, to choose a proxy from the active APN; later
     * calls return the same instance and never revisit that choice, even if the network changes.
     */
    public static HttpUtils getInstance(Context context) {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            HttpConnectionParams.setConnectionTimeout(
                    params,
                    (int) TimeUnit.MILLISECONDS.convert(40, TimeUnit.SECONDS));
            // Set the default socket timeout (SO_TIMEOUT) in
            // milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(
                    params,
                    (int) TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS));

            // Disabling Nagle's algorithm sends small request bodies at once instead of holding
            // them back; 8192 is the socket buffer size in bytes.
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            HttpProtocolParams.setUserAgent(params, AgentConstants.USER_AGENT);
            HttpHost proxy = null;
            // getApnType returns null for non-mobile networks and for unrecognised APNs. Calling
            // equals on the enum constant keeps a null result from throwing, and it simply leaves
            // proxy null.
            ProxyType type = getApnType(context);
            if (ProxyType.CTWAP.equals(type)) {
                proxy = new HttpHost(CTWAP_PROXY_HOST, Integer.parseInt(PROXY_PORT));
            } else if (ProxyType.CMWAP.equals(type)) {
                proxy = new HttpHost(CMWAP_PROXY_HOST, Integer.parseInt(PROXY_PORT));
            }

            // The WAP proxy is applied only when the device also reports a connected or connecting
            // network at build time.
            if (isNetworkConnected(context) && proxy != null) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            // Only http on port 80 and https on port 443 are registered, so URLs with any other
            // scheme cannot be executed by this client.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            // The thread-safe pooled manager lets several threads share the one client; pooled
            // connections go back only after their entity is consumed or closed.
            ClientConnectionManager conman = new ThreadSafeClientConnManager(params,
                    schemeRegistry);
            httpClient = new DefaultHttpClient(conman, params);
        }

        return instance;
    }

    private HttpUtils() {

    }

    /**
     * Reads the whole body with getBytes (a GET) and decodes it. A null or blank charset becomes
     * utf-8; for example "  " trims to length 0. An unknown charset name becomes
     * NetworkException("network.encoding").
     */
    public String getString(Context context, String url, String charset) throws NetworkException {
        if (charset == null || charset.trim().length() == 0) {
            charset = "utf-8";
        }
        try {
            return new String(getBytes(context, url), charset);
        } catch (UnsupportedEncodingException ex) {
            throw new NetworkException("network.encoding");
        }

    }

    /**
     * Same decoding as getString, but mode picks the method in executeRequest: 0 sends a GET, and
     * other values except 2 send a POST built by buildPostRequest.
     */
    public String getStringByMode(Context context, int mode, String url, String charset) throws NetworkException {
        if (charset == null || charset.trim().length() == 0) {
            charset = "utf-8";
        }
        try {
            return new String(getBytesByMode(context, url, mode), charset);
        } catch (UnsupportedEncodingException ex) {
            throw new NetworkException("network.encoding");
        }
    }

    /**
     * Produces zlib-format data, since Deflater() uses the default level and keeps the zlib
     * header. The text is encoded with the platform default charset.
     */
    private byte[] deflate(String postData) {
        Deflater compresser = new Deflater();
        compresser.setInput(postData.getBytes());
        compresser.finish();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // deflate may fill the 8192-byte buffer several times for large input, so the loop drains
        // it until finished() reports that all output has been written.
        while (!compresser.finished()) {
            int compressedDataLength = compresser.deflate(buf);
            bos.write(buf, 0, compressedDataLength);
        }
        // end() frees the compressor's native memory at once rather than leaving it for
        // finalization.
        compresser.end();
        return bos.toByteArray();
    }

    /**
     * Returns the response body text, or null when nothing was sent or read. Init and diagnostics
     * requests are always sent; uploadMobileData is sent only while the agent config is enabled. A
     * body whose JSON status is "error" with code 460, 461, 470 or 463 raises the matching
     * collector exception; any other body, including one that is not valid JSON, is returned as
     * is.
     */
    public String requestCollector(Context context, RequestType requestType, String mTokenData, String postData) throws InterruptedIOException, CollectorRejectedException, CollectorThrottledException, CollectorIOException, CollectorInvalidRequestException {
        String jsonString = null;
        if (requestType == RequestType.initMobileApp || AgentConfig.getInstance().isEnabled() || requestType == RequestType.mobileDiagnosticsData) {
            String encoding = "identity";
            // The body is compressed only when it is strictly longer than 512 characters: 600
            // characters is sent deflated, and exactly 512 is sent as identity.
            if (postData.length() > 512) {
                encoding = "deflate";
            }
            HttpResponse response = null;
            Stopwatch stopwatch = new Stopwatch();
            stopwatch.start();
            String mUrl = null;
            // The request type's enum name becomes the path segment. For example, uploadMobileData
            // yields baseUrl + "/uploadMobileData?version=...&token=..."; init carries no token,
            // and diagnostics carries no version.
            if (requestType.equals(RequestType.uploadMobileData)) {
                mUrl = MessageFormat.format("{0}/{1}?version={2}&token={3}",
                        baseUrl,
                        requestType.name(),
                        NBSAgent.getVersion(),
                        mTokenData);
            } else if (requestType.equals(RequestType.initMobileApp)) {
                mUrl = MessageFormat.format("{0}/{1}?version={2}",
                        baseUrl,
                        requestType.name(),
                        NBSAgent.getVersion());
            } else if (requestType.equals(RequestType.mobileDiagnosticsData)) {
                mUrl = MessageFormat.format("{0}/{1}?token={2}",
                        baseUrl,
                        requestType.name(),
                        mTokenData);
            }

            HttpPost post = new HttpPost(mUrl);
            post.addHeader("Content-Type", "application/json");
            // This header has to match the body chosen below, since the collector is told
            // "deflate" exactly when the compressed bytes are sent.
            post.addHeader("Content-Encoding", encoding);
            post.addHeader("X-License-Key", AgentConfig.getInstance().getLicenseKey());

            if ("deflate".equals(encoding)) {
                byte[] compressedData = deflate(postData);
                ByteArrayEntity bae = new ByteArrayEntity(compressedData);
                post.setEntity(bae);
            } else {
                try {
                    post.setEntity(new StringEntity(postData, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    logger.debug("UTF-8 is unsupported");
                }
            }

            try {
                response = httpClient.execute(post);
            } catch (ClientProtocolException e) {
                logger.debug("HTTP protocol error during " + requestType.name());
                SupportabilityMetrics.getInstance().count("Supportability/MobileAgent/Collector/ResponseErrorCodes/-1011");
            } catch (IOException e) {
                // The class is compared exactly, so subclasses such as SocketTimeoutException are
                // wrapped in CollectorIOException, while a plain InterruptedIOException is
                // rethrown unchanged to the caller.
                if (e.getClass() == InterruptedIOException.class) {
                    logger.error("Interrupted during an I/O operation");
                    throw (InterruptedIOException) e;
                } else {
                    logger.error("I/O error during " + requestType.name());
                    throw new CollectorIOException(e);
                }
            }

            // a protocol error leaves no response to read
            if (response == null) {
                return jsonString;
            }

            // Any status below 400, redirects included, counts as a success; the next statement
            // then records the elapsed stopwatch time under a metric named after the status code.
            if (response.getStatusLine().getStatusCode() < 400) {
                SupportabilityMetrics.recordSuccess();
            }

            SupportabilityMetrics.getInstance().record("Supportability/MobileAgent/Collector/ResponseStatusCodes/" +
                    response.getStatusLine().getStatusCode(), stopwatch.stop());

            if (response.getStatusLine().getStatusCode() < 400) {
                try {
                    InputStream in = response.getEntity().getContent();
                    try {
                        // jsonString is set before parsing, so the raw body is still returned when
                        // the JSON parse or the "status" lookup fails in the outer catch.
                        jsonString = StreamUtils.readString(in);
                        JSONObject jsonObj = new JSONObject(jsonString);
                        String status = jsonObj.getString("status");

                        // A missing or non-object "result" field is ignored here, and the body is
                        // returned without any error mapping.
                        try {
                            String responseString = jsonObj.getString("result");
                            JSONObject resultJson = new JSONObject(responseString);

                            if ("error".equals(status)) {
                                int errorCode = resultJson.getInt("errorCode");
                                String msg = resultJson.getString("errorMessage");
                                // 461 and 470 both mean throttling. Unlisted error codes fall
                                // through, and the error body is returned like a success.
                                switch (errorCode) {
                                    case 460:
                                        throw new CollectorRejectedException(msg);
                                    case 461:
                                    case 470:
                                        throw new CollectorThrottledException(msg);
                                    case 463:
                                        throw new CollectorInvalidRequestException(msg);
                                    default:
                                }
                            }
                        } catch (JSONException e) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally also releases the pooled connection when one of the
                        // collector exceptions above is thrown.
                        in.close();
                    }
                } catch (IOException e) {
                    logger.error("Failed to read JSON response during " + requestType.name());
                }
            } else if (response.getEntity() != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    logger.error("Failed to read error response during " + requestType.name());
                }
            }
        }
        return jsonString;
    }

    /**
     * Always sends a GET (mode 0) and reads the entire entity into memory. Afterwards it closes
     * pooled connections whose keep-alive time has run out, so idle sockets do not pile up.
     */
    public byte[] getBytes(Context context, String url) throws NetworkException {
        byte[] bytes = null;
        int mode = 0;
        try {
            HttpEntity entity = executeRequest(url, context, mode);
            bytes = EntityUtils.toByteArray(entity);
        } catch (IOException ex) {
            throw new NetworkException("network.entity.to.bytearray");
        } finally {
            if (httpClient != null) {
                ClientConnectionManager ccm = httpClient.getConnectionManager();
                ccm.closeExpiredConnections();
            }
        }
        return bytes;
    }

    /**
     * Reads the whole entity like getBytes, with the method chosen by mode as described for
     * getStringByMode.
     */
    public byte[] getBytesByMode(Context context, String url, int mode) throws NetworkException {
        byte[] bytes = null;
        DefaultHttpClient client = null;
        try {
            HttpEntity entity = executeRequest(url, context, mode);
            bytes = EntityUtils.toByteArray(entity);
        } catch (IOException ex) {
            throw new NetworkException("network.entity.to.bytearray");
        } finally {
            if (client != null) {
                ClientConnectionManager ccm = client.getConnectionManager();
                ccm.shutdown();
            }
        }
        return bytes;
    }

    /**
     * Returns the live content stream of a 200 GET response. The caller owns that stream and must
     * close it to give the connection back to the pool.
     */
    public InputStream getStream(Context context, String url) throws NetworkException {
        InputStream inputStream = null;
        int mode = 0;
        try {
            HttpEntity entity = executeRequest(url, context, mode);
            inputStream = entity.getContent();
        } catch (IllegalStateException ex) {
            throw new NetworkException("network.entity.obtained");
        } catch (IOException ex) {
            throw new NetworkException("network.entity.create.stream");
        } finally {
            if (httpClient != null) {
                ClientConnectionManager ccm = httpClient.getConnectionManager();
                ccm.closeExpiredConnections();
            }
        }
        return inputStream;
    }

    /**
     * The body comes from a form-encoded PUT (see executePut). Charset defaulting and the mapping
     * of an unknown charset match getString.
     */
    public String getStringWithParams(Context context, String url, Map<String, String> paramMap, String charset) throws NetworkException {
        if (charset == null || charset.trim().length() == 0) {
            charset = "utf-8";
        }
        try {
            return new String(getBytesWithParams(context, url, paramMap), charset);
        } catch (UnsupportedEncodingException ex) {
            throw new NetworkException("network.encoding");
        }
    }

    /**
     * Sends paramMap as a UTF-8 form body in a PUT on the shared client and reads the whole 200
     * response into memory.
     */
    public byte[] getBytesWithParams(Context context, String url, Map<String, String> paramMap) throws NetworkException {
        byte[] bytes = null;
        DefaultHttpClient client = null;
        try {
            HttpEntity entity = executePut(url, paramMap, context, httpClient);
            bytes = EntityUtils.toByteArray(entity);
        } catch (IOException ex) {
            throw new NetworkException("network.entity.to.bytearray");
        } finally {
            if (client != null) {
                ClientConnectionManager ccm = client.getConnectionManager();
                ccm.shutdown();
            }
        }
        return bytes;
    }

    /**
     * Sends the same form PUT as getBytesWithParams but returns the open content stream, which the
     * caller must close.
     */
    public InputStream getStreamWithParams(Context context, String url, Map<String, String> paramMap) throws NetworkException {
        InputStream inputStream = null;
        DefaultHttpClient client = null;
        try {
            HttpEntity entity = executePut(url, paramMap, context, httpClient);
            inputStream = entity.getContent();

        } catch (IllegalStateException ex) {
            throw new NetworkException("network.entity.obtained");
        } catch (IOException ex) {
            throw new NetworkException("network.entity.create.stream");
        } finally {
            if (client != null) {
                ClientConnectionManager ccm = client.getConnectionManager();
                ccm.shutdown();
            }
        }
        return inputStream;
    }

    /**
     * Returns null without any request when url is null or empty. Otherwise it returns the entity
     * of a 200 response and throws NetworkException with a key naming the failure stage for
     * everything else.
     */
    private HttpEntity executeRequest(String url, Context context, int mode) throws NetworkException {
        HttpResponse response = null;
        HttpEntity entity = null;
        if (url != null && !"".equals(url)) {
            URL mURL;
            URI uriStr;
            try {
                mURL = new URL(url);

                int port = mURL.getPort();
                if (port == -1) {
                    port = mURL.getDefaultPort();
                }

                uriStr = new URI(mURL.getProtocol(), mURL.getHost() + ":" + port, mURL.getPath(), mURL.getQuery(), null);

                if (mode == 2) {

                } else if (mode == 0) {
                    HttpGet urlGet = new HttpGet(uriStr);
                    response = httpClient.execute(urlGet);
                } else {
                    // The POST is built from the original url string, not from the rebuilt URI,
                    // because buildPostRequest moves the query string into the body.
                    HttpPost httpPost = buildPostRequest(url);
                    response = httpClient.execute(httpPost);
                }
                // A non-200 body is drained before the exception is thrown, so its connection goes
                // back to the pool.
                if (response.getStatusLine().getStatusCode() != 200 && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                // Only exactly 200 is accepted. For example, a 204 or 404 throws "network", and a
                // 500 throws "network.serverError".
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = response.getEntity();
                } else if (response.getStatusLine().getStatusCode() == 500) {
                    throw new NetworkException("network.serverError");
                } else {
                    throw new NetworkException("network");
                }
            } catch (MalformedURLException ex) {
                throw new NetworkException("network.url.format");
            } catch (URISyntaxException e) {
                throw new NetworkException("network.uri.syntax");
            } catch (UnsupportedEncodingException ex) {
                throw new NetworkException("network.encoding");
            } catch (ClientProtocolException e) {
                throw new NetworkException("network.http.protocol");
            } catch (IOException ex) {
                // The key carries the exception's text, unlike the other keys in this method.
                throw new NetworkException("network.io.exception:" + ex.toString());
            }
        }
        return entity;
    }

    /**
     * Sends the raw file bytes as a PUT body through HttpURLConnection and returns the reply text.
     * An empty path or a missing file returns "" without opening a connection.
     */
    public String uploadFile(String urlpath, String filepath) throws NetworkException {
        String resultbuf = "";

        if (TextUtils.isEmpty(filepath)) {
            return resultbuf;
        }

        File f = new File(filepath);
        if (f == null || !f.exists()) {
            return resultbuf;
        }

        DataOutputStream ds = null;
        FileInputStream fs = null;
        try {
            URL url = new URL(urlpath);
            HttpURLConnection connHttpURL = (HttpURLConnection) url.openConnection();
            connHttpURL.setDoInput(true);
            connHttpURL.setDoOutput(true);
            connHttpURL.setUseCaches(false);
            connHttpURL.setRequestMethod("PUT");
            connHttpURL.setRequestProperty("Connection", "Keep-Alive");
            connHttpURL.setRequestProperty("Charset", "UTF-8");
            // 设置连接和读取超时为30秒
            connHttpURL.setConnectTimeout(30000);
            connHttpURL.setReadTimeout(30000);

            // getOutputStream opens the connection; the file is then copied in 1024-byte chunks.
            ds = new DataOutputStream(connHttpURL.getOutputStream());
            fs = new FileInputStream(filepath);
            byte[] buffer = new byte[1024];
            int length = -1;

            while ((length = fs.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }

            ds.flush();

            // HttpURLConnection throws here on error statuses; a 404 arrives as
            // FileNotFoundException, so it shares the "network.io.exception" key with a missing
            // local file.
            InputStream is = connHttpURL.getInputStream();
            int ch;
            StringBuffer sb = new StringBuffer();
            while ((ch = is.read()) != -1) {
                // Each byte becomes the char with the same value, so only single-byte text comes
                // through as sent; multi-byte UTF-8 is not decoded.
                sb.append((char) ch);
            }

            resultbuf = sb.toString();
        } catch (MalformedURLException ex) {
            throw new NetworkException("network.url.format");
        } catch (FileNotFoundException ex) {
            throw new NetworkException("network.io.exception");
        } catch (ProtocolException e) {
            throw new NetworkException("network.http.protocol");
        } catch (IOException e) {
            throw new NetworkException("network.io.exception");
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultbuf;
    }

    /**
     * The constant names are written verbatim into collector URLs by requestCollector, so renaming
     * a constant changes the endpoint path.
     */
    public enum RequestType {
        initMobileApp,
        uploadMobileData,
        mobileDiagnosticsData;
    }

    /**
     * In this class getApnType only ever produces CMWAP or CTWAP; it signals every other case with
     * null rather than Unknow.
     */
    public enum ProxyType {
        CMWAP,
        CMNET,
        Unknow,
        CTWAP, CTNET, _3GNET, _3GWAP
    }

    /**
     * Turns params into a UTF-8 form body and sends it as a PUT through the given client; params
     * must not be null. Status handling follows executeRequest: only 200 returns the entity, 500
     * throws "network.serverError", and other statuses throw "network".
     */
    private HttpEntity executePut(String url, Map<String, String> params,
                                  Context context, DefaultHttpClient httpClient2)
            throws NetworkException {
        HttpEntity entity = null;
        if (url != null && !"".equals(url)) {
            try {

                URL mURL = new URL(url);
                String protocol = mURL.getProtocol();
                String host = mURL.getHost();
                String path = mURL.getPath();
                String query = mURL.getQuery();
                // Unlike executeRequest, the port is passed as is, so a URL without one keeps -1
                // and the URI leaves the port out.
                URI uriStr = new URI(protocol, null, host, mURL.getPort(), path, query, null);

                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

                for (Map.Entry<String, String> e : params.entrySet()) {
                    NameValuePair nvp = new BasicNameValuePair(e.getKey(),
                            e.getValue());
                    paramsList.add(nvp);
                }

                HttpPut urlpost = new HttpPut(uriStr);

                UrlEncodedFormEntity uefEntity;
                uefEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);

                urlpost.setEntity(uefEntity);
                HttpResponse response = httpClient2.execute(urlpost);
                if (response.getStatusLine().getStatusCode() != 200 && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = response.getEntity();
                } else if (response.getStatusLine().getStatusCode() == 500) {
                    throw new NetworkException("network.serverError");
                } else {
                    throw new NetworkException("network");
                }
            } catch (MalformedURLException ex) {
                throw new NetworkException("network.url.format");
            } catch (UnsupportedEncodingException ex) {
                throw new NetworkException("network.encoding");
            } catch (ClientProtocolException e) {
                throw new NetworkException("network.http.protocol");
            } catch (IOException ex) {
                throw new NetworkException("network.io.exception");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    private HttpPost buildPostRequest(String url) {
        int index = url.indexOf("?");

        HttpPost httpPost;
        if (index == -1) {
            httpPost = new HttpPost(url);
            httpPost.addHeader("X-License-Key", AgentConfig.getInstance().getLicenseKey());
        } else {
            List<NameValuePair> params = parseQueryParams(url.substring(index + 1));
            httpPost = new HttpPost(url.substring(0, index));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return httpPost;
    }

    /**
     * Returns null, not an empty list, for a null or empty query. Keys are kept as given and
     * values are URL-decoded. For example, "a=1&b&c=x%20y" yields (a,"1"), (b,"") and (c,"x y").
     * For "k=a=b" only "a" is kept as the value, since the split drops everything after the second
     * '='.
     */
    public List<NameValuePair> parseQueryParams(String queryString) {
        if (TextUtils.isEmpty(queryString)) {
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String[] segments = queryString.split("&");
        // split never returns null, but it can return no segments. "&" splits to an empty array
        // once trailing empty strings are removed, so it yields an empty list.
        if (segments == null || segments.length == 0) {
            return params;
        }

        for (String s : segments) {
            String[] kv = s.split("=");
            if (kv.length > 1) {
                try {
                    params.add(new BasicNameValuePair(kv[0], URLDecoder.decode(kv[1], "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                params.add(new BasicNameValuePair(kv[0], ""));
            }
        }
        return params;
    }

    /**
     * Downloads with a GET and decodes the image. RGB_565 uses 2 bytes per pixel instead of 4,
     * with no alpha channel. The purgeable and shareable flags are deprecated hints that newer
     * Android versions ignore. decodeStream returns null when the bytes are not a decodable image.
     */
    public Bitmap getBitmap(String url, Context context) throws NetworkException {

        InputStream inputStream = null;
        HttpEntity entity = executeRequest(url, context, 0);
        try {
            inputStream = entity.getContent();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IllegalStateException e) {
            throw new NetworkException("network.entity.obtained");
        } catch (IOException e) {
            throw new NetworkException("network.entity.create.stream");
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    throw new NetworkException("network.entity.create.stream");
                }
            }
        }
    }

    /**
     * Reports whether the active network is connected or connecting. Without the network-state
     * permission the SecurityException is swallowed and true is returned, so callers go ahead as
     * if online.
     */
    public static boolean isNetworkConnected(Context mContext) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return mNetworkInfo != null ? mNetworkInfo.isConnectedOrConnecting() : false;
        } catch (SecurityException e) {
        }

        return true;
    }

    /**
     * Only MOBILE networks are checked, against the APN name in the extra info. Just the
     * all-lowercase and all-uppercase spellings match, so "CmWap" yields null, as do Wi-Fi and any
     * other APN.
     */
    private static ProxyType getApnType(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();

        if (info != null && info.getTypeName() != null && "MOBILE".equalsIgnoreCase(info.getTypeName())) {
            if (info == null || info.getExtraInfo() == null) {
                return null;
            }

            if (info.getExtraInfo().contains("cmwap")
                    || info.getExtraInfo().contains("CMWAP")) {
                return ProxyType.CMWAP;
            } else if (info.getExtraInfo().contains("ctwap")
                    || info.getExtraInfo().contains("CTWAP")) {
                return ProxyType.CTWAP;
            } else {
                return null;
            }

        } else {// not a mobile network
            return null;
        }
    }


    /**
     * A null response gives an empty map. Keys are sorted case-sensitively, and when a header name
     * repeats, the last value overwrites the earlier ones.
     */
    public static Map<String, Object> headersToMap(HttpResponse resp) {
        Map<String, Object> resultMap = new TreeMap<String, Object>();
        if (resp != null) {
            Header[] hs = resp.getAllHeaders();
            if (hs != null) {
                for (Header h : hs) {
                    resultMap.put(h.getName(), h.getValue());
                }
            }
        }
        return resultMap;
    }

    /**
     * 把Map< 字符串, List< 字符串>> 转到 Map< 字符串,Object>
     */
    public static Map<String, Object> toSingleValueMap(
            Map<String, List<String>> map) {
        // Only the first value of each list is kept, and empty lists are dropped. Null keys must
        // be skipped because a TreeMap with natural ordering throws on them; HttpURLConnection,
        // for example, reports its status line under a null key.
        Map<String, Object> resultMap = new TreeMap<String, Object>();
        if (map != null) {
            for (String key : map.keySet()) {
                if (key != null) {
                    List<String> l = map.get(key);
                    if (l != null && l.size() > 0) {
                        resultMap.put(key, map.get(key).get(0));
                    }
                }
            }
        }
        return resultMap;
    }


}
