/*
 * Calls the purchaseItems service with package ids and topic ids taken from execute's first two
 * arguments, plus a fixed from value. The result is only logged, with no toast and no change to
 * the provider.
 */
package com.allatra.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class PurchaseItemsTask extends AllatraServiceTask
{
  public PurchaseItemsTask( Context context, String userId )
  {
    super( context, userId );
  }

  @Override
  protected String getService()
  {
    return "purchaseItems.jsp";
  }

  @Override
  protected void appendQueryParameter( Uri.Builder builder, String... params )
  {
    builder.appendQueryParameter( "packageIds", params[ 0 ] );
    builder.appendQueryParameter( "topicIds", params[ 1 ] );
    builder.appendQueryParameter( "from", "SumsungPlasma" );
  }

  @Override
  protected int getSuccessResource()
  {
    return 0;
  }
  
  @Override
  protected boolean displayToast(){
    return false;
  }
  
  @Override
  protected void onPostExecute( JSONObject result ){
    // Logs "null" when the request failed, and the JSON text otherwise.
    Log.v( "Allatra", "Result: " + result );
  }
}
