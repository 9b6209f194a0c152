/*
 * Template cell function that reads a table or control value from the request detail. A request
 * item whose group query matches the reference then replaces that value with its own amount.
 */
package com.torravio.fin.template.functions;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;
import com.torravio.fin.template.TemplateUtil;

import java.util.Map;

/**
 *  LECTURA DE VALORES EN TABLAS  Y LOS VALORES DE LOS CONTROLES
 *  EJEMPLO pat_bonocesantia_dias_vacaciones.values
 */
public class FNCREFERENCIA implements TemplateFunctions {

    private static final String DOT = ".";
    private static final String RECORDN_REGEX = "rn|_recordn";

    @Override
    public Object executeFunction(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem, String pCellValue) throws Exception {
        Object value;
        // A dot past the first character selects a table read after the record index is
        // substituted; otherwise a control is read.
        if (pCellValue.indexOf(DOT) > 0) {
            pCellValue = pCellValue.replaceAll(RECORDN_REGEX, String.valueOf(pItemRequest.getIndextemplate()));
            value = TemplateUtil.getInstance().obtainTableValue(pFinancialRequest.getDetail(), pCellValue);
        } else {
            value = TemplateUtil.getInstance().obtainControlValue(pFinancialRequest.getDetail(), pCellValue, true);
        }

        // Compares with the index-substituted reference. The first item whose TItem group query
        // equals it supplies its amount, which takes precedence over the detail value.
        for (ItemRequest itemRequest : pFinancialRequest.getItems()) {
            if (pCellValue.equals(itemRequest.getTItem().getGroupquery())) {
                value = itemRequest.getAmount();
                break;
            }
        }

        return value;
    }

    @Override
    public Object executeFncParameters(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem,
                                       String pCellValue, Map<String, Object> pInputParameters) throws Exception {
        // Only the map is consulted here; a missing key gives null.
        return pInputParameters.get(pCellValue);
    }
}
