/*
 * Query command that reads a template format record keyed by the detail's language and company
 * plus its subsystem, transaction and version fields. It copies the record's execution mode,
 * reference, mandatory flag, cache flag and activation flag into fields of the same detail.
 */
package com.torravio.general.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Ttemplateformat;
import com.torravio.hb.persistence.gene.TtemplateformatKey;
import com.torravio.processor.query.QueryCommand;

public class ObtainTemplateHeads extends QueryCommand {

	private static final long serialVersionUID = 1L;

	public Detail execute(Detail pdetail) throws Exception {

		String cSubsistema = pdetail.findFieldByNameCreate("CSUBSISTEMA").getStringValue();
		String cTransaccion = pdetail.findFieldByNameCreate("CTRANSACCION").getStringValue();
		String versionTransaccion = pdetail.findFieldByNameCreate("VERSIONTRANSACCION").getStringValue();

		// Only the record whose expiry equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP is looked
		// up, so rows with any other expiry are never read.
		TtemplateformatKey key = new TtemplateformatKey(pdetail.getLanguage(),
				pdetail.getCompany(), cSubsistema, cTransaccion, versionTransaccion,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Ttemplateformat templateformatBean = (Ttemplateformat) Helper.getBean(Ttemplateformat.class, key);

		// When no record matches, none of the five output fields is assigned and the detail is
		// returned with only the lookups above applied.
		if (templateformatBean != null) {

			pdetail.findFieldByNameCreate("MODOEJECUCION").setValue(templateformatBean.getTipoejecucion());
			pdetail.findFieldByNameCreate("REFERENCIA").setValue(templateformatBean.getReferencia());
			pdetail.findFieldByNameCreate("FORZARFINANCIERO").setValue(templateformatBean.getObligatorio());
			pdetail.findFieldByNameCreate("USARCACHE").setValue(templateformatBean.getUsacache());
			pdetail.findFieldByNameCreate("ACTIVADO").setValue(templateformatBean.getActivado());
		}

		return pdetail;
	}      

}
