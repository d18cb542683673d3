/*
 * Parses an input mask into nodes of literal text and character-class groups, then answers which
 * displayed positions are fixed. A mask such as ([0-9]{3}) gives a static (, a group matching
 * [0-9] three times and a static ), so length is 5 and statics is true, false, false, false, true.
 * validate, getPlaceholder and the index helpers all read the nodes and statics array built once
 * by the constructor.
 */
package com.allatra.ui.views.text.mask;

import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.assertions.Assertions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MaskPattern {

    private String placeholder = "";
    private List<Node> nodes = new ArrayList<>();
    private boolean[] statics;
    private final String mask;
    private int length;

    public MaskPattern(String mask) {
        this.mask = mask;
        // Order matters: calcLength needs the nodes, and generateStatics sizes its array from
        // length.
        parse(mask);
        calcLength();
        generateStatics();
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String validate(String string) {
        StringBuilder result = new StringBuilder();
        for (Node node : nodes) {
            // Static parts are always written and consume no input, so the input is expected to
            // hold only the characters meant for groups.
            if (node.isStatic) {
                result.append(node.part);
            } else {
                // Take up to node.length matching characters, dropping the ones that don't match
                Pattern pattern = Pattern.compile(node.part);
                int counter = 0;
                int matched = 0;
                int i = 0;
                for (; i < string.length(); i++) {
                    String ch = String.valueOf(string.charAt(i));
                    counter++;
                    if (!pattern.matcher(ch).matches()) {
                       continue;
                    }
                    result.append(ch);
                    if (++matched < node.length) {
                        continue;
                    }
                    break;
                }
                // Characters scanned for this group, matched or not, are removed; once input runs
                // out, later nodes, statics included, are not appended. With ([0-9]{3}), input 1a2
                // gives (12 and input 12345 gives (123).
                string = string.substring(counter);
                if (string.length() == 0) {
                    break;
                }
            }
        }
        return result.toString();
    }

    public String getPlaceholder() {
        StringBuilder result = new StringBuilder();
        for (Node node : nodes) {
            if (node.isStatic) {
                result.append(node.part);
            } else {
                result.append(StrUtils.createPlaceholder(node.length, placeholder));
            }
        }
        return result.toString();
    }

    /**
     * Counts dynamic positions before index; an index at or past the end returns the total number
     * of dynamic positions. With the mask above, index 2 gives 1.
     */
    public int getIndexInDynamic(int index) {
        int dynamicIndex = 0;
        for (int i = 0; i < statics.length; i++) {
            if (i == index) {
                return dynamicIndex;
            }
            if (!isStatic(i)) {
                dynamicIndex++;
            }
        }
        return dynamicIndex;
    }

    public String getDynamicPart(String string, int cursorPosition) {
        StringBuilder dynamicValue = new StringBuilder();
        int stringPos = 0;
        for (int i = 0; i < string.length(); i++) {
            // From the cursor on, the mask index moves one step further, so each later character
            // is checked against the next mask position; stringPos must stay below the mask
            // length.
            if (i == cursorPosition) {
                stringPos++;
            }
            if (!statics[stringPos]) {
                dynamicValue.append(string.charAt(i));
            }
            stringPos++;
        }
        return dynamicValue.toString();
    }

    /**
     * Returns the first dynamic position at or after startIndex, or the mask length when none
     * remains.
     */
    public int nextNonStaticAfter(int startIndex) {
        int i = startIndex;
        while (i < statics.length) {
            if (!statics[i]) {
                return i;
            }
            i++;
        }
        return statics.length;
    }

    /**
     * Scans down from startIndex and returns 0 when no dynamic position is found at indices 1
     * through startIndex.
     */
    public int lastNonStaticBefore(int startIndex) {
        int i = startIndex;
        while (i > 0) {
            if (!statics[i]) {
                return i;
            }
            i--;
        }
        return 0;
    }

    public boolean isStatic(int i) {
        return statics[i];
    }


    private void parse(String string) {
        if (string.length() == 0) {
            return;
        }
        Node node;
        if (string.charAt(0) == '\\') {
            // A backslash group is the backslash plus one character, used as a one-character regex
            // such as \d.
            node = createNode(string.substring(0, 2));
            string = string.substring(2);
        } else if (string.charAt(0) == '[') {
            int end = string.indexOf(']');
            Assertions.assertTrue(end != -1, "Wrong mask format!");
            // A bracket group runs to the first ], so the class itself cannot contain ].
            node = createNode(string.substring(0, end + 1));
            string = string.substring(end + 1);
        } else {
            int nextGroupStart = findNextGroupStart(string);
            if (nextGroupStart == -1) {
                // Static text up to the end of the mask
                nextGroupStart = string.length();
            }
            Node statNode = createStaticNode(string.substring(0, nextGroupStart));
            nodes.add(statNode);
            parse(string.substring(nextGroupStart));
            return;
        }
        Assertions.assertTrue(string.charAt(0) == '{', "Wrong mask format!");
        int end = string.indexOf('}');
        Assertions.assertTrue(end != -1, "Wrong mask format!");
        // Each group is expected to be followed by {count}; Integer.parseInt throws
        // NumberFormatException when the count is not an integer.
        node.length = Integer.parseInt(string.substring(1, end));
        nodes.add(node);
        parse(string.substring(end + 1));
    }

    private void calcLength() {
        this.length = 0;
        for (Node node : nodes) {
            this.length += node.length;
        }
    }

    private void generateStatics() {
        statics = new boolean[length];
        int offset = 0;
        for (Node node : nodes) {
            for (int i = offset; i < node.length + offset; i++) {
                statics[i] = node.isStatic;
            }
            offset += node.length;
        }
    }

    /**
     * Returns the earlier of the next [ or backslash, or -1 when neither appears; braces alone do
     * not start a group.
     */
    private int findNextGroupStart(String string) {
        int nextStart;
        int startBracket = string.indexOf('[');
        int startSlash = string.indexOf('\\');
        if (startBracket == -1) {
            nextStart = startSlash;
        } else if (startSlash == -1) {
            nextStart = startBracket;
        } else {
            nextStart = Math.min(startBracket, startSlash);
        }
        return nextStart;
    }

    private Node createNode(String substring) {
        Node node = new Node();
        node.isStatic = false;
        node.part = substring;
        return node;
    }

    private Node createStaticNode(String substring) {
        Node node = new Node();
        node.isStatic = true;
        node.part = substring;
        node.length = substring.length();
        return node;
    }

    private class Node {
        boolean isStatic;
        String part;
        int length;
    }
}
