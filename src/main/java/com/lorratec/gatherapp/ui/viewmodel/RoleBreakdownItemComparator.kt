/*
 * Orders role breakdown items by total count, largest first, because b is compared against a.
 */
package com.lorratec.gatherapp.ui.viewmodel

import com.lorratec.gatherapp.data.model.RoleBreakdownItem

class RoleBreakdownItemComparator : Comparator<RoleBreakdownItem> {
    override fun compare(a: RoleBreakdownItem, b: RoleBreakdownItem): Int =
        b.totalCount.compareTo(a.totalCount)
}
