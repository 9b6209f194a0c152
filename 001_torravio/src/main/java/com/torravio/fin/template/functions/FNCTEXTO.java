/*
 * Template cell function that returns the cell text unchanged from both entry points, ignoring the
 * request, item and parameter map.
 */
package com.torravio.fin.template.functions;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;

import java.util.Map;

public class FNCTEXTO implements TemplateFunctions {

    @Override
    public Object executeFunction(FinancialRequest pFinancialRequest,
                                  ItemRequest pItemRequest,
                                  TItem pTitem,
                                  String pCellValue) throws Exception {
        return pCellValue;
    }

    @Override
    public Object executeFncParameters(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem,
                                       String pCellValue, Map<String, Object> pInputParameters) throws Exception {
        return pCellValue;
    }
}
