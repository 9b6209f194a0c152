/*
 * Template cell function that parses the cell text as a BigDecimal from both entry points,
 * ignoring the parameter map.
 */
package com.torravio.fin.template.functions;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;

import java.math.BigDecimal;
import java.util.Map;

public class FNCVALOR implements TemplateFunctions {

    @Override
    public Object executeFunction(FinancialRequest pFinancialRequest,
                                  ItemRequest pItemRequest,
                                  TItem pTitem,
                                  String pCellValue) throws Exception {
        // Forms like "1500.25" or "1E3" parse, while text with spaces or commas throws
        // NumberFormatException.
        return new BigDecimal(pCellValue);
    }

    @Override
    public Object executeFncParameters(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem,
                                       String pCellValue, Map<String, Object> pInputParameters) throws Exception {
        return new BigDecimal(pCellValue);
    }
}
