/*
 * Orders facility breakdown items by total submissions, largest first, because b is compared
 * against a.
 */
package com.lorratec.gatherapp.ui.viewmodel

import com.lorratec.gatherapp.data.model.FacilityBreakdownItem

class FacilityBreakdownItemComparator : Comparator<FacilityBreakdownItem> {
    override fun compare(a: FacilityBreakdownItem, b: FacilityBreakdownItem): Int =
        b.totalSubmissions.compareTo(a.totalSubmissions)
}
