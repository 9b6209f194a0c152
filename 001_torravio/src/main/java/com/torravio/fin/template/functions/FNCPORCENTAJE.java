/*
 * Template cell function that adds one or two comma-separated terms and returns the BigDecimal
 * total. Each term is either a decimal literal or a constant name with an optional sign. The
 * parameter entry point ignores the map and delegates to executeFunction.
 */
package com.torravio.fin.template.functions;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;
import com.torravio.fin.template.TemplateUtil;

import java.math.BigDecimal;
import java.util.Map;

/**
 *  SUMA UNO O DOS VALORES SEPARADOS POR COMA, NUMERICOS O CONSTANTES
 */
public class FNCPORCENTAJE implements TemplateFunctions {

    @Override
    public Object executeFunction(FinancialRequest pFinancialRequest,
                                  ItemRequest pItemRequest,
                                  TItem pTitem,
                                  String pCellValue) throws Exception {

        BigDecimal result = null;
        String[] parameters;

        parameters = pCellValue.split(",");
        // Two terms are summed and one term is returned as is; any other count throws FIN001 with
        // the cell text, subsystem and transaction.
        if (parameters.length == 2) {
            result = this.obtainValue(parameters[0]);
            // For "10, -TASA" the result is 10 plus the negated value of constant TASA.
            result = result.add(this.obtainValue(parameters[1]));
        } else if (parameters.length == 1) {
            result = this.obtainValue(parameters[0]);
        } else {
            throw new TorravioException("FIN001", "NÚMERO DE PARÁMETROS INCORRECTO {0} EN FUNCIÓN FNCPORCENTAJE PLANTILLA {1}-{2}", new Object[]{pCellValue, pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction()});
        }
        return result;
    }

    private BigDecimal obtainValue(String value) throws Exception {
        // Trimming lets terms carry spaces after the comma, as in "5, 2.5", which gives 7.5.
        value = value.trim();
        boolean isNumeric = this.isNumeric(value);
        BigDecimal bigValue = null;
        if (isNumeric) {
            bigValue = new BigDecimal(value);
        } else {
            boolean isNegative = false;
            // A leading minus marks a constant term negative. Every plus and minus sign is then
            // removed before the lookup, so "+TASA" reads TASA unchanged.
            if (value.startsWith("-")) {
                isNegative= true;
            }
            value = value.replaceAll("\\+|\\-", "");
            // The constant's value is cast to BigDecimal, so a constant of another type throws
            // ClassCastException.
            bigValue = (BigDecimal) TemplateUtil.getInstance().obtainConstantValue(value);
            if (isNegative) {
                bigValue = bigValue.multiply(Constant.BD_ONE_NEGATIVE);
            }

        }
        return bigValue;

    }

    private boolean isNumeric(String value) {
        // Accepts an optional sign with digits and an optional fraction, or a leading-dot
        // fraction: "12", "-3.5", "7." and ".25" match, while "1e3" does not and is looked up as a
        // constant.
        return value.matches("[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)");
    }

    @Override
    public Object executeFncParameters(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pTitem,
                                       String pCellValue, Map<String, Object> pInputParameters) throws Exception {
        return this.executeFunction(pFinancialRequest, pItemRequest, pTitem, pCellValue);
    }
}
