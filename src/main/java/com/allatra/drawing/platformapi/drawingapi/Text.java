/*
 * Wraps one TextView as a drawing element whose text, wrapping flags and font size come from JSON
 * passed to modify. Text goes through a small custom markup (color tags, newlines, clickable
 * regions), which is rewritten into HTML and parsed into spans; when a click callback id is set,
 * each clickable region becomes a span that reports taps to the API's handler. After the text and
 * flags are stored, modifyFontSize applies the requested size and shrinks it to fit the element,
 * either directly or through adaptTextSize, which for stretched text also posts a measurement that
 * feeds any overflow back through modify. getCurrentState reports the measured text extent and the
 * stored size.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.allatra.drawing.DrawingHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * The TextView in mTextView is created once in the constructor and reused for every change; the
 * fields below are the fitting flags and state read by modifyFontSize and adaptTextSize.
 */
public class Text extends BaseText
{
    /**
     * Allows for multi-line strings
     */
    private boolean multiLine;

    /**
     * Shrinks down the string if it exceeds the node's length
     */
    private boolean stretch;

    /**
     * Cuts off any characters that exceed the node's length
     */
    private boolean ellipsize;

    /**
     * Callback that fires to JS when a Clickable is clicked, if 0 then no callback registered
     */
    private int onClickableClicked;

    /**
     * Stores the font size of the text
     */
    private float size;

    /**
     * Indicates whether the text has any weird characters like chinese that need to line break instead of spaces
     */
    Boolean langWithoutSpaces = null;
    /**
     * Defaults to false, so modifyFontSize sets the text again as a spannable buffer after each
     * resize; the matching JSON key read in modify turns that off.
     */
    Boolean _disableBug17343Workaround = false;
    /**
     * Set by modifyText when the markup holds one of the listed style tags; makes the single-line
     * fit measure through a StaticLayout so the style spans count toward the width.
     */
    private boolean _isTextFormatted = false;
    /**
     * Headroom on the measured single-line width: text measuring 100 px is treated as 110 px when
     * deciding whether to shrink.
     */
    private float TEXT_MARGIN_FACTOR = 1.1f;
    /**
     * Factor used in the latest modifyFontSize call: 1.0, or TEXT_MARGIN_FACTOR when the
     * single-line, non-stretched, non-ellipsized branch ran.
     */
    private float _textMarginFactor = 1.0f;

    /**
     * Creates native text element with default properties
     *
     * @param api Instance of the DrawingAPI
     * @param parent Parent ViewGroup to add the Text into
     * @param json JSONObject defining behaviour and appearance this Text should have
     * @param skipModify If true, the JSONObject is not applied on creation
     * @throws JSONException
     */
    protected Text( DrawingAPI api, ViewGroup parent, JSONObject json, boolean skipModify ) throws JSONException
    {
        // Passes true so the base class does not apply the JSON yet, because modify needs
        // mTextView, which only exists after the next line.
        super( api, parent, json, true );

        mTextView = new TextView( api.parentViewGroup.getContext() );

        this.addView( mTextView );

        // Drops the font's extra top and bottom padding, keeping the TextView's height close to
        // the pixel font size used by the height caps.
        mTextView.setIncludeFontPadding(false);

        // Subclasses can pass true and apply the JSON themselves after their own setup.
        if ( !skipModify )
            this.modify( json );
    }

    public Text( DrawingAPI api, ViewGroup parent, JSONObject json ) throws JSONException
    {
        this( api, parent, json, false );
    }

    public float getTextMarginFactor()
    {
        return _textMarginFactor;
    }

