/*
 * Checks that MobileItemAndBestReason works as a HashMap key: pairs built from equal parts, null
 * item or null reason included, hash and compare equal, so repeated puts replace rather than add.
 */
package com.qualeto.model.domain.mobile;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

/** Job 18: equal pairs, nulls included, are one map key. */
public class MobileItemAndBestReasonTest {
    static MobileItemAndBestReason pair(String id, boolean hot) {
        // A null id gives a null item and a false flag gives a null reason.
        return new MobileItemAndBestReason(id == null ? null : new MobileItem(id, null, null), hot ? new MobileHotItemReason() : null);
    }

    @Test
    public void equalPairsAreOneKey() {
        Map<MobileItemAndBestReason, String> map = new HashMap<>();
        for (String id : new String[] { "a1", "a2", null, "a1", "a2", null }) {
            map.put(pair(id, true), id + true);
            map.put(pair(id, false), id + false);
        }
        // Twelve puts over three ids and two reason states leave 6 keys; each repeat replaces its
        // earlier value.
        assertEquals(6, map.size());
        // A fresh pair with both parts null finds the entry stored for null and false.
        assertEquals("nullfalse", map.get(pair(null, false)));
        assertEquals("a1true", map.get(pair("a1", true)));
    }
}
