/*
 * Base for background calls to the server. doInBackground builds a URL from the base URI, the
 * subclass's service path, optional signed user parameters, the SPID and the subclass's own
 * parameters. It then fetches that URL and parses the body as JSON, and onPostExecute gets the
 * object, or null on failure, on the UI thread. Subclasses supply getService, appendQueryParameter
 * and getSuccessResource, and can turn off toasts through displayToast. Each fetch is reported to
 * NetworkQualityMonitor, either as start, byte count and end, or as an error.
 */
package com.allatra.service;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.feeds.ContentHandlerUtils;
import com.allatra.R;
import com.allatra.helper.Mvo;
import com.allatra.commons.utils.network.NetworkQualityMonitor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AllatraServiceTask extends AsyncTask< String, Void, JSONObject > 
{
  protected Context mContext;
  /**
   * When this is null, the UserId, Timestamp and Auth parameters are left out of the request.
   */
  protected String mUserId;
  
  protected AllatraServiceTask( Context context, String userId )
  {
    mContext = context;
    mUserId = userId;
  }
  
  protected abstract String getService();   
  protected abstract void appendQueryParameter( Uri.Builder builder, String... args );
  protected abstract int getSuccessResource();
  /**
   * Returning false makes the default onPostExecute show nothing at all.
   */
  protected boolean displayToast(){
    return true;
  }
    
  @Override
  protected JSONObject doInBackground( String... params )
  {
    final String SPID = Settings.getSPID( mContext );
    String responseObj = null;
 
    Uri.Builder builder = Settings.getBaseUri( mContext ).buildUpon();
    builder.appendPath( getService() );
    if( mUserId != null )
    {
      long timestamp = System.currentTimeMillis();
      // Auth is computed from the same timestamp string that is sent as Timestamp, so both must
      // come from this one reading.
      String auth = Helper.getAuth( String.valueOf( timestamp ), SPID, mUserId );
      builder.appendQueryParameter( "UserId", mUserId  );
      builder.appendQueryParameter( "Timestamp", String.valueOf( timestamp ));
      builder.appendQueryParameter( "Auth", auth );      
    }
    builder.appendQueryParameter( "SPID", SPID );    
    // The subclass parameters are appended last, after SPID, and get the arguments given to
    // execute unchanged.
    appendQueryParameter( builder, params );
    
    String file = builder.build().toString();
    file = Mvo.toMVO( file );
    
    Log.v( "Allatra", file );
        
    boolean error = true;
    
    long operationId = 0;
    try
    {
      // This id ties the later byte, end and error reports to this fetch; if an exception comes
      // first, the error report uses 0.
      operationId = NetworkQualityMonitor.getInstance( mContext ).reportNetworkOperationStart( "AllatraServiceTask|" + file );
      
      URL url = new URL( file );
      URLConnection urlConnection = url.openConnection();
      urlConnection.setConnectTimeout( 15000 );
      urlConnection.setReadTimeout( 15000 );
      // The length comes from the response header; an unknown length gives -1, which is clamped to
      // 0 bytes.
      long len = urlConnection.getContentLength();
      len = len < 0 ? 0 : len;
      responseObj = ContentHandlerUtils.toString( urlConnection );
      
      NetworkQualityMonitor.getInstance( mContext ).reportBytesTransmitted( operationId, len );
      NetworkQualityMonitor.getInstance( mContext ).reportNetworkOperationEnd( operationId );
                  
      // A body that is not valid JSON throws JSONException, and the method then returns null
      // instead.
      return new JSONObject( responseObj );
    }
    catch( MalformedURLException e )
    {
    }
    catch( IOException e )
    {
      error = true;
      e.printStackTrace();
    }
    catch( JSONException e )
    {
      error = true;
      e.printStackTrace();
    }
    
    // error starts true and is never cleared, and every successful path has already returned, so
    // each caught exception is reported here.
    if( error )
    {
      NetworkQualityMonitor.getInstance( mContext ).reportNetworkError( operationId );
    }
    
    return null;
  }
  
  @Override
  protected void onPostExecute( JSONObject result )
  {
    if( displayToast() )
    {
      if( result == null )
        Toast.makeText( mContext, R.string.error, Toast.LENGTH_LONG ).show();
      else
      {
        // Success needs Result to equal "Success" exactly; otherwise ErrorDescription, or "" when
        // that key is absent, fills the error string.
        if( "Success".equals( result.optString( "Result" )) )
          Toast.makeText( mContext, getSuccessResource(), Toast.LENGTH_LONG ).show();
        else
          Toast.makeText( mContext, mContext.getString( R.string.error_description, result.optString( "ErrorDescription" )), Toast.LENGTH_LONG ).show();      
      }
    }
  }
}
