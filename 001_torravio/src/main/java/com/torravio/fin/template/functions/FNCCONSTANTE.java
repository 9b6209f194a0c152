/*
 * Template cell function that treats the cell text as a constant name and returns the value
 * TemplateUtil resolves for it.
 */
package com.torravio.fin.template.functions;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;
import com.torravio.fin.template.TemplateUtil;

import java.util.Map;

public class FNCCONSTANTE implements TemplateFunctions {

    @Override
    public Object executeFunction(FinancialRequest pFinancialRequest,
                                  ItemRequest pItemRequest,
                                  TItem pTitem,
                                  String pCellValue) throws Exception {
        return TemplateUtil.getInstance().obtainConstantValue(pCellValue);
    }

    @Override
    public Object executeFncParameters(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem,
                                       String pCellValue, Map<String, Object> pInputParameters) throws Exception {
        // The parameter map is ignored, so both entry points resolve the constant the same way and
        // give the same result.
        return TemplateUtil.getInstance().obtainConstantValue(pCellValue);
    }
}
