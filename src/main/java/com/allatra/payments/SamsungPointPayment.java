/*
 * Pays with Samsung points through a login form. showUI inflates username and password fields, and
 * the submit button builds a form-encoded body carrying an AES-encrypted key, which SPNetworkTask
 * posts from a background thread behind a progress dialog. The response text goes to a listener
 * that parses it as XML, finds the responseCode child and reports "00" as success and anything
 * else as an error to the IPaymentResult. mUser and mPassword are captured at each click and read
 * by initPayment while the request body is built.
 */
package com.allatra.payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.allatra.commons.LibCommonsCore;
import com.allatra.helper.Utils;
import com.allatra.libqoocotalk.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SamsungPointPayment extends BasePayment {

    private static final String BASKET = "BASKET";
    private static final String PARTNERID = "PARTNERID";
    private static final String STOREID = "STOREID";
    private static final String INVOICENO = "INVOICENO";
    private static final String AMOUNT = "AMOUNT";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String USERNAME = "USERNAME";
    private static final String ENCKEY = "ENCKEY";
    private static final String SUBMIT = "submit";
    private static final String VALIDID = "VALIDID";

    private static final String PARTNER_ID = "YOUR_PARTNER_ID";
    private static final String STORE_ID = "YOUR_STORE_ID";
    
    private static final String SHARED_KEY = "YOUR_SHARED_KEY";
    /* Payment response parameters */
    private static final String RESPONSE_CODE = "responseCode";
    
    private static final String url = "http://203.0.113.17/SamsungAPI/AuthPayment"; 

    private String mUser;
    private String mPassword;
    
    private EditText mEditUserName;
    private EditText mEditPassword;
    
	public SamsungPointPayment(Context context, Handler callback, JSONObject params) {
		super(context, callback, params);
		// Set after super so that this class's log lines use this tag.
		TAG = "Samsung Point Payment";
	}

	public SamsungPointPayment(Context context, PaymentParams params) {
		super(context, params);
		TAG = "Samsung Point Payment";
	}

    /**
     * The layout is inflated without a parent and then added to root. Each click reads the fields
     * again and sends a new request, so repeated clicks send repeated payments.
     */
    @Override
    public void showUI(ViewGroup root, final IPaymentResult callback) {
        ViewGroup layout = (ViewGroup) ((Activity) mContext).getLayoutInflater()
           .inflate(R.layout.samsung_points_payment, null);
        mEditUserName = (EditText) layout.findViewById(R.id.editTextUserName);
        mEditPassword = (EditText) layout.findViewById(R.id.editTextPassword);
        Button submit = (Button) layout.findViewById(R.id.buttonSubmit);
        root.addView(layout);
        
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUser = mEditUserName.getText().toString();
                mPassword = mEditPassword.getText().toString();
                sendPaymentRequest(callback);
            }
        });
    }
    
    /**
     * Builds the body from mParams and the captured credentials, and defines how the response text
     * becomes a success or error callback.
     */
    private void sendPaymentRequest(final IPaymentResult callback) {
        Log.i(TAG, "doPayment");
        
        String params = initPayment(mParams.mItemName, mParams.mPrice, mUser, mPassword);
        Utils.NetworkResultListener l = new Utils.NetworkResultListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onError(int errorMask, long networkErrorCode) {
                callback.onPaymentError("SamsungPoint network error");
            }

            @Override
            public void onDataLoaded(Context ctx, String data) {
                // Stays empty if parsing throws or no responseCode element is found, which gives
                // the error "SamsungPoint err=" with nothing after it.
                String respCode = "";
                // Check the response
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // Entity references are kept as nodes and not replaced by their expansion.
                docBuilderFactory.setExpandEntityReferences(false);
                try {
                    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                    Document doc = docBuilder.parse(new ByteArrayInputStream(data.getBytes("UTF-8")));
                    Element root = doc.getDocumentElement();
                    NodeList nodes = root.getChildNodes();
                    // Searches only the root's direct children, matches the name
                    // case-insensitively and takes the first match.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getNodeName().equalsIgnoreCase(RESPONSE_CODE)) {
                            respCode = node.getTextContent();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (respCode.equalsIgnoreCase("00")) { // 00 stands for a success
                    callback.onPaymentSucceeded();
                } else {
                    callback.onPaymentError("SamsungPoint err=" + respCode);
                }
            }
        };
        
        // The arguments show progress, skip the cache, mark the request as a POST and supply
        // params as the body. Because postDataToURL returns "" rather than null on failure, a
        // failed request reaches onDataLoaded rather than onError.
        new SPNetworkTask(mContext, url, true, mContext.getString(R.string.title_progress), 
                mContext.getString(R.string.payment_request), l, false, true, params).execute();
    }
    
    /**
     * One calendar instant supplies the invoice number (epoch milliseconds), the TIMESTAMP, in
     * 12-hour "hh" form, and the date inside the key, so all three agree. For the item "Gem" at
     * price "100", BASKET is "Gem,100,1,100".
     */
    private String initPayment(String itemName, String price, String user, String pass) {
        GregorianCalendar cal = new GregorianCalendar();

        String encKey = getEncKey(user, pass, cal);
        
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter(BASKET, itemName + "," + price + ",1," + price);
        builder.appendQueryParameter(PARTNERID, PARTNER_ID);
        builder.appendQueryParameter(STOREID, STORE_ID);
        builder.appendQueryParameter(INVOICENO, cal.getTimeInMillis() + "");
        builder.appendQueryParameter(AMOUNT, "1");
        builder.appendQueryParameter(TIMESTAMP, new SimpleDateFormat("yyyyMMddhh").format(cal.getTime()));
        builder.appendQueryParameter(USERNAME, user);
        builder.appendQueryParameter(ENCKEY, encKey);
        builder.appendQueryParameter(VALIDID, "---");
        builder.appendQueryParameter(SUBMIT, "SUBMIT");

        // A Uri.Builder with no scheme or path renders as "?A=..&B=..". Removing the first "?"
        // leaves a plain urlencoded form body.
        String params = builder.build().toString().replaceFirst("\\?", "");
        
        return params;
    }

    /**
     * Encrypts "user|pass|partnerId" (in the default charset) with AES. The key is SHARED_KEY
     * followed by the yyMMdd date, with each char truncated to its low byte, so AES accepts it
     * only if that total is 16, 24 or 32 bytes. Any exception leaves the result "".
     */
    private String getEncKey(String user, String pass, GregorianCalendar cal) {
        String ids = user + "|" + pass + "|" + PARTNER_ID; 
        byte[] raw = ids.getBytes();
        ids = SHARED_KEY + "" + new SimpleDateFormat("yyMMdd").format(cal.getTime());
        char cids[] = ids.toCharArray();
        byte bids[] = new byte[cids.length];
        for (int i = 0; i < cids.length; i++) {
            bids[i] = (byte) cids[i];
        }
        SecretKeySpec skeySpec = new SecretKeySpec(bids, "AES");
        String encKey = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");             
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // getOutputSize allows room for padding, and the update and doFinal counts are summed
            // so that only the bytes actually written are Base64-encoded. A 20-byte plaintext pads
            // to two 16-byte blocks, giving 32 bytes.
            byte[] buf = new byte[cipher.getOutputSize(raw.length)];
            int result = cipher.update(raw, 0, raw.length, buf, 0);
            result += cipher.doFinal(buf, result);
            encKey = Base64.encodeToString(buf, 0, result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encKey;
    }

    @Override
    public boolean hasUI() {
        return true;
    }
    
    /**
     * AsyncTask that posts mPostData to mUrl in doInBackground and passes the text to
     * mResultListener on the UI thread, optionally behind a progress dialog.
     */
    public class SPNetworkTask extends AsyncTask<Void, Void, String> {
        private Context mContext;
        private String mUrl;
        private String mProgressTitle;
        private String mProgressText;
        private ProgressDialog mProgressDlg;
        private int mFlags;
        private Utils.NetworkResultListener mResultListener;
        private boolean mGetCachedFile;
        private boolean mDisplayProgress;
        private boolean mIsPost = false;
        private String mPostData;

        /**
         * This constructor leaves mIsPost false and mPostData null.
         */
        public SPNetworkTask(Context context, String url, boolean displayProgress, String progressTitle,
                String progressText, Utils.NetworkResultListener resultListener, boolean getCachedFile) {
            mUrl = url;
            mContext = context;
            mDisplayProgress = displayProgress;
            mProgressTitle = progressTitle;
            mProgressText = progressText;
            mResultListener = resultListener;
            mGetCachedFile = getCachedFile;
            mFlags = 0;
        }

        public SPNetworkTask(Context context, String url, boolean displayProgress, String progressTitle,
                String progressText, Utils.NetworkResultListener resultListener, boolean getCachedFile, boolean isPost,
                String postData) {
            mUrl = url;
            mContext = context;
            mDisplayProgress = displayProgress;
            mProgressTitle = progressTitle;
            mProgressText = progressText;
            mResultListener = resultListener;
            mGetCachedFile = getCachedFile;
            mFlags = 0;
            mIsPost = isPost;
            mPostData = postData;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * request.
         */
        protected void onPreExecute() {
            if (mDisplayProgress) {
                showProgressDialog();
            }
        }

        protected String doInBackground(Void... args) {
            return postDataToURL(mContext, mUrl, mPostData);
        }

        protected void onPostExecute(String result) {
            if (mDisplayProgress) {
                dismissProgressDialog();
            }
            if (mResultListener != null) {
                if (result != null) {
                    mResultListener.onDataLoaded(mContext, result);
                } else {
                    mResultListener.onError(1, 0);
                }
            }
        }

        private void showProgressDialog() {
            // Reuses an existing dialog. A new one is indeterminate and cancelable.
            if (mProgressDlg != null) {
                mProgressDlg.show();
            } else {
                mProgressDlg = ProgressDialog.show(mContext, mProgressTitle, mProgressText, true, true);
            }
        }

        /**
         * Called only when mDisplayProgress is true, by which time showProgressDialog has created
         * the dialog.
         */
        private void dismissProgressDialog() {
            mProgressDlg.cancel();
        }

        /**
         * Writes the body first, then reads the full response into memory. Any I/O or URL error is
         * logged and the method returns "".
         */
        public String postDataToURL(Context context, String url, String parameters) {
            Log.v("Allatra", "Data URL: " + url);
            String resultString = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(parameters);
                wr.flush();
                wr.close();

                long requestStartTime = System.currentTimeMillis();
                // getOutputStream has already opened the connection, so this call does no further
                // work, and requestStartTime counts from after the body was sent.
                connection.connect();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                InputStream inputStream = connection.getInputStream();

                byte[] byteBuffer = new byte[1024];
                int size = 0;
                // Reads 1 KB chunks until read returns -1 at end of stream.
                while ((size = inputStream.read(byteBuffer)) > 0) {
                    buffer.write(byteBuffer, 0, size);
                }
                byte[] byteBuff = buffer.toByteArray();
                // Decodes with the platform default charset.
                resultString = new String(byteBuff);
                buffer.close();

                long requestDuration = (System.currentTimeMillis() - requestStartTime);
                // Reports the URL, status, message, elapsed milliseconds and response length to
                // the analytics core.
                LibCommonsCore.getAnalyticsCore().trackNetworkActivity(connection.getURL().toString(),
                        connection.getResponseCode(), connection.getResponseMessage(), requestDuration,
                        resultString.length());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException ie) {
                Log.e("Allatra", ie.toString());
                ie.printStackTrace();
            }
            Log.v("Allatra", "Response: " + resultString);
            return resultString;
        }
    }
}
