/*
 * Contract for template cell functions: each turns a cell's text into a value using the financial
 * request and the current item. A second entry point takes a map of input parameters, which some
 * implementations read instead of the detail.
 */
package com.torravio.fin.template.functions;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;

import java.util.Map;

public interface TemplateFunctions {

    public Object executeFunction(FinancialRequest pFinancialRequest,
                                  ItemRequest pItemRequest,
                                  TItem pTitem,
                                  String pCellValue) throws Exception;

    public Object executeFncParameters(FinancialRequest pFinancialRequest,
                                       ItemRequest pItemRequest,
                                       TItem pTitem,
                                       String pCellValue,
                                       Map<String, Object> pInputParameters) throws Exception;
}
