/*
 * Asks the server to remove words from a user's vocabulary, sending execute's first argument as
 * the comma-separated WordIds. On success, onPostExecute builds a single WordId IN selection from
 * the trimmed ids. It uses that selection both to mark the words IsOwned=false in the topic's
 * vocabulary rows and to delete them from the rows at getUserVocabsUri(mUserId, "*"). No success
 * toast is shown; only failures produce a toast.
 */
package com.allatra.service;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.allatra.R;
import com.allatra.provider.AllatraContract;

import org.json.JSONObject;

public class DeleteUserVocTask extends AllatraServiceTask
{
  /**
   * mTopicId picks which topic's rows get updated, and mWordIds is filled in while the request is
   * built.
   */
  private String mTopicId, mWordIds;

  public DeleteUserVocTask( Context context, String userId, String topicId )
  {
    super( context, userId );
    mTopicId = topicId;
  }

  @Override
  protected String getService()
  {
    return "deleteUserVoc.jsp";
  }

  @Override
  protected void appendQueryParameter( Uri.Builder builder, String... params )
  {
    mWordIds = params[ 0 ];
    builder.appendQueryParameter( "WordIds", mWordIds );
  }
  
  @Override
  protected int getSuccessResource()
  {
    return R.string.success_deluservoc; 
  }

  /**
   * Splits "3, 8" into "3" and "8"; trimming keeps the spaces out of the bound values.
   */
  private static String[] splitIds( String ids )
  {
    String[] parts = ids.split( "," );
    for( int i = 0; i < parts.length; i++ )
      parts[ i ] = parts[ i ].trim();
    return parts;
  }

  /**
   * A count of 2 gives "?, ?", so each id has its own bound argument.
   */
  private static String placeholders( int count )
  {
    StringBuilder sb = new StringBuilder( "?" );
    for( int i = 1; i < count; i++ )
      sb.append( ", ?" );
    return sb.toString();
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
          ContentValues values = new ContentValues();
          values.put( "IsOwned", "false" );
          String[] wordIds = splitIds( mWordIds );
          // The same selection and arguments serve both the update and the delete, so they act on
          // the same set of words.
          String selection = "WordId IN (" + placeholders( wordIds.length ) + ")";
          mContext.getContentResolver().update( AllatraContract.getTopicVocabsUri( mTopicId ), values, selection, wordIds );
          mContext.getContentResolver().delete( AllatraContract.getUserVocabsUri( mUserId, "*" ), selection, wordIds );
        }
        else
          Toast.makeText( mContext, mContext.getString( R.string.error_description, result.optString( "ErrorDescription" )), Toast.LENGTH_LONG ).show();      
      }
    }
  }
}
