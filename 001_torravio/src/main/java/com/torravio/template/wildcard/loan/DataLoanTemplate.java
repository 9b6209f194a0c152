/*
 * Wildcard completion for loan items: TemplateUtil fills the expiration date only when the
 * movement has a positive subaccount and no expiry date.
 */
package com.torravio.template.wildcard.loan;

import com.torravio.fin.common.Item;
import com.torravio.fin.common.WildCardTemplate;
import com.torravio.fin.template.TemplateUtil;

public class DataLoanTemplate implements WildCardTemplate {

	@Override
	public void completeData(Item item) throws Exception {
        if (item.getMovement().getSubcuenta() > 0 && item.getMovement().getFvencimiento() == null) {
            TemplateUtil.getInstance().completeExpirationDate(item.getMovement());
        }
	}

}
