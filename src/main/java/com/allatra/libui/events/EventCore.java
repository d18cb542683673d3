/*
 * Wires declarative reactions to Android views by event name. For each supported name,
 * applyReactionIfAble attaches a listener to the matching view or proxy and forwards the event to
 * Reaction.onViewEvent with the sender, the name and an optional map of extra data.
 * removeAllReactions mirrors the same switch and clears what was attached. The list form of
 * applyIfAble calls it first, so a repeated call replaces reactions rather than stacking them.
 * Type-specific events are guarded by Assertions.assertInstanceOf before the view is cast.
 */
package com.allatra.libui.events;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.IgnoreBounce;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.utils.emptyimpl.TextWatcherImpl;
import com.allatra.libui.views.calendar.DateSelector;
import com.allatra.libui.views.checkbox.CheckBox;
import com.allatra.libui.views.recycler.GestureRecyclerView;
import com.allatra.libui.views.selectors.Selector;
import com.allatra.libui.views.text.IEditText;
import com.allatra.libui.views.text.PercentEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.allatra.libui.events.EventType.EventTypeCheck;
import static com.allatra.libui.events.EventType.EventTypeClick;
import static com.allatra.libui.events.EventType.EventTypeDatePicked;
import static com.allatra.libui.events.EventType.EventTypeFocused;
import static com.allatra.libui.events.EventType.EventTypeListItemClick;
import static com.allatra.libui.events.EventType.EventTypeLongClick;
import static com.allatra.libui.events.EventType.EventTypeSelected;
import static com.allatra.libui.events.EventType.EventTypeSwipe;
import static com.allatra.libui.events.EventType.EventTypeTextChanged;

public class EventCore {
    /**
     * One IgnoreBounce is shared by every click proxy this instance touches; removeAllReactions
     * passes the same object when it fetches the proxy to clear.
     */
    private final Bounce clickBounce = new IgnoreBounce();

    public void applyIfAble(View view, @EventType String eventName, List<Reaction> reactions) {
        // Clearing first makes this call replace the event's listeners: calling it twice with two
        // reactions leaves two listeners, not four. An empty list just removes everything.
        removeAllReactions(view, eventName);

        for (Reaction reaction : reactions) {
            applyIfAble(view, eventName, reaction);
        }
    }

    /**
     * Unlike the list form this does not clear, so each call adds one more listener for the event.
     */
    public void applyIfAble(View view, @EventType String eventName, Reaction reaction) {
        applyReactionIfAble(view, reaction, eventName);
    }

