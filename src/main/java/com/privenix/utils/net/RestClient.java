/*
 * Makes HTTP and HTTPS requests in two styles. Static one-shot helpers return the body in a
 * Response, a ResultPair or a String. An instance builder collects query params and headers, runs
 * a GET or POST through execute, and keeps the body and status in fields that getResponse and
 * getResponseStatus read. Every static helper passes through initializeUrlConnection for timeouts
 * and browser-style headers. downloadHttpsUrl records its status in a static field shared by all
 * callers, and getNcdexSslContext builds an SSLContext from a downloaded certificate that can be
 * handed to downloadHttpsUrl.
 */
package com.privenix.utils.net;

import android.content.ContentValues;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class RestClient {

    /**
     * Default request headers applied by initializeUrlConnection; being public and non-final, any
     * code can change them for every later static request.
     */
    public static String ACCEPT = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
    public static String ACCEPT_CHARSET = "ISO-8859-1,utf-8;q=0.7,*;q=0.3";
    public static String ACCEPT_LANGUAGE = "en-US,en;q=0.5";
    public static String BROWSER_UA = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:66.0) Gecko/20100101 Firefox/66.0";
    /**
     * Connect timeout in ms for the static helpers; the instance GET and POST set their own 2000
     * and 4000 ms instead.
     */
    private static int CONNECTION_TIMEOUT = 1000;
    private static int READ_TIMEOUT = 3000;
    /**
     * Status of the most recent downloadHttpsUrl call; static, so every instance and thread shares
     * it and each call overwrites it.
     */
    private static int responseCode;
    /**
     * Body of the last instance GET or POST; null after a failure, which getResponse turns into
     * "".
     */
    private String response;
    private int responseStatus;
    private String url;
    private ContentValues params;
    private ContentValues headers;
    private ContentValues form_data;

    /**
     * Result of downloadUrl3; the defaults of 500, empty data and empty cookie remain wherever a
     * path doesn't set a field.
     */
    public static class Response {
        public int status = 500;
        public String data = "";
        public String cookie = "";
    }

    public RestClient() {
        this.params = new ContentValues();
        this.headers = new ContentValues();
        this.form_data = new ContentValues();
    }

    public RestClient(String url) {
        this();
        this.url = url;
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n". Only the exact encoding "gzip" adds decompression; null or any other value reads
     * raw bytes in the platform charset. The reader, and with it the stream, is closed on every
     * path, and read errors are rethrown after logging.
     */
    private String convertStreamToString(InputStream is, String encoding) throws IOException {
        BufferedReader reader;
        if(encoding != null && encoding.equals("gzip")) {
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
        } else {
            reader = new BufferedReader(new InputStreamReader(is));
        }
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Plain GET with no extra headers and no cookie capture.
     */
    public static Response downloadUrl(String urlString) {
        return downloadUrl(urlString, false);
    }

    public static Response downloadUrl(String urlString, boolean storeCookie) {
        return downloadUrl3(urlString, null, READ_TIMEOUT, storeCookie);
    }

    /**
     * The requestParams entries are sent as request headers, not as query parameters.
     */
    public static Response downloadUrl2(String urlString, ContentValues requestParams) {
        return downloadUrl2(urlString, requestParams, false);
    }

    public static Response downloadUrl2(String urlString, ContentValues requestParams, boolean storeCookie) {
        return downloadUrl3(urlString, requestParams, READ_TIMEOUT, storeCookie);
    }

    /**
     * Adds each requestParams entry as a header, reads the body and joins its lines with no
     * separator, so "a\nb" yields "ab". A FileNotFoundException, which HttpURLConnection throws
     * for a 404 response, gives status 503. Any other failure gives 502, including a null header
     * value, whose toString throws.
     */
    public static Response downloadUrl3(String urlString, ContentValues requestParams, int readTimeout, boolean storeCookie) {
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        BufferedReader reader = null;
        Response response = new Response();
        response.data = "";
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Defaults are set first so that setRequestProperty with a caller entry of the same
            // name, such as Accept, replaces the default.
            initializeUrlConnection(urlConnection, readTimeout);
            if(requestParams != null) {
                for(Map.Entry<String, Object> e : requestParams.valueSet()) {
                    urlConnection.setRequestProperty(e.getKey().toString(), e.getValue().toString());
                }
            }

            // getInputStream sends the request; the status is read only after the whole body has
            // been consumed.
            InputStream inputStream = urlConnection.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            StringBuffer stringBuffer = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                stringBuffer.append(inputLine);
            }
            response.status = urlConnection.getResponseCode();
            response.data = stringBuffer.toString();
            // Each Set-Cookie value is cut at its first ';' to keep only name=value, and the
            // pieces are joined with a trailing ';'. For example, "a=1; Path=/" and "b=2;
            // HttpOnly" give "a=1;b=2;".
            List<String> cookies = urlConnection.getHeaderFields().get("Set-Cookie");
            // Cookies are captured only when storeCookie is true; otherwise cookie keeps its
            // default "".
            if(cookies != null && storeCookie) {
                if(cookies.size() > 0) {
                    response.cookie = "";
                }
                for(String d: cookies) {
                    final String[] split = d.split(";");
                    response.cookie += split[0] + ";";
                }
            }
        } catch (FileNotFoundException e) {
            response.status = 503;
        } catch (Exception e) {
            e.printStackTrace();
            response.status = 502;
            // urlConnection is still null if URL parsing or opening failed, so the error stream is
            // requested only when a connection exists.
            InputStream error = urlConnection != null ? urlConnection.getErrorStream() : null;
            if (error != null) {
                reader = new BufferedReader(new InputStreamReader(error));

                // Read and discard the error body
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                    }
                } catch (IOException ignored) {
                    ;
                }
            }
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    ;
                }
            }
        }
        return response;
    }

    /**
     * Reads the raw body into memory in 2048-byte chunks. It returns 200 with the bytes on
     * success, 503 with whatever was gathered on FileNotFoundException, and null on any other
     * error, so callers must check for null.
     */
    public static ResultPair downloadImage(String urlString) {
        ByteArrayOutputStream out= new ByteArrayOutputStream();
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            initializeUrlConnection(connection, READ_TIMEOUT);
            in = connection.getInputStream();
            byte[] buffer = new byte[2048];
            int bytesRead = -1;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            in.close();
        } catch (FileNotFoundException e) {
            return new ResultPair(503, out.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return new ResultPair(200, out.toByteArray());
    }

    /**
     * Returns the status stored by the last downloadHttpsUrl call, or 0 if none has run yet.
     */
    public static int getResponseCode() {
        return responseCode;
    }

    /**
     * setRequestProperty replaces any earlier value of the same header, so calling this after
     * caller headers are set would overwrite them.
     */
    private static void initializeUrlConnection(HttpURLConnection connection, int readTimeout) {
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("User-Agent", BROWSER_UA);
        connection.setRequestProperty("Accept", ACCEPT);
        connection.setRequestProperty("Accept-Charset", ACCEPT_CHARSET);
        connection.setRequestProperty("Accept-Language", ACCEPT_LANGUAGE);
    }

    /**
     * Writes requestData as UTF-8 when it is non-empty; otherwise it writes a form body built from
     * params. Values are URL-encoded but keys are not, so {a:"1", b:"x y"} gives "a=1&b=x+y".
     * Closing the writer also closes out, which ends the request body.
     */
    private void writeStream(OutputStream out, String requestData) throws IOException {
        BufferedWriter writer;
        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        String query = "";
        for(String key : params.keySet()) {
            String toAppend = key + "=" + URLEncoder.encode(params.getAsString(key), "UTF-8");
            // An '&' is added only once the query already holds a pair, so no separator comes
            // before the first pair.
            if(query.length() > 1) {
                query += "&" + toAppend;
            } else {
                query = query + toAppend;
            }
        }
        writer.write(requestData != null && !requestData.isEmpty() ? requestData : query);
        writer.close();
    }

    public void addFormData(String key, String value) {
        this.form_data.put(key, value);
    }

    /**
     * Kept in a ContentValues map, so putting the same key twice keeps only the last value.
     */
    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    /**
     * Params become the GET query string, or the POST form body when no requestData is given.
     */
    public void addParam(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * Clears the per-request collections only; url, response and responseStatus are kept.
     */
    public void clearSettings() {
        this.params.clear();
        this.headers.clear();
        this.form_data.clear();
    }

    /**
     * GET turns params into a query string appended to url. POST and POST_MULTI_PART both go
     * through executePostRequest with the same arguments. A null or non-absolute url throws
     * MalformedURLException here, before any connection is made. Read the results afterward with
     * getResponse and getResponseStatus.
     */
    public void execute(RequestType requestType, String requestData) throws Exception {
        switch(requestType) {
            case GET:
            {
                String toAppend = "";
                if(this.params.size() > 0) {
                    toAppend += "?";
                    for(String key : params.keySet()) {
                        String pair = key + "=" + URLEncoder.encode(params.getAsString(key), "UTF-8");
                        if(toAppend.length() > 1) {
                            toAppend += "&" + pair;
                        } else {
                            toAppend += pair;
                        }
                    }
                }

                URL url = new URL(this.url + toAppend);
                this.executeGetRequest(url);
                break;
            }
            case POST:
            {
                URL url = new URL(this.url);
                this.executePostRequest(url, requestData);
                break;
            }
            case POST_MULTI_PART:
            {
                URL url = new URL(this.url);
                this.executePostRequest(url, requestData);
                break;
            }
        }
    }

    /**
     * Sends only the instance headers, not the browser defaults, with a 2000 ms connect timeout
     * and no read timeout set here. A gzip Content-Encoding is decoded by convertStreamToString.
     * An error status makes getInputStream throw, so it lands in the catch, which sets response to
     * null and status to 0. The connection is always disconnected.
     */
    public void executeGetRequest(URL url) {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(2000);
            for(String key : this.headers.keySet()) {
                urlConnection.addRequestProperty(key, this.headers.getAsString(key));
            }
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            this.response = convertStreamToString(inputStream, urlConnection.getContentEncoding());
            this.responseStatus = urlConnection.getResponseCode();
            inputStream.close();
        } catch(IOException e) {
            e.printStackTrace();
            this.response = null;
            this.responseStatus = 0;
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST. The body is written in full before the
     * response is read. An IOException sets response to null. responseStatus isn't touched here,
     * so getResponseStatus still reports the last GET.
     */
    public void executePostRequest(URL url, String data) {
        HttpURLConnection urlConnection = null;

        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(4000);
            for(String key: this.headers.keySet()) {
                urlConnection.addRequestProperty(key, this.headers.getAsString(key));
            }
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // writeStream closes this stream, so the body is complete before getInputStream asks
            // for the reply.
            outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            writeStream(outputStream, data);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            this.response = convertStreamToString(inputStream, urlConnection.getContentEncoding());
        } catch (IOException e) {
            this.response = null;
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns "" when no request has run yet or the last one failed.
     */
    public String getResponse() {
        if (this.response != null) {
            return this.response;
        } else {
            return "";
        }
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Downloads a certificate from urlString using the default connection settings, parses it as
     * X.509 and stores it under alias "ca" in an empty key store of the default type. It then
     * builds a TLS SSLContext whose trust managers use that store. The result is null if the URL
     * is malformed, the connection can't be opened, or no body stream is obtained. Exceptions in
     * the parsing and trust steps are swallowed.
     */
    public static SSLContext getNcdexSslContext(String urlString) {
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            context.init(null, null, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        SSLContext sslContext = null;
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            return null;
        }
        initializeUrlConnection(connection, READ_TIMEOUT);
        InputStream caInputStream = null;
        try {
            caInputStream = connection.getInputStream();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A FileNotFoundException or any other failure from getInputStream leaves caInputStream
        // null and ends here with null.
        if(caInputStream == null) {
            return null;
        }
        // Build a key store holding the downloaded CA certificate
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate ca;
            ca = certificateFactory.generateCertificate(caInputStream);
            keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initializes an empty key store, which setCertificateEntry requires
            // before it can accept an entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
        } finally {
            try {
                caInputStream.close();
            } catch (IOException e) {
            }
        }

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
        }

        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
        }
        return sslContext;
    }

    /**
     * Works like downloadUrl3 over HTTPS with an optional custom SSLContext, but returns only the
     * body string and stores the status in the static responseCode. Headers are added with
     * addRequestProperty rather than replacing defaults of the same name. Any failure returns ""
     * with responseCode set to 503. A non-https URL fails the cast and is handled the same way.
     */
    public static String downloadHttpsUrl(String urlString, ContentValues requestParams, int readTimeout, SSLContext sslContext) {
        HttpsURLConnection urlConnection = null;
        BufferedReader in = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpsURLConnection) url.openConnection();
            // The socket factory must be set before the connection is made; a null sslContext
            // leaves the default factory in place.
            if(sslContext != null) {
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            initializeUrlConnection(urlConnection, readTimeout);
            if(requestParams != null) {
                for(Map.Entry<String, Object> e : requestParams.valueSet()) {
                    urlConnection.addRequestProperty(e.getKey().toString(), e.getValue().toString());
                }
            }

            InputStream inputStream = urlConnection.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            StringBuffer stringBuffer = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                stringBuffer.append(inputLine);
            }
            // Because responseCode is static, concurrent calls overwrite each other's status
            // before getResponseCode reads it.
            responseCode = urlConnection.getResponseCode();
            return stringBuffer.toString();
        } catch (Exception e) {
            responseCode = 503;
            InputStream error = urlConnection != null ? urlConnection.getErrorStream() : null;
            if (error != null) {
                reader = new BufferedReader(new InputStreamReader(error));

                // Read and discard the error body
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                    }
                } catch (IOException ignored) {
                    ;
                }
            }
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    ;
                }
            }
        }
        return "";
    }



}
