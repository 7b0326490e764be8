package com.evrarel.tplayer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrarel.tunnel.MabDnsResolverAPI;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import opt.log.OmLogger;

import org.json.JSONObject;

public class MabHttpRequestClass {

    private static final String TAG = MabHttpRequestClass.class.getName();
    private static int LOGIN_REQUEST = 1;
    private static int OTHER = 2;
    private static int PROFILE_UPDATE = 3;
    private  HttpResponseEvents events;
    String response = "";

    public Context context;
    public MabHttpRequestClass(Context context)
    {
         this.context = context;
    }

    public void sendHttpsRequest(final String url, final int requestFor , final HttpResponseEvents eventsLisenter , final String email , final JSONObject jsonObject)
    {
        events = eventsLisenter;
        new AsyncTask<Void,Void,Void>()
        {

            @Override
            protected Void doInBackground(Void... params) {
                TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager()
                {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    }
                } };

                try {
                    SSLContext sc = SSLContext.getInstance("SSL");
                    sc.init(null, trustAllCerts, new SecureRandom());
                    // Create all-trusting host name verifier
                    HostnameVerifier allHostsValid = new HostnameVerifier()
                    {
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    };
                    URL myUrl = new URL(url);
                    HttpsURLConnection con = (HttpsURLConnection) myUrl.openConnection();
                    // Install the all-trusting host verifier on this connection only, not for the process
                    con.setSSLSocketFactory(sc.getSocketFactory());
                    con.setHostnameVerifier(allHostsValid);
                    con.setConnectTimeout(5000);
                    //add reqeust header
                    con.setRequestMethod("POST");
                    OmLogger.logger.info("HttpsConnection", "Url == " + url);
                    OmLogger.logger.info("HttpsConnection", "myUrl == " + myUrl);

                    con.setRequestProperty("User-Agent", "androidVPN");
                    con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    con.addRequestProperty("Content-Type", "application/json");



                    if (requestFor == LOGIN_REQUEST) {
                        try {

                            String urlParameters = jsonObject.toString();
                             con.setDoOutput(true);
                            con.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes("UTF8").length));
                            //Send request
                            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                            wr.write(urlParameters.getBytes("UTF8"));
                            wr.flush();
                            wr.close();
                        } catch (Exception e){
                            OmLogger.logger.info(TAG,"Inside second last exception");

                            e.printStackTrace();
                            throw e;
                        }
                    }else if(requestFor == OTHER){
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(
                                con.getOutputStream());
                        wr.flush();
                        wr.close();
                    }else if(requestFor == PROFILE_UPDATE){
                        con.setDoOutput(true);

                        Uri.Builder builder = new Uri.Builder().appendQueryParameter("m",email);
                        String query = builder.build().getEncodedQuery();

                        DataOutputStream wr = new DataOutputStream(
                                con.getOutputStream());
                         wr.writeBytes(query);
                        wr.flush();
                        wr.close();
                    }

                    //display what returns the POST request
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'POST' request to URL : " + url);
                    System.out.println("Response Code : " + responseCode);

                    InputStream is = responseCode < 400 ? con.getInputStream() : con.getErrorStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader in = new BufferedReader(isr);


                    String line = null;
                    response = "";
                    while ((line = in.readLine()) != null) {
                        System.out.println(line);
                        response += line;
                    }

                    OmLogger.logger.info(TAG,"The input line  ====="+response);

