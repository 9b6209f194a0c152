/*
 * Walks the items of a template detail and has the TemplateUtil or TMPUtil singleton write each
 * item's amount into the financial request. The two flag-based overloads end with addQueryAmount.
 * The two other overloads override the interface defaults with the TMPUtil path, so those defaults
 * never reach the flag-based methods for this class. That path ends by checking the detail's
 * forcing-financial setting instead.
 */
package com.torravio.fin.template.process;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.template.TMPUtil;
import com.torravio.fin.template.TemplateUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TemplateNormalProcess implements TemplateProcess {

	@Override
	public void obtainItems(TDetail pTdetail, FinancialRequest pFinancialRequest, boolean isQueryGroup) throws Exception {
		for (TItem item : pTdetail.getTItems()) {
		    // In query-group mode only items with a group query take part, and every other item is
		    // skipped.
		    if (isQueryGroup && StringUtils.isEmpty(item.getGroupquery())) {
                continue;
            }
		    
			// An item with an amount and a non-blank item type is filled by type. One with an
			// amount but a blank type goes straight to fillDataTemplate, and an item with an empty
			// amount is ignored.
			if (StringUtils.isNotEmpty(item.getAmount())
					&& StringUtils.isNotEmpty(item.getItemtype()) && StringUtils.isNotEmpty(item.getItemtype().trim())) { 
				TemplateUtil.getInstance().fillItemRequestByType(pFinancialRequest, item, 0, isQueryGroup);
			} else if (StringUtils.isNotEmpty(item.getAmount())) {
				TemplateUtil.getInstance().fillDataTemplate(pFinancialRequest, item.getAmount(), item, 0, isQueryGroup);
			}
			
		}
        TemplateUtil.getInstance().addQueryAmount(pFinancialRequest, isQueryGroup);
	}

	@Override
	public void obtainItems(int pGroup, Map<String, Object> pInputParameters, TDetail pTdetail,
			FinancialRequest pFinancialRequest, boolean isQueryGroup) throws Exception {
		for (TItem item : pTdetail.getTItems()) {
		    if (isQueryGroup && StringUtils.isEmpty(item.getGroupquery())) {
                continue;
            }
		    
		    if (StringUtils.isEmpty(item.getAmount())) {
		        continue;
            }
		    
			// The amount text is classified as function or not here, and the result is passed to
			// fillDataTemplate with the input parameters and group.
			boolean isFunction = TemplateUtil.getInstance().isFunction(item.getAmount());
			TemplateUtil.getInstance().fillDataTemplate(pInputParameters, pFinancialRequest, item, isFunction, pGroup, isQueryGroup);
		}
        TemplateUtil.getInstance().addQueryAmount(pFinancialRequest, isQueryGroup);
	}
	
	@Override
	public void obtainItems(TDetail tdetail, FinancialRequest frq)
			throws Exception {
		for (TItem item : tdetail.getTItems()) {
			if (!item.getAmount().isEmpty()) {
				TMPUtil.getInstance().fillDataTemplate(frq,
						item.getAmount(), item);
			}
		}
		TMPUtil.getInstance().validateForcingFinancial(frq,
				tdetail.getForcingFinancial());
	}

	@Override
	public void obtainItems(Map<String,Object> parameters,TDetail tdetail, FinancialRequest frq) throws Exception {
		for (TItem item : tdetail.getTItems()) {
			if (!item.getAmount().isEmpty()) {
				TMPUtil.getInstance().fillDataTemplate(parameters, frq,item);
			}
		}
		TMPUtil.getInstance().validateForcingFinancial(frq,tdetail.getForcingFinancial());
	}
	
}
