package com.torravio.fin.template.process;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.TDetail;

import java.util.Map;

/**
 * Strategy for turning a template detail into request items; isQueryGroup limits work to
 * query-group items.
 */
public interface TemplateProcess {
    
    void obtainItems(TDetail pTdetail, FinancialRequest pFinancialRequest, boolean isQueryGroup) throws Exception;
    
    /**
     * Variant driven by caller-supplied parameters for one group number.
     */
    void obtainItems(int pGroup, Map<String, Object> pInputParameters, TDetail pTdetail,
            FinancialRequest pFinancialRequest, boolean isQueryGroup) throws Exception;

}