    private float measureFormattedText( CharSequence text, TextPaint paint )
    {
        StaticLayout layout = new StaticLayout( text, paint, 10000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return layout.getLineWidth( 0 );
    }

    /**
     * Sets the font size of the text, and resizes it according to the text element's max dimensions
     * @param fontSize The size of the font, in pixels
     */
    private void modifyFontSize( float fontSize )
    {
        // Applies the requested size first; the steps below measure with it and shrink it to fit.
        mTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );
        mTextView.setSingleLine( !multiLine );
        mTextView.setEllipsize( ellipsize ? TextUtils.TruncateAt.END : null );

        // Reset on every call so getTextMarginFactor reports 1.0 unless the branch that applies
        // the margin runs.
        _textMarginFactor = 1.0f;

        // Ellipsized text keeps the requested size; the TextView truncates it at the end instead
        // of shrinking.
        if ( !ellipsize )
        {
            if ( stretch || multiLine )
            {
                adaptTextSize();
            }
            else
            {
                TextPaint textPaint = mTextView.getPaint();
                CharSequence text = mTextView.getText();
                float measured;
                _textMarginFactor = TEXT_MARGIN_FACTOR;
                // Style spans change the text's width, so formatted text is measured through a
                // layout rather than the bare paint.
                if ( _isTextFormatted )
                {
                    measured = measureFormattedText( text, textPaint );
                }
                else
                {
                    measured = textPaint.measureText( text, 0, text.length() );
                }
                measured *= TEXT_MARGIN_FACTOR;

                // Scales the size by the overflow ratio: width 200 and a margin-adjusted measure
                // of 220 at 20 px gives 20 * 200 / 220, about 18.2 px.
                if ( measured > width )
                {
                    fontSize = fontSize * ( width / measured );
                }

                // Caps the size at three quarters of the element height whether or not the width
                // check shrank it; a 20 px tall element allows at most 15 px.
                final float oneAndOneHalfLinesHeight = (float) height * 0.75f;

                if ( fontSize > oneAndOneHalfLinesHeight )
                    fontSize = oneAndOneHalfLinesHeight;

                // Only the TextView gets the fitted size; this.size keeps the requested value, so
                // getFontSize and the fontSize in getCurrentState can differ here.
                mTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );
            }
        }

