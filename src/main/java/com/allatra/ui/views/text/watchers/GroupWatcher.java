/*
 * Runs the editor's text through an ordered chain of WatcherNode steps after each change, then
 * notifies listeners of the result. Each change first reports a key press by diffing the text
 * against the previous raw text. It then feeds the text to the nodes in insertion order, each node
 * taking the previous node's output. Callbacks fire only when the final output differs from the
 * last one.
 */
package com.allatra.ui.views.text.watchers;

import android.text.Editable;

import com.allatra.ui.views.text.PercentEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.functions.Action1;

public class GroupWatcher extends SilentTextWatcher {

    private List<WatcherNode> nodes = new ArrayList<>();
    private Action1<String> onKeyPressed = this::empty;
    private List<Function1<String, Unit>> callbacks = new ArrayList<>();
    /**
     * Final chain output from the previous change; it starts empty, so an empty first result sends
     * no callbacks.
     */
    private String last = "";
    /**
     * Raw editor text read after the nodes ran; reportKeyPress compares against it on the next
     * change.
     */
    private String lastRaw = "";

    public GroupWatcher(PercentEditText viewHolder) {
        super(viewHolder);
        register();
    }

    @Override
    public void silentAfterTextChanged(Editable s) {
        String text = s.toString();
        // Must run before lastRaw is overwritten below, because it diffs against the previous
        // change's raw text.
        reportKeyPress(text);

        for (WatcherNode node : nodes) {
            text = node.onTextChanged(editText, text);
        }
        lastRaw = s.toString();

        if (last.equals(text)) {
            return;
        }
        last = text;

        for (Function1<String, Unit> callback : callbacks) {
            callback.invoke(last);
        }
    }

    /**
     * Compares raw text with the last raw text. For example, "ab" to "abc" reports "c".
     * "ab" to "axb" reports "undefined" because "ab" is not found intact. A single-character
     * deletion reports "". Equal non-empty lengths report "undefined", and empty to empty reports
     * "".
     */
    public void reportKeyPress(String text) {
        String keyPressed = "";
        if (text.length() > lastRaw.length()) {
            // Pattern.quote makes the old text match literally, so dots or brackets in it are not
            // read as regex syntax.
            keyPressed = text.replaceFirst(Pattern.quote(lastRaw), "");
            if (keyPressed.length() != 1) {
                keyPressed = "undefined";
            }
        }
        else if (text.length() < lastRaw.length()) {
            if (lastRaw.replaceFirst(Pattern.quote(text), "").length() != 1) {
                keyPressed = "undefined";
            }
        }
        else if (text.length() != 0) {
            keyPressed = "undefined";
        }
        onKeyPressed.call(keyPressed);
    }

    public void addNode(WatcherNode node) {
        nodes.add(node);
    }

    public void removeNode(WatcherNode node) {
        nodes.remove(node);
    }

    public boolean hasNodes() {
        return nodes.size() > 0;
    }

    /**
     * A null callback clears every registered callback instead of being added.
     */
    public void addCallback(Function1<String, Unit> callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        else {
            callbacks.clear();
        }
    }

    public void setOnKeyPressed(Action1<String> handler) {
        if (handler != null) {
            onKeyPressed = handler;
        }
        else {
            // Null restores the no-op handler, so reportKeyPress can call onKeyPressed without a
            // null check.
            onKeyPressed = this::empty;
        }
    }

    public void empty(String value) {

    }
}
