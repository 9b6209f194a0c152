/*
 * Maintenance command whose normal run builds a FinancialTemplate over the detail, clears the
 * items of the request taken from it and returns the same detail. Reverse does nothing.
 */
package com.torravio.general.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTemplate;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class EvaluateTemplate extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        // The constructor evaluates the financial template over the detail
        new FinancialTemplate(pDetail);
        pDetail.toFinancialTemplate().cleanItems();
        return pDetail;
    }
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
