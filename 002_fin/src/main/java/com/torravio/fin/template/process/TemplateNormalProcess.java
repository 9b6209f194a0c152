package com.torravio.fin.template.process;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.template.TMPUtil;

import java.util.Map;

public class TemplateNormalProcess implements TemplateProcess {

	@Override
	public void obtainItems(TDetail tdetail, FinancialRequest frq)
			throws Exception {
		// Every item with a non-empty amount is added, with no filtering by concept or group.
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
		// Runs only after all items have been added to the request.
		TMPUtil.getInstance().validateForcingFinancial(frq,tdetail.getForcingFinancial());
	}
	
}
