package com.allatra.ui.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Allows HTML text in Android text view to include clickable html link. To make it use a tag in following format:
 * 'clickable' with attribute 'id'.
 */
public class ClickableTagHandler implements Html.TagHandler {

    /**
     * A stack so nested clickable tags each close their own span. A closing tag with no matching
     * opening tag throws EmptyStackException.
     */
    private Stack<SimpleClickSpan> spans = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Every other tag is ignored here and left to Html's default handling.
        if (!tag.equals("clickable")) {
            return;
        }
        int len = output.length();
        if (opening) {
            HashMap<String, String> attributes = processAttributes(xmlReader);
            String id = attributes.get("id");
            // The id is null when the tag has no id or attribute reading failed.
            SimpleClickSpan newSpan = new SimpleClickSpan(id);
            newSpan.start = len;
            spans.add(newSpan);
        } else {
            SimpleClickSpan span = spans.pop();

            // Change the end of the span depending on actual text output.
            output.setSpan(span, span.start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Get the attributes for the current tag by reflection. Hard access to the HTML parser lib to do that.
     */
    private HashMap<String, String> processAttributes(final XMLReader xmlReader) {
        HashMap<String, String> attributes = new HashMap<>();
        try {
            // Reads TagSoup parser internals. A renamed or missing field throws, and the catch
            // below then yields an empty map.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            // SAX AttributesImpl keeps five strings per attribute: uri, local name, qualified
            // name, type, value. Offset 1 is the local name and offset 4 is the value.
            for (int i = 0; i < len; i++) {
                // Add <attribute name, value> to map.
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributes;
    }
}
