/*
 * Query command that looks up the template for the request's subsystem, transaction, version,
 * language and company. It picks the process class registered for the template's mode and runs it
 * in query-group mode, so only items with a group query add to the request.
 */
package com.torravio.general.query;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.template.TemplateModeTypes;
import com.torravio.fin.template.process.TemplateProcess;
import com.torravio.processor.query.QueryCommand;

public class ObtainAmountTemplate extends QueryCommand {

    public Detail execute(Detail pDetail) throws Exception {

        FinancialRequest financialRequest = pDetail.toFinancialTemplate();

        TDetail tdetail = FinancialHelper.getInstance().obtainTemplete(financialRequest.getSubsystem(),
                financialRequest.getTransaction(), financialRequest.getVersion(),
                financialRequest.getLanguage(), financialRequest.getCompany());

        String className = TemplateModeTypes.getTemplateModeTypes(tdetail.getMode()).getClassTemplate();
        
        // The class is loaded by name and created through its no-argument constructor, and the
        // cast fails unless it implements TemplateProcess.
        TemplateProcess templateProcess = (TemplateProcess)Class.forName(className).newInstance();
        templateProcess.obtainItems(tdetail, financialRequest, true);

        return pDetail;
    }

}