                    // print result
                    OmLogger.logger.info(TAG, "Response ====" + response);
                    if (responseCode == 200) {
                        if (requestFor == LOGIN_REQUEST) {
                            if (eventsLisenter != null) {
                                eventsLisenter.httpResponseForLogin(response);
                            }
                        } else if (requestFor == OTHER) {
                            if (eventsLisenter != null) {
                                eventsLisenter.httpResponseForLogin(response);
                            }
                        } else if (requestFor == PROFILE_UPDATE) {
                            if (eventsLisenter != null) {
                                eventsLisenter.httpResponseForLogin(response);
                            }
                        }
                    }else{
                        if (eventsLisenter != null) {
                            eventsLisenter.couponAction(responseCode,response);
                        }
                    }
                    in.close();

                }
                catch (Exception e)
                {
                    OmLogger.logger.info(TAG,"Inside last exception");
                    if (requestFor == LOGIN_REQUEST) {
                        if (eventsLisenter != null) {
                            eventsLisenter.httpErrorResponse();
                        }
                    } else if (requestFor == OTHER) {
                        if (eventsLisenter != null) {
                            eventsLisenter.httpErrorResponse();
                        }
                    } else if (requestFor == PROFILE_UPDATE) {
                        if (eventsLisenter != null) {
                            eventsLisenter.httpErrorResponse();
                        }
                    }
                    e.printStackTrace();
                }


                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void sendSslRequest(final HttpResponseEvents eventsLisenter , final JSONObject params)
    {
        this.events = eventsLisenter;

        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    final String host = "panel.service.example";
                    String hostIp = new MabDnsResolverAPI("panel.service.example").getVpnProxyIp();
                    String reqUrl = hostIp;
                    OmLogger.logger.info("[RESOLVER] :: Google Dns Resolved IP: " +hostIp);
                    if(hostIp == null) {
                        // record type 1 = DNS A record
                        Set<String> ips = MabDnsResolverAPI.resolveAddress("panel.service.example", (byte) 1);
                        OmLogger.logger.info("[RESOLVER] :: Direct Dns Resolved IP: " +ips);
                        if(ips.size()>0) {
                            for (String ip : ips)
                                OmLogger.logger.info("[RESOLVER] : IP : " + ip);
                            reqUrl = ips.iterator().next();
                        }
                        else
                            reqUrl = "203.0.113.18";
                    }

                    TrustManager[] trustAllCerts = new TrustManager[] {
                            new X509TrustManager() {
                                public void checkClientTrusted(X509Certificate[] chain,
                                                               String authType) {
                                }

                                public void checkServerTrusted(X509Certificate[] chain,
                                                               String authType) {
                                }

                                public X509Certificate[] getAcceptedIssuers() {
                                    return null;
                                }
                            }
                    };



                    SSLSocket sslsocket = null;
                    try{
                        SSLContext sc = SSLContext.getInstance("TLS");
                        sc.init(null,trustAllCerts,null);
                        SSLSocketFactory factory = sc.getSocketFactory();
                        OmLogger.logger.info("ng", "--------------------------");
                        OmLogger.logger.info("ng", "   New Socket Creation (CSV File Download)");
                        OmLogger.logger.info("ng", "--------------------------");
                        sslsocket = (SSLSocket) factory.createSocket(reqUrl,8543);
                        MabOkHttpRequest.setSNIHost(factory,sslsocket,"www.facebook.com");
                        sslsocket.startHandshake();



                    } catch (Exception e){
                        e.printStackTrace();
                        throw e;
                    }

                    OutputStream out = null;
                    InputStream in = null;
                    String req = null;
                    try {
                        out = sslsocket.getOutputStream();
                        in = sslsocket.getInputStream();
                    } catch (Exception e) {
                        in = null;
                    }

                             req = "POST /applyVouchers1 HTTP/1.1\r\n" +
                                "User-Agent: androidVPN\r\n" +
                                "Accept-Language: en-US,en;q=0.5\r\n" +
                                "Content-Type: application/json; charset=utf-8\r\n" +
                                "Content-Length: "+params.toString().getBytes("UTF-8").length+"\r\n" +
                                "Host: "+ host+"\r\n" +
                                "Connection: Keep-Alive\r\n" +
                                "Accept-Encoding: gzip\r\n\r\n"+params.toString();
                    try {
                        OmLogger.logger.info("[SSL] :: " + req);

                        out.write(req.getBytes("UTF-8"));
                        out.flush();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    MabSimpleHttpServerConnection connection = null;
                    try {
                        connection = new MabSimpleHttpServerConnection(in);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    String html = connection.readResponse();

                    OmLogger.logger.info("[SSL] :: " + html);
                   int result = connection.getResponseCode();
                    sslsocket.close();
                    eventsLisenter.couponAction(result,html);

                }

                catch (Exception exception)
                {
                    exception.printStackTrace();
                    eventsLisenter.httpErrorResponse();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public interface HttpResponseEvents
    {
        public void httpResponseForLogin(String response);
        public void httpErrorResponse();
        public void couponAction(int responseCode,String responseBody);
    }
}
