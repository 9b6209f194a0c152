/*
 * Template cell function that reads a referenced value from the request's detail. A dotted
 * reference reads a table value and a plain name reads a control value. With input parameters it
 * only looks the reference up in the map.
 */
package com.torravio.fin.template.functions;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;
import com.torravio.fin.template.TemplateUtil;

import java.util.Map;

public class FNCLECTURAREFERENCIA implements TemplateFunctions {

    private static final String DOT = ".";
    private static final String RECORDN_REGEX = "rn|_recordn";

    @Override
    public Object executeFunction(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem, String pCellValue) throws Exception {
        Object value;
        // indexOf above zero means a dot past the first character, such as "tabla.campo"; a
        // leading dot falls to the control branch.
        if (pCellValue.indexOf(DOT) > 0) {
            // Each "rn" or "_recordn" becomes the item's template index, so "t.rn" with index 3
            // turns into "t.3".
            pCellValue = pCellValue.replaceAll(RECORDN_REGEX, String.valueOf(pItemRequest.getIndextemplate()));
            value = TemplateUtil.getInstance().obtainTableValue(pFinancialRequest.getDetail(), pCellValue, true);
        } else {
            value = TemplateUtil.getInstance().obtainControlValue(pFinancialRequest.getDetail(), pCellValue, true);
        }
        return value;
    }

    @Override
    public Object executeFncParameters(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem,
                                       String pCellValue, Map<String, Object> pInputParameters) throws Exception {
        // A reference missing from the map yields null.
        return pInputParameters.get(pCellValue);
    }
}
