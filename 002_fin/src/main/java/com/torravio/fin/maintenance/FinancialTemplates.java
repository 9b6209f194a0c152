/*
 * Fills a non-reversal request with items from a configured template when it carries none of its
 * own. normalProcess converts the detail with toFinancialTemplate, and only if that request is
 * empty does addItemsTemplate look up the template by subsystem, transaction, version, language
 * and company, resolve a processor class from its mode and let it add items.
 */
package com.torravio.fin.maintenance;

import com.torravio.common.Template;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.template.TemplateModeTypes;
import com.torravio.fin.template.process.TemplateProcess;

public class FinancialTemplates extends Template {
	/**
	 *  Metodo para agregar los items generados por una plantilla
	 */
	private void addItemsTemplate(FinancialRequest frq) throws Exception{
		
		TDetail tdetail = FinancialHelper.getInstance().obtainTemplete(
				frq.getSubsystem(), frq.getTransaction(), frq.getVersion(),
				frq.getLanguage(), frq.getCompany());
		String className = TemplateModeTypes.getTemplateModeTypes(tdetail.getMode()).getClassTemplate();
		// The class named for the mode is created by reflection, so it needs an accessible
		// no-argument constructor and must implement TemplateProcess.
		TemplateProcess tmplprocess = (TemplateProcess)Class.forName(className).newInstance();
		tmplprocess.obtainItems(tdetail,frq);		
	}	
	
	/**
	 * Metodo de entrada par agregar items de una plantilla.
	 */
	public Detail normalProcess(Detail detail) throws Exception {
		// Only a reverse flag of exactly "1" skips templates; any other value goes on to the item
		// check.
		if (detail.getReverse().compareTo("1") != 0) {
			FinancialRequest frq = detail.toFinancialTemplate();
			if(frq.getItems().isEmpty()){
				addItemsTemplate(frq);				
			}	
		}
		return detail;
	}

	
}
