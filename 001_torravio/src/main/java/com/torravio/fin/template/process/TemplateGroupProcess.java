/*
 * Fills a financial request from a grouped template detail by handing the item expansion to the
 * shared TemplateUtil singleton. The grouping comes either from a table or from the input
 * parameters. Both paths then finish with addQueryAmount under the same query-group flag.
 */
package com.torravio.fin.template.process;

import com.torravio.common.BeanManager;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.TDetail;
import com.torravio.fin.template.TemplateUtil;

import java.util.Map;

public class TemplateGroupProcess implements TemplateProcess {

    @Override
    public void obtainItems(TDetail pTdetail, FinancialRequest pFinancialRequest, boolean isQueryGroup)
    throws Exception {
        TemplateUtil.getInstance().processGroupByTable(pTdetail, pFinancialRequest, isQueryGroup);
        TemplateUtil.getInstance().addQueryAmount(pFinancialRequest, isQueryGroup);
    }

    @Override
    public void obtainItems(int pGroup, Map<String, Object> pInputParameters, TDetail pTdetail,
                            FinancialRequest pFinancialRequest, boolean isQueryGroup)
    throws Exception {
        // The detail's reference names the input parameter whose value, converted to String,
        // selects the group.
        String group = (String) BeanManager.convertObject(pInputParameters.get(pTdetail.getReferencedetail()), String.class);
        TemplateUtil.getInstance().processGroupByParameters(pGroup, pInputParameters, group, pTdetail, pFinancialRequest, isQueryGroup);
        TemplateUtil.getInstance().addQueryAmount(pFinancialRequest, isQueryGroup);
    }

}
