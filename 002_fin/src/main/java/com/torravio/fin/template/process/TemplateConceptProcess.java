/*
 * Selects the financial-template items whose concept matches a code taken from the request, and
 * passes their amounts to TMPUtil. The code comes from a request field, a single table value, a
 * field of each table record, or a caller-supplied parameter map, depending on the overload and
 * the form of the reference detail. Each lookup rebuilds the items from the template XML and
 * filters them to the matching concept. It then fills or adds one request entry per item that has
 * an amount. Both overloads end with validateForcingFinancial.
 */
package com.torravio.fin.template.process;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.dto.management.Table;
import com.torravio.fin.template.TMPUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class TemplateConceptProcess implements TemplateProcess{

	private static final String DOT_REGEX = "\\.";
	private static final String DOT = ".";
	private static final String RECORDN_REGEX = "rn|_recordn";
	private static final String RECORD_RN = "rn";
	private static final String RECORD_RECORDN = "_recordn";

	@Override
	public void obtainItems(TDetail tdetail, FinancialRequest frq)
			throws Exception {
		// A dot after the first character marks a table reference such as alias.column. Any other
		// reference is read as a plain field of the request detail.
		if (tdetail.getReferencedetail().indexOf(DOT) > 0) {
			String columns[]=tdetail.getReferencedetail().split(DOT_REGEX);
			// If no table has this alias, no items are produced and only the forcing check at the
			// end runs.
			Table talias = frq.getDetail().findTableByAlias(columns[0]);
			String code=null;
			if(talias!=null){
			// A reference containing rn or _recordn after its first character, e.g. t.rn.CONCEPT,
			// is per-record: each record supplies its own concept from the third dot-separated
			// segment. Anything else resolves to one value.
			if (tdetail.getReferencedetail().indexOf(RECORD_RN) <= 0 && tdetail.getReferencedetail().indexOf(RECORD_RECORDN) <= 0) {
				code = (String) BeanManager.convertObject(TMPUtil.getInstance().obtainTableValue(frq.getDetail(),tdetail.getReferencedetail()),String.class);
				processByCode(code, tdetail, frq);
			}else {
			for(Record record:talias.getRecords()){
				// The reference needs at least three segments here. The concept is the field's
				// real value, not its plain value.
				code = (String) BeanManager.convertObject(record.findFieldByNameCreate(columns[2]).getRealValue(),String.class);
				processByCodeIndex(code,record.getNumber(), tdetail, frq);
			}
			}
		  }
		} else {
		  String	code = (String) BeanManager.convertObject(frq.getDetail().findFieldByNameCreate(tdetail.getReferencedetail()).getValue(), String.class);
		  processByCode(code, tdetail, frq);
		  
		}
		// Runs after every branch, including an unknown alias or a null code, so the forcing rule
		// is checked even when no item was added.
		TMPUtil.getInstance().validateForcingFinancial(frq,
				tdetail.getForcingFinancial());
	}

	/**
	 * Filters by concept but, unlike processByCode, an empty result is not an error and the record
	 * is just skipped.
	 */
	private void processByCodeIndex(String code,Integer index, TDetail tdetail, FinancialRequest frq) throws Exception{
		if (code != null) {
			 // CollectionUtils.filter removes non-matching items from the list in place. The items
			 // therefore come from a TDetail rebuilt from the template XML rather than from
			 // tdetail, so every call starts from the full item list.
			 TDetail tdetailclone= new TDetail(new XMLParser(tdetail.getXmlData()));
			 List<TItem> litem = tdetailclone.getTItems();
			 filter(code,litem);
			 for(TItem item:litem){
				 if (!item.getAmount().isEmpty()) {
					// The record placeholder in the amount reference becomes the record number,
					// e.g. t.rn.AMOUNT for record 3 becomes t.3.AMOUNT. The value found there is
					// converted to BigDecimal and added for that record.
					BigDecimal value= (BigDecimal) BeanManager.convertObject(TMPUtil.getInstance().obtainTableValue(frq.getDetail(),item.getAmount().replaceAll(RECORDN_REGEX,String.valueOf(index))), BigDecimal.class);
					TMPUtil.getInstance().addItemToRequest(frq, value, item, index);
				}
			}
		}	
		
	}

	private void processByCode(String code,TDetail tdetail, FinancialRequest frq) throws Exception{
		if (code != null) {
			 TDetail tdetailclone= new TDetail(new XMLParser(tdetail.getXmlData()));
			 List<TItem> litem = tdetailclone.getTItems();
			 filter(code,litem);
		     // Unlike the per-record path, a concept with no template item is an error, reported
		     // with the subsystem and transaction.
		     if (litem.isEmpty()) {
					throw new TorravioException(
							"FIN093",
							"CONCEPTO {0} NO SE ENCUENTRA DEFINIDO EN LA PLANTILLA FINANCIERA DE LA TRANSACCION {1}-{2}",
							new Object[] { code,
									frq.getSubsystem(),
									frq.getTransaction() });
		     }
			 for(TItem item:litem){
				    if (!item.getAmount().isEmpty()) {
				        TMPUtil.getInstance().fillDataTemplate(frq, item.getAmount(), item);
					}
			}
		}
	}
	
	private List<TItem> filter(final String concept,List<TItem> litem) {
		CollectionUtils.filter(litem,new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				// Exact, case-sensitive match on the item's concept. Callers only reach this with
				// a non-null concept.
				return concept.compareTo(((TItem)object).getConcept())==0;
			}
		});
		return litem;
	}

	/**
	 * Same lookup and FIN093 error as processByCode, but fillDataTemplate receives the parameter
	 * map instead of the item's amount expression.
	 */
	private void processByCodeParameters(Map<String, Object> parameters,String code,TDetail tdetail, FinancialRequest frq) throws Exception{
		if (code != null) {
			 TDetail tdetailclone= new TDetail(new XMLParser(tdetail.getXmlData()));
			 List<TItem> litem = tdetailclone.getTItems();
			 filter(code, litem);
		     if (litem.isEmpty()) {
					throw new TorravioException(
							"FIN093",
							"CONCEPTO {0} NO SE ENCUENTRA DEFINIDO EN LA PLANTILLA FINANCIERA DE LA TRANSACCION {1}-{2}",
							new Object[] { code,
									frq.getSubsystem(),
									frq.getTransaction() });
		     }
			 for(TItem item:litem){
				    if (!item.getAmount().isEmpty()) {
				        TMPUtil.getInstance().fillDataTemplate(parameters, frq,item);
					}
			}
		}
	}
	
	@Override
	public void obtainItems(Map<String,Object> parameters,TDetail tdetail, FinancialRequest frq) throws Exception {
		// Here the reference detail is a key into the parameter map, not a table or field
		// reference. A null converted value adds no items.
		String concept = (String) BeanManager.convertObject(parameters.get(tdetail.getReferencedetail()), String.class);
		processByCodeParameters(parameters,concept, tdetail, frq);
		TMPUtil.getInstance().validateForcingFinancial(frq,tdetail.getForcingFinancial());	
	}
	
}
