/*
 * Wildcard completion for term items that ensures the movement ends up with an expiry date.
 */
package com.torravio.template.wildcard.term;

import com.torravio.fin.common.Item;
import com.torravio.fin.common.WildCardTemplate;
import com.torravio.fin.template.TemplateUtil;

import org.apache.commons.lang.StringUtils;

public class DataTermTemplate implements WildCardTemplate {

    @Override
    public void completeData(Item item) throws Exception {
        // Applies when neither the template item nor the movement sets a subaccount, so one is
        // derived from the request's account.
        if (StringUtils.isEmpty(item.getTItem().getSubaccount()) && item.getMovement().getSubcuenta() == 0) {
            item.getMovement()
                    .setSubcuenta(TemplateUtil.getInstance().obtainSubAccount(item.getItemrequest().getAccount()));
            TemplateUtil.getInstance().completeExpirationDate(item.getMovement());

            // The derived subaccount is kept only for category PLAEFE and is reset to 0 for every
            // other category, after it has served the date calculation.
            if (!item.getMovement().getCategoria().equals("PLAEFE")) {
                item.getMovement().setSubcuenta(0);
            }

        } else if (item.getMovement().getSubcuenta() > 0 && item.getMovement().getFvencimiento() == null) {
            TemplateUtil.getInstance().completeExpirationDate(item.getMovement());
        }
    }

}
