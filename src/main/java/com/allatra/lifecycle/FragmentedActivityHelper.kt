/*
 * Pushes, pops, queries and temporarily detaches a Fragmented host's fragments through the host's
 * support fragment manager. Push and pop run their transactions inside bounce.call with a 500
 * argument and commit allowing state loss. Detach and undo commit synchronously with commitNow.
 * detachFragments records what it detaches in hiddenFragments, and undoDetachFragments reattaches
 * those fragments and forgets them, so the two work as a pair.
 */
package com.allatra.lifecycle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.allatra.commons.utils.bounce.InstantBounce

class FragmentedActivityHelper(val fragmented: Fragmented) {
    val bounce = InstantBounce()

    private val hiddenFragments = mutableSetOf<Fragment>()

    fun peekTopFragment(): Fragment? {
        val fragments = fragmented.getSupportFragmentManager().fragments
        return fragments.lastOrNull()
    }

    fun <T> containsInstanceOf(clazz: Class<T>): Boolean {
        val fragments = fragmented.getSupportFragmentManager().fragments
        val filtered = fragments.filter { fragment -> clazz.isInstance(fragment) }
        return filtered.any()
    }

    /**
     * singleOrNull gives null both when no fragment matches and when two or more do, so null does
     * not mean the type is absent.
     */
    fun <T> singleOrNullInstanceOf(clazz: Class<T>): T? {
        val fragments = fragmented.getSupportFragmentManager().fragments
        val filtered = fragments.filter { fragment -> clazz.isInstance(fragment) }
        val single = filtered.singleOrNull()
        return single as T?
    }

    /**
     * With isReplace, the other fragments in the root container are removed in the same
     * transaction as the add, so both share one animation. The fragment is added only if not
     * already added, so re-pushing a shown fragment just clears the others.
     */
    fun pushUIComponent(fragment: Fragment, enter: Int, exit: Int, isReplace: Boolean) {
        bounce.call({
            fragmented?.apply {
                val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()
                transaction.setCustomAnimations(enter, exit)
                if (isReplace) {
                    // A hiding screen replaces the screens under it, which are shown again from
                    // their cache; the primary fragment (the Dart app) has none, so it stays.
                    getSupportFragmentManager().fragments
                        .filter { it.id == fragmentRootId && it !is PrimaryFragment && it !== fragment }
                        .forEach { transaction.remove(it) }
                }
                if (!fragment.isAdded) transaction.add(fragmentRootId, fragment)
                transaction.commitAllowingStateLoss()
            }
        }, 500)
    }

    /**
     * Does nothing when the manager holds no fragments; otherwise removes the last fragment in its
     * list.
     */
    fun popUIComponent(enter: Int, exit: Int) {
        fragmented?.apply {
            if (getSupportFragmentManager().fragments.size == 0) {
                return
            }
            val fragment = getSupportFragmentManager().fragments.last()
            popUIComponent(fragment, enter, exit)
        }
    }

    fun popUIComponent(fragment: Fragment, enter: Int, exit: Int) {
        bounce.call({
            fragmented?.apply {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(enter, exit)
                        .remove(fragment)
                        .commitAllowingStateLoss()
            }
        }, 500)
    }

    /**
     * Reattaching first restores and forgets any earlier batch, so a second call does not leave
     * the first batch detached and untracked.
     */
    fun detachFragments() {
        undoDetachFragments()

        val transaction = fragmented.getSupportFragmentManager().beginTransaction()
        for (fragment in fragmented.getSupportFragmentManager().fragments) {
            hiddenFragments.add(fragment)
            transaction.detach(fragment)
        }

        transaction.commitNow()
    }

    fun undoDetachFragments() {
        if (hiddenFragments.isEmpty()) return

        val transaction = fragmented.getSupportFragmentManager().beginTransaction()
        for (fragment in hiddenFragments) {
            // Fragments already reattached elsewhere are skipped.
            if (fragment.isDetached) {
                transaction.attach(fragment)
            }
        }
        hiddenFragments.clear()
        transaction.commitNow()
    }
}