    public void applyReactionIfAble(final View sender,
                                    final Reaction reaction,
                                    @EventType String eventName) {
        switch (eventName) {
            case EventTypeClick: {
                // The listener receives the view handed over by the proxy; click events carry no
                // extra data.
                UIUtils.getClickListenerProxy(sender, clickBounce).addListener((view) -> {
                    reaction.onViewEvent(view, eventName, null);
                });
                break;
            }
            case EventTypeLongClick: {
                UIUtils.getLongClickListenerProxy(sender).addListener((view) -> {
                    reaction.onViewEvent(view, eventName, null);
                    // Returning true consumes the long press, so the view does not also deliver a
                    // click when the finger lifts.
                    return true;
                });
                break;
            }
            case EventTypeCheck: {
                if (Assertions.assertInstanceOf(sender, CheckBox.class)) {
                    return;
                }

                ((CheckBox) sender).addCheckDidChangeListener((checkBox, checked) -> {
                    Map<String, Object> additionData = new HashMap<>();
                    additionData.put("CHECKED", checked);
                    reaction.onViewEvent(sender, eventName, additionData);
                });
                break;
            }
            case EventTypeDatePicked: {
                // Support multi selection
                if (Assertions.assertInstanceOf(sender, DateSelector.class)) {
                    return;
                }
                ((DateSelector) sender).addSelectionListener(dates -> {
                    // The dates object is put as delivered, without conversion; the raw Map type
                    // accepts any value.
                    Map additionData = new HashMap<>();
                    additionData.put("DATE", dates);
                    reaction.onViewEvent(sender, eventName, additionData);
                });
                break;
            }
            case EventTypeSelected: {
                if (Assertions.assertInstanceOf(sender, Selector.class)) {
                    return;
                }
                ((Selector) sender).addSelectionListener((id, selection) -> {
                    Map additionData = new HashMap<>();
                    // The id is turned into a string, so a numeric id of 3 is sent as "3"; the
                    // selection value is passed unchanged.
                    additionData.put("ID", String.valueOf(id));
                    additionData.put("SELECTION", selection);
                    reaction.onViewEvent(sender, eventName, additionData);
                });
                break;
            }
            case EventTypeListItemClick: {
                if (Assertions.assertInstanceOf(sender, GestureRecyclerView.class)) {
                    return;
                }
                ((GestureRecyclerView) sender).addItemClickListener((view, position) -> {
                    Map<String, Object> additionData = new HashMap<>();
                    // The position is serialized with StorageUtils.toJson as an int[] rather than
                    // stored as an array, and the reaction is given the clicked item view instead
                    // of the recycler.
                    additionData.put("POSITION", StorageUtils.toJson(position, int[].class));
                    reaction.onViewEvent(view, eventName, additionData);

                });
                break;
            }
            case EventTypeSwipe: {
                // Swipes come from the view's touch proxy, so no type check is needed; the swipe
                // direction goes under DIRECTION.
                UIUtils.getOnTouchProxy(sender).getSwipe().addListener((direction) -> {
                    Map additionData = new HashMap<>();
                    additionData.put("DIRECTION", direction);
                    reaction.onViewEvent(sender, eventName, additionData);
                });
                break;
            }
            case EventTypeFocused: {
                if (Assertions.assertInstanceOf(sender, IEditText.class)) {
                    return;
                }
                // Focus is watched on the inner edit text, but the reaction is told that the outer
                // IEditText view sent it.
                UIUtils.getFocusProxy(((IEditText) sender).getEditText()).addListener((view, hasFocus) -> {
                    // Only gaining focus fires the reaction; losing it is ignored.
                    if (hasFocus) {
                        reaction.onViewEvent(sender, eventName, null);
                    }
                });
                break;
            }
            case EventTypeTextChanged: {
                if (Assertions.assertInstanceOf(sender, IEditText.class)) {
                    return;
                }
                ((IEditText) sender).getEditText().addTextChangedListener(new TextWatcherImpl(editable -> {
                    Map<String, Object> additionData = new HashMap<>();
                    additionData.put("TEXT", editable.toString());
                    reaction.onViewEvent(sender, eventName, additionData);

                }));
                break;
            }
            default:
                // EventTypeBack, EventTypeCallFunc and EventTypeUndefined are valid EventType
                // values that also land here.
                Assertions.fail("Unknown event %s!", eventName);
        }
    }

    public void removeAllReactions(View view, @EventType String eventName) {
        switch (eventName) {
            case EventTypeClick: {
                // Registration fetches the proxy the same way, with the same clickBounce, and this
                // clears the listeners added there.
                UIUtils.getClickListenerProxy(view, clickBounce).clear();
                break;
            }
            case EventTypeLongClick: {
                UIUtils.getLongClickListenerProxy(view).clear();
                break;
            }
            case EventTypeCheck: {
                if (Assertions.assertInstanceOf(view, CheckBox.class)) {
                    return;
                }
                ((CheckBox) view).clearDidChangeListeners();
                break;
            }
            case EventTypeDatePicked: {
                if (Assertions.assertInstanceOf(view, DateSelector.class)) {
                    return;
                }
                ((DateSelector) view).clearListeners();
                break;
            }
            case EventTypeSelected: {
                if (Assertions.assertInstanceOf(view, Selector.class)) {
                    return;
                }
                ((Selector) view).clearListeners();
                break;
            }
            case EventTypeListItemClick: {
                if (Assertions.assertInstanceOf(view, GestureRecyclerView.class)) {
                    return;
                }
                ((GestureRecyclerView) view).clearItemClickListeners();
                break;
            }
            case EventTypeSwipe: {
                UIUtils.getOnTouchProxy(view).getSwipe().clearListeners();
                break;
            }
            case EventTypeFocused: {
                if (Assertions.assertInstanceOf(view, IEditText.class)) {
                    return;
                }
                UIUtils.getFocusProxy(((IEditText) view).getEditText()).clear();
                break;
            }
            case EventTypeTextChanged: {
                if (Assertions.assertInstanceOf(view, IEditText.class)) {
                    return;
                }
                ((PercentEditText) ((IEditText) view).getEditText()).clearTextChangeListeners();
                break;
            }
            default:
                Assertions.fail("Unknown event %s!", eventName);
        }
    }
}
