/*
 * Asks the server to delete one or more user messages, whose ids are the arguments to execute,
 * sent joined by commas as MessageIds. appendQueryParameter keeps a copy of the ids for
 * onPostExecute. On success, onPostExecute shows the toast and removes the matching rows from the
 * user's messages in the content provider. It uses a URI with the id appended for one id, or a
 * MessageId IN selection for several.
 */
package com.allatra.service;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.allatra.R;
import com.allatra.provider.AllatraContract;

import org.json.JSONObject;

public class DeleteUserMessageTask extends AllatraServiceTask
{
  private String[] mMessageIds;

  public DeleteUserMessageTask( Context context, String userId )
  {
    super( context, userId );
  }

  @Override
  protected String getService()
  {
    return "deleteUserMessage.jsp";
  }

  @Override
  protected void appendQueryParameter( Uri.Builder builder, String... params )
  {
    // The copy is kept because onPostExecute runs later and deletes the same ids locally.
    mMessageIds = new String[ params.length ];
    System.arraycopy( params, 0, mMessageIds, 0, mMessageIds.length );
    
    // At least one id is required because params[0] seeds the list; for example, "7" and "9" give
    // "7,9".
    StringBuilder strBuilder = new StringBuilder( params[ 0 ]);
    for( int i = 1; i < params.length; i++ )
    {
      strBuilder.append( ',' );
      strBuilder.append( params[ i ] );
    }
    builder.appendQueryParameter( "MessageIds", strBuilder.toString() );
  }
  
  @Override
  protected int getSuccessResource()
  {
    return R.string.success_delusermsg; 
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
        if( "Success".equals( result.optString( "Result" )) )
        {
          Toast.makeText( mContext, getSuccessResource(), Toast.LENGTH_LONG ).show();
          if( mMessageIds.length == 1 )
            mContext.getContentResolver().delete( Uri.withAppendedPath( AllatraContract.getUserMessagesUri( mUserId ), mMessageIds[ 0 ]), null, null );
          else
          {
            // One placeholder per id: three ids give "?, ?, ?", matching the selection arguments.
            String dynamicPlaceholders = "?";
            for( int i = 1; i < mMessageIds.length; i++ )
              dynamicPlaceholders += ", ?";
            mContext.getContentResolver().delete( AllatraContract.getUserMessagesUri( mUserId ), "MessageId IN (" + dynamicPlaceholders + ")", mMessageIds );
          }
        }
        else
          Toast.makeText( mContext, mContext.getString( R.string.error_description, result.optString( "ErrorDescription" )), Toast.LENGTH_LONG ).show();      
      }
    }
  }
}
