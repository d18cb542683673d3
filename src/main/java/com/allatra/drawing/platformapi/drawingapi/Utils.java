/*
 * Static helpers for sizing views and for predicting how text wraps without waiting for layout.
 * splitWordsIntoStringsThatFit does a greedy wrap: words are appended to a pending line through
 * processFitChunk, which flushes the line when adding a word would reach the width, and words
 * wider than the width are first cut into character chunks by splitIntoStringsThatFit.
 * getLineCountSync and Text's multi-line fitting count the resulting lines.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils
{
    /**
     * Returns display width and height minus the status bar height read from the system dimension
     * resource; if that resource is not found the identifier is 0 and nothing is subtracted.
     */
    public static Point getActualScreenSize( Context context )
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if( resourceId > 0 )
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);

        return new Point( metrics.widthPixels, metrics.heightPixels - statusBarHeight );
    }

    /**
     * Utility function to set a View's width and height conveniently
     *
     * @param view   The View you want to size
     * @param WIDTH  width, in pixels
     * @param HEIGHT height, in pixels
     */
    public static void setSize( android.view.View view, int WIDTH, int HEIGHT )
    {
        if( DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE )
            Log.i( "Set size: ", "Width: " + WIDTH + ", height: " + HEIGHT );

        ViewGroup.LayoutParams viewParams = view.getLayoutParams();

        // A view without layout params gets new list-style params; existing params are changed in
        // place.
        if (viewParams == null)
        {
            view.setLayoutParams( new AbsListView.LayoutParams( WIDTH, HEIGHT ));
        }
        else
        {
            viewParams.width = WIDTH;
            viewParams.height = HEIGHT;
        }

        // Changing params in place does not start a layout pass by itself, so one is requested.
        view.requestLayout();
    }

    /**
     * Counts lines by simulating the wrap at the given width, so it works before the TextView has
     * been laid out.
     */
    public static int getLineCountSync(TextView textView, float width)
    {
        String text = textView.getText().toString();
        Paint textPaint = textView.getPaint();
        List<String> lines = splitWordsIntoStringsThatFit(text, width, textPaint);
        return lines.size();
    }

    public static List<String> splitWordsIntoStringsThatFit( final String text, final float width, final Paint paint )
    {
        final ArrayList<String> lines = new ArrayList<String>();
        ArrayList<String> bulk = new ArrayList<String>();
        // Splits on each single whitespace character; a word narrower than the width is placed
        // directly, wider ones are cut into chunks first.
        String[] words = text.split("\\s");
        for( String word: words )
        {
            final float thisWidth = paint.measureText( word );
            if( thisWidth < width )
            {
                Utils.processFitChunk(width, paint, lines, bulk, word);
            }
            else
            {
                List<String> chars = splitIntoStringsThatFit(word, width, paint);
                for( String _word: chars )
                {
                    Utils.processFitChunk( width, paint, lines, bulk, _word );
                }
            }
        }

        // Flushes the last pending line.
        if( !bulk.isEmpty() )
        {
            lines.add( TextUtils.join( " ", bulk ));
        }

        return lines;
    }

    private static List<String> splitIntoStringsThatFit( String text, final float width, Paint paint )
    {
        // Empty or fitting text comes back as one piece.
        if( TextUtils.isEmpty( text ) || paint.measureText( text ) <= width )
        {
            return Arrays.asList(text);
        }

        List<String> chars = new ArrayList<String>();
        int start = 0, end = 1;

        // Grows the candidate one character at a time; when it reaches the width, everything but
        // the last character is emitted and the next chunk starts at that character. With 4 px
        // characters and width 10, "abcdef" gives "ab", "cd", "ef".
        while( end <= text.length() )
        {
            String candidate = text.substring( start, end );
            if( paint.measureText( candidate ) >= width )
            {
                chars.add( text.substring( start, end - 1 ));
                start = end - 1;
            }

            if( end == text.length() )
            {
                chars.add( text.substring( start, end ));
            }

            end++;
        }

        return chars;
    }

    private static void processFitChunk(float width, Paint paint, ArrayList<String> lines, ArrayList<String> bulk, String word)
    {
        bulk.add(word);
        // A lone word stays even if too wide; otherwise, when the joined line reaches the width,
        // the new word is removed, the rest is flushed as a line and the word starts the next one.
        if (bulk.size() > 1 && paint.measureText(TextUtils.join(" ", bulk)) >= width)
        {
            bulk.remove(bulk.size() - 1);
            lines.add(TextUtils.join(" ", bulk));
            bulk.clear();
            bulk.add(word);
        }
    }
}
