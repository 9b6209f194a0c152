package com.torravio.fin.template.process;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.TDetail;

import java.util.Map;

/**
 * Interface para todas las plantillas
 */
public interface TemplateProcess {
	
	/**
	 * Metodo para obtener los items de la plantillas
	 * @param tdetail
	 * @param frq
	 * @throws Exception
	 */
	public void obtainItems(TDetail tdetail,FinancialRequest frq) throws Exception;
	
	/**
	 * Metodo para obtener los items de la plantillas mediante los nombre de los campo configurados en la plantilla
	 * @param parameters
	 * @param tdetail
	 * @param irequest
	 * @throws Exception
	 */
	public void obtainItems(Map<String,Object> parameters,TDetail tdetail,FinancialRequest irequest) throws Exception ;

}
