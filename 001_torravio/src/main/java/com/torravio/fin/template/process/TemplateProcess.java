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

	/**
	 * Metodo para obtener los items de la plantillas
	 * @param tdetail
	 * @param frq
	 * @throws Exception
	 */
	public default void obtainItems(TDetail tdetail,FinancialRequest frq) throws Exception {
		obtainItems(tdetail, frq, false);
	}
	
	/**
	 * Metodo para obtener los items de la plantillas mediante los nombre de los campo configurados en la plantilla
	 * @param parameters
	 * @param tdetail
	 * @param irequest
	 * @throws Exception
	 */
	public default void obtainItems(Map<String,Object> parameters,TDetail tdetail,FinancialRequest irequest) throws Exception {
		obtainItems(0, parameters, tdetail, irequest, false);
	}

}