        /* Workaround for bug 17343
         * */
        if ( !_disableBug17343Workaround )
            mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
    }

    /**
     * Re-runs the fitting with the stored size, used after the text changes.
     */
    private void updateTextSize()
    {
        this.modifyFontSize(this.size);
    }

    /**
     * Sets the text and processes any meta info within.
     * @param text
     */
    private void modifyText( String text )
    {
        CharSequence toFormat = text;
        // Clickable tags become spans only when a JS callback id is registered; otherwise they get
        // no special handling from the HTML parser.
        boolean toBeFormatted = onClickableClicked != 0;
        boolean fromHtml = false;
        // Cleared first and set again below only when a style tag is found, so replacing styled
        // text with plain text switches measurement back to the paint.
        _isTextFormatted = false;

        // getIndexLists
        LinkedList<Integer> idxList = null;
        LinkedList<Integer> idxListWTF = null;
        // For each opening clickable tag, idxList records the raw-string offset just after the tag
        // and idxListWTF the offset after any tags that follow immediately; for "<clickable
        // id=a><b>Go" those are 16 and 19.
        if (toBeFormatted) {
            idxList = new LinkedList<>();
            idxListWTF = new LinkedList<>();
            // Only unquoted ids made of word characters match.
            Matcher m = Pattern.compile("<clickable\\s+id=(\\w+)>").matcher(text);
            while (m.find()) {
                int idx = m.end();
                idxList.add(idx);
                // Steps over each directly adjacent tag so the second offset lands on the first
                // visible character.
                while (text.charAt(idx) == '<')
                    idx = text.indexOf('>', idx) + 1;

                idxListWTF.add(idx);
            }
        }

        // getFormattingTags
        if (text.contains("<") && text.contains(">")) {
            // Rewrites the custom color tag into HTML font tags, so "<color 3a3a3a>" becomes
            // "<font color=#3a3a3a>" and the closing tag becomes "</font>".
            toFormat = text.replaceAll("<color\\s+(\\w+)>", "<font color=#$1>");
            toFormat = ((String) toFormat).replaceAll("<\\/\\s*color>", "</font>");
            // Anchor tags need a movement method on the TextView to react to taps.
            if (((String) toFormat).contains("<a"))
                mTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // These tags only flag the text as styled for measurement; any text containing both
            // angle brackets goes through the HTML parser regardless.
            String[] formattingTags = new String[]{
                    "<b>",
                    "<strong>",
                    "<i>",
                    "<em>",
                    "<mark>",
                    "<small>",
                    "<del>",
                    "<ins>",
                    "<sub>",
                    "<sup>"
            };

            for (String formattingTag : formattingTags) {
                if (((String) toFormat).contains(formattingTag)) {
                    _isTextFormatted = true;

                    break;
                }
            }

            fromHtml = true;
        }

        // getLineBreaks
        if (text.contains("\n")) {
            // Html.fromHtml treats raw newlines as whitespace, so they become explicit breaks, and
            // this forces HTML parsing even for text without tags.
            toFormat = ((String) toFormat).replaceAll("\n", "<br/>");
            fromHtml = true;
        }

        if (!toBeFormatted) {
            if (fromHtml) {
                Spanned spans = Html.fromHtml((String) toFormat);

                mTextView.setText(spans);
            } else {
                mTextView.setText(toFormat);
            }
        } else {
            final LinkedList<Integer> finalIndices = idxList;
            final LinkedList<Integer> finalTextIndices = idxListWTF;
            final Stack<Clickable> spans = new Stack<>();

            // Parses with a tag handler for the clickable tags the HTML parser does not know; the
            // output length at each tag marks where the span starts and ends.
            Spanned spanned = Html.fromHtml((String) toFormat, null, new Html.TagHandler() {
                @Override public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                    if (tag.equalsIgnoreCase("clickable")) {
                        int len = output.length();

                        if (opening) {
                            // handleTag receives no attributes, so the id is read out of the
                            // parser's internals.
                            HashMap<String, String> atts = processAttributes(xmlReader);
                            String id = atts.get("id");
                            Clickable clickable = new Clickable(id, len);
                            // Offsets are taken from the regex lists in order, matching the
                            // parser's document order of opening tags.
                            clickable.index = finalIndices.poll();
                            clickable.textIndex = finalTextIndices.poll();
                            // A stack pairs each closing tag with the most recent open clickable,
                            // so nested clickables each get their own span.
                            spans.add(clickable);
                        } else {
                            Clickable clickable = spans.pop();
                            // Captures the visible text covered by the span, which onClick sends
                            // back.
                            clickable.text = output.toString().substring(clickable.start, len);

                            output.setSpan(clickable, clickable.start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                // Reads the parser's pending element, its attribute object and the backing array
                // of the SAX AttributesImpl layout, where each attribute takes five slots (uri,
                // local name, qualified name, type, value); slot 1 is the name and slot 4 the
                // value. Any reflection failure is printed and an empty map returned, leaving id
                // null.
                private HashMap<String, String> processAttributes(final XMLReader xmlReader) {
                    HashMap<String, String> atts = new HashMap<>();

                    try {
                        Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                        elementField.setAccessible(true);
                        Object element = elementField.get(xmlReader);
                        Field attsField = element.getClass().getDeclaredField("theAtts");
                        attsField.setAccessible(true);
                        Object attributes = attsField.get(element);
                        Field dataField = attributes.getClass().getDeclaredField("data");
                        dataField.setAccessible(true);
                        String[] data = (String[]) dataField.get(attributes);
                        Field lengthField = attributes.getClass().getDeclaredField("length");
                        lengthField.setAccessible(true);
                        Integer size = (Integer) lengthField.get(attributes);

                        for (int i = 0 ; i < size ; i++) {
                            atts.put(data[(i * 5) + 1], data[(i * 5) + 4]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return atts;
                }
            });

            // Setting the movement method is queued on the view's message queue to run after this
            // call returns, so the clickable spans receive taps.
            mTextView.post( new Runnable() {
                @Override
                public void run() {
                    mTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } );

            mTextView.setText(spanned);
        }

        // Forces adaptTextSize to scan the new text again for scripts written without spaces.
        langWithoutSpaces = null;
    }

    @Override
    public void modify( JSONObject json ) throws JSONException
    {
        super.modify( json );

        if ( json.has("disableBug17343Workaround"))
        {
            _disableBug17343Workaround = json.getBoolean( "disableBug17343Workaround" );
        }

        if( json.has( "onClickableClicked" ))
        {
            onClickableClicked = json.getInt( "onClickableClicked" );
        }

        // Modify text, multiline, stretch, ellipsize, and fontSize
        if( json.has( "text" ))
        {
            // Text is set before the flags and size are read, and setting it alone does not refit
            // the size; a fontSize in the same object refits it, as setText does.
            modifyText( json.getString( "text" ));
        }

        if( json.has( "multiline" ))
            multiLine = json.getBoolean("multiline");

        if( json.has( "stretch" ))
            stretch = json.getBoolean("stretch");

        if( json.has( "ellipsize" ))
            ellipsize = json.getBoolean("ellipsize");

        // Stores the size and fits it with the flags just read; a fontSize without text in the
        // same object fits the current text.
        if( json.has( "fontSize" ))
            this.modifyFontSize( ( this.size = (float) json.getDouble( "fontSize" )));
    }

    public void setText( String text )
    {
        this.modifyText( text );

        // run post process
        this.updateTextSize();
    }

    /**
     * Returns the TextView's actual pixel size, which after fitting may be smaller than the stored
     * size.
     */
    public float getFontSize() { return mTextView.getTextSize(); }
    public void setFontSize( float fontSize )
    {
        this.modifyFontSize( ( this.size = fontSize ) );
    }

    /**
     * Laid-out height of the TextView, which stays 0 until the view has been measured and laid
     * out.
     */
    public int getRealHeight()
    {
        return mTextView.getHeight();
    }

    /**
     * Adjust the size/spacing of the text to fit the view's width
     */
    private void adaptTextSize()
    {
        // Stretch mode shrinks to fit, then posts a measurement that reports overflow through
        // modify; without stretch only multi-line text is refit, by scaling.
        if( this.stretch )
        {
            if( this.multiLine )
            {
                // The script scan runs once per text; modifyText resets the cached result to null.
                if( this.langWithoutSpaces == null )
                {
                    String[] _langs = new String[] {
                            "\\p{script=Han}",
                            "\\p{script=Thai}"
                    };

                    for( int i = 0; i < _langs.length; ++i )
                    {
                        Matcher m = Pattern.compile( _langs[ i ] ).matcher( mTextView.getText() );

                        // One Han or Thai character is enough to skip word-based fitting, since
                        // splitting such text on spaces yields long runs that are not single
                        // words.
                        if( m.find() )
                        {
                            this.langWithoutSpaces = true;

                            break;
                        }
                    }

                    if( this.langWithoutSpaces == null )
                        this.langWithoutSpaces = false;
                }

                if( !this.langWithoutSpaces )
                {
                    // Find the longest word and shrink the font if it doesn't fit the width
                    String text = "", word;
                    String[] words;
                    float longestWordSize = 0, MAX_WIDTH = (float)width;

                    text += mTextView.getText();

                    Paint textPaint = mTextView.getPaint();

                    words = text.split( " " );

                    for( int i = 0; i < words.length; ++i )
                    {
                        word = words[ i ];

                        float thisWordSize = textPaint.measureText( word );

                        if( thisWordSize > longestWordSize )
                        {
                            longestWordSize = thisWordSize;
                        }
                    }

                    if( longestWordSize > MAX_WIDTH )
                    {
                        // Scales by the overflow ratio with 1% extra: width 100 and a longest word
                        // of 125 px at size 20 gives 20 * 0.8 * 0.99 = 15.84. this.size itself is
                        // overwritten, so later refits start from the reduced size.
                        this.size = (float)( this.size * ( ( MAX_WIDTH / longestWordSize ) * 0.99 ) );
                        mTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.size );
                    }
                }
            }
            else
            {
                // fontSize is capped at 0.75x the height
                float oneAndOneHalfLinesHeight = (float) height * 0.75f;

                // Unlike the non-stretched single-line path, this cap is stored in this.size.
                if ( this.size > oneAndOneHalfLinesHeight )
                {
                    this.size = oneAndOneHalfLinesHeight;
                    mTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.size );
                }
            }

            // Runs after layout so line bounds and text widths are available.
            mTextView.post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        JSONObject json = new JSONObject();
                        Rect bounds = new Rect();
                        int lineCount = mTextView.getLineCount();
                        // The bottom of the last line gives the total text height.
                        mTextView.getLineBounds( lineCount - 1, bounds );

                        int measuredHeight = bounds.bottom;

                        if( !multiLine )
                        {
                            Paint backend = mTextView.getPaint();

                            // A single line may run wider than the element, so its width is
                            // measured too; multi-line text is already wrapped to the width.
                            float measuredWidth = backend.measureText( mTextView.getText() + "" );

                            if (measuredWidth > width)
                                json.put("width", measuredWidth);
                        }

                        if (measuredHeight > height)
                            json.put("height", measuredHeight);

                        // A zero height for non-empty text means layout has not happened yet, so
                        // the same runnable is posted again until it has.
                        if (mTextView.getText().length() > 0 && measuredHeight == 0)
                            mTextView.post(this);
                        else
                        {
                            // Makes the background transparent and feeds any larger width or
                            // height back through modify; with no overflow the object is empty.
                            mTextView.setBackgroundColor( 0x00000000 );
                            Text.this.modify( json );
                        }
                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                }
            } );
        }
        else if( this.multiLine )
        {
            // Scale line height and wrap width down until all wrapped lines fit into the view's height
            String text = mTextView.getText().toString();
            Paint textPaint = mTextView.getPaint();
            Rect textBounds = new Rect();
            textPaint.getTextBounds( text, 0, text.length(), textBounds );
            // Line count comes from the greedy wrap in Utils, and line height from the bounds of
            // the whole text measured as one line.
            int lineCount = Utils.splitWordsIntoStringsThatFit( text, this.width, textPaint ).size();
            int lineHeight = textBounds.height();
            int fitWidth = this.width;
            int newLineHeight = lineHeight;

            // Each pass compares the ratio by which the block is too tall with the ratio the next
            // whole-number width step would give; on the first pass fitWidth equals width, so
            // widthStep and widthRatio are both 2.
            while( true )
            {
                int totalHeight = lineCount * newLineHeight;
                if( totalHeight <= this.height )
                    break;

                float heightRatio = (float) totalHeight / this.height;
                // Integer division before adding 1: width 200 and fitWidth 133 gives 1 + 1 = 2.
                float widthStep = this.width / fitWidth + 1;
                float widthRatio = widthStep / ( (float) this.width / (float) fitWidth );

                // When the width step is the smaller ratio, line height and line count are divided
                // by it, rounding the count up when its fraction exceeds 0.1; otherwise width and
                // line height both shrink by heightRatio.
                if( widthRatio < heightRatio )
                {
                    fitWidth = this.width;
                    newLineHeight = (int)( newLineHeight / widthRatio );
                    float newLineCount = lineCount / widthRatio;
                    lineCount = (int)( newLineCount - (int) newLineCount > 0.1 ? Math.ceil( newLineCount ) : Math.floor( newLineCount ) );
                }
                else
                {
                    // Example: width 200, height 100 and 5 lines of 30 px give 150 px and
                    // heightRatio 1.5; widthRatio is 2, so fitWidth becomes 133 and the line
                    // height 20, and the next pass fits at 5 * 20 = 100.
                    fitWidth = (int)( fitWidth / heightRatio );
                    newLineHeight = (int)( newLineHeight / heightRatio );
                }
            }

            // Scales the font by the line-height reduction with 5% margin, 20 / 30 * 0.95 in the
            // example above; the 0.95 applies even when no shrinking was needed, and the guard
            // skips scaling when the text bounds have zero height.
            if( lineHeight > 0 )
                this.size *= (float) newLineHeight / lineHeight * 0.95f;
            mTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.size );
        }
    }

    @Override
    JSONObject getCurrentState()
    {
        JSONObject state = new JSONObject();
        int TEXT_WIDTH = 0, TEXT_HEIGHT = 0;
        // Width comes from measuring the whole string when the text is on one line; wrapped text
        // uses the widest line bounds instead.
        boolean measureWidth = !multiLine || mTextView.getLineCount() == 1;

        if (measureWidth) {
            TEXT_WIDTH = (int) mTextView.getPaint().measureText( mTextView.getText() + "" );
        }

        int numLines = mTextView.getLineCount();
        Rect tmpTextSize = new Rect();
        for (int i = 0; i < numLines; i++) {
            mTextView.getLineBounds( i, tmpTextSize );
            // Height is the sum of every line's bounds height.
            TEXT_HEIGHT += Math.abs(tmpTextSize.height());

            if (!measureWidth) {
                TEXT_WIDTH = Math.max( TEXT_WIDTH, tmpTextSize.width() );
            }
        }

        try
        {
            state.put( "width", TEXT_WIDTH );
            state.put( "height", TEXT_HEIGHT );
            // Reports the stored size, which can differ from the TextView's actual size after
            // single-line fitting.
            state.put( "fontSize", this.size );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * Span for one clickable region, filled by the tag handler in modifyText: start and text from
     * the parsed output, index and textIndex from offsets in the raw markup.
     */
    protected class Clickable extends ClickableSpan
    {
        String id, text;
        int index, textIndex, start;

        Clickable( String id, int start )
        {
            this.id = id;
            this.start = start;
        }

        @Override
        public void updateDrawState( TextPaint ds )
        {
            // Replaces the default link styling without calling the superclass, so the region
            // keeps the surrounding text's color and gets no underline.
            ds.setUnderlineText( false );
        }

        @Override
        public void onClick( android.view.View widget )
        {
            Handler handle = mAPI.mHandler;
            JSONObject json = new JSONObject();

            try
            {
                json.put( "callback", Text.this.onClickableClicked );
                json.put( "id", this.id );
                json.put( "index", this.index );
                json.put( "text", this.text );
                json.put( "textIndex", this.textIndex );
                json.put( "hash", Text.this.getActivityHash() );

                // Posts the click to the API handler as a drawing callback message carrying the
                // registered callback id, the region's id, its offsets, its text and the activity
                // hash.
                handle.sendMessage( handle.obtainMessage( DrawingHandler.DRAWING_CALLBACK, json ));
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }
    }
}
