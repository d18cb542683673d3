/*
 * Calls the getPartnerItemIds service with package ids and topic ids taken from execute's first
 * two arguments, plus a fixed from value. Toasts are turned off, so the default onPostExecute does
 * nothing with the result.
 */
package com.allatra.service;

import android.content.Context;
import android.net.Uri;

public class GetPartnerItemIdsTask extends AllatraServiceTask
{
  public GetPartnerItemIdsTask( Context context, String userId )
  {
    super( context, userId );
  }

  @Override
  protected String getService()
  {
    return "getPartnerItemIds.jsp";
  }

  @Override
  protected void appendQueryParameter( Uri.Builder builder, String... params )
  {
    // Both params[0] and params[1] are read, so execute needs at least two arguments.
    builder.appendQueryParameter( "packageIds", params[ 0 ] );
    builder.appendQueryParameter( "topicIds", params[ 1 ] );
    builder.appendQueryParameter( "from", "SamsungPlasma" );
  }

  @Override
  protected int getSuccessResource()
  {
    return 0;
  }
  
  @Override
  protected boolean displayToast()
  {
    return false;
  }
}
