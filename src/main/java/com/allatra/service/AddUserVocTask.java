/*
 * Asks the server to add words of one topic to a user's vocabulary, sending the comma-separated
 * ids from execute's first argument as WordIds, together with the TopicId. appendQueryParameter
 * runs during doInBackground and stores those ids for onPostExecute. On success, onPostExecute
 * marks the words IsOwned=true in the topic's vocabulary rows, deletes the cached response of the
 * all-user-vocabulary service so that it is fetched again, and shows the success toast.
 */
package com.allatra.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.allatra.R;
import com.allatra.commons.utils.StrUtils;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;

import java.io.File;

import org.json.JSONObject;

public class AddUserVocTask extends AllatraServiceTask
{
  /**
   * mLanguage is used only to rebuild the cache URL, and mWordIds is set only when the request is
   * built.
   */
  private String mLanguage, mTopicId, mWordIds;

  public AddUserVocTask( Context context, String userId, String language, String topicId )
  {
    super( context, userId );
    mLanguage = language;
    mTopicId = topicId;
  }

  @Override
  protected String getService()
  {
    return "addUserVoc.jsp";
  }

  @Override
  protected void appendQueryParameter( Uri.Builder builder, String... params )
  {
    // Only params[0] is read, so execute must get at least one argument, such as "12,34".
    mWordIds = params[ 0 ];
    builder.appendQueryParameter( "WordIds", mWordIds );
    builder.appendQueryParameter( "TopicId", mTopicId );
  }
  
  @Override
  protected int getSuccessResource()
  {
    return R.string.success_adduservoc; 
  }

  /**
   * Splits "12, 34,56" into "12", "34" and "56", trimming each part so it matches the stored
   * WordId values.
   */
  private static String[] splitIds( String ids )
  {
    String[] parts = ids.split( "," );
    for( int i = 0; i < parts.length; i++ )
      parts[ i ] = parts[ i ].trim();
    return parts;
  }

  /**
   * Builds one placeholder per id: a count of 3 gives "?, ?, ?", and a count of 1 or less gives
   * "?".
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
    // With toasts on, the whole body is gated here, including the provider update and the cache
    // removal.
    if( displayToast() )
    {
      if( result == null )
        Toast.makeText( mContext, R.string.error, Toast.LENGTH_LONG ).show();
      else
      {
        if( "Success".equals( result.optString( "Result" )) )
        {
          final String SPID = Settings.getSPID( mContext );

          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mContext );
          String defaultUserLanguage = prefs.getString( mContext.getString( R.string.location_default_user_language_key ), "" );
                    
          ContentValues values = new ContentValues();
          values.put( "IsOwned", "true" );
          String[] wordIds = splitIds( mWordIds );
          // Each id is bound as its own argument, so the number of placeholders has to equal the
          // length of wordIds.
          mContext.getContentResolver().update( AllatraContract.getTopicVocabsUri( mTopicId ), values, "WordId IN (" + placeholders( wordIds.length ) + ")", wordIds );  

          // Drop the cached user vocabulary response so it is fetched again
          Uri.Builder builder = Settings.getBaseUri( mContext ).buildUpon();
          Helper.buildAllUserVocsService( builder, mUserId, mLanguage );
          builder.appendQueryParameter( "defaultUserLanguage", defaultUserLanguage );
          builder.appendQueryParameter( "UserLanguage", Utils.getUserLanguage( mContext ));
          builder.appendQueryParameter( "SPID", SPID );
          Log.v( "Allatra", "Url to delete: " + builder.toString() );
          // The cache file is named by the hash of this URL string, so the parameters and their
          // order decide which file is removed.
          String file = StrUtils.getHash( builder.toString() );

          File cacheFile = new File( mContext.getCacheDir(), file );
          // The result of the delete is ignored, so a cache file that is already missing causes no
          // error.
          cacheFile.delete();

          Toast.makeText( mContext, getSuccessResource(), Toast.LENGTH_LONG ).show();
        }
        else
          Toast.makeText( mContext, mContext.getString( R.string.error_description, result.optString( "ErrorDescription" )), Toast.LENGTH_LONG ).show();      
      }
    }
  }
}
