package com.vellaria.transflonowplus.util;

import com.vellaria.transflonowplus.data.model.helpers.IsDefault;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Comparator arranging recipient groups as following:
 * 1) groups containing default recipient
 * 2) alphabetical comparator
 */
public class GroupByDefaultAndTypeMapComparator<T extends IsDefault> implements Comparator<String> {

    /**
     * Every key passed to compare must have a non-null list here, or the loops throw.
     */
    Map<String, List<T>> base;

    public GroupByDefaultAndTypeMapComparator(Map<String, List<T>> base) {
        this.base = base;
    }

    @Override
    public int compare(String groupA, String groupB) {

        List<T> aGroup = base.get(groupA);
        List<T> bGroup = base.get(groupB);

        // A group holding a default recipient sorts ahead of the other group.
        boolean aHasDefault = false;
        for (T recipient : aGroup) {
            if (recipient.isDefaultRecipient()) {
                aHasDefault = true;
                break;
            }
        }

        boolean bHasDefault = false;
        for (T recipient : bGroup) {
            if (recipient.isDefaultRecipient()) {
                bHasDefault = true;
                break;
            }
        }

        if (aHasDefault != bHasDefault) {
            return aHasDefault ? -1 : 1;
        }

        // When both or neither group holds a default, the result is plain case-sensitive String order.
        return groupA.compareTo(groupB);
    }
}
